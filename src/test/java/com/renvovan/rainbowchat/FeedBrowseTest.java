package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;

import com.renvovan.rainbowchat.logic.chat_guest.TempChattingActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_common.MoTipActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_discovery.mo_quanzi.MoQuanziActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_message.MoPersonalInfoActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.MoDetailNewActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.MoJubaoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The home tab's three pages: recommended feeds, new feeds by tag, people to meet; the feed card's actions. */
public class FeedBrowseTest extends AppTestBase
{
	private int rows()
	{
		return ((RecyclerView)d.view("recy")).getAdapter().getItemCount();
	}

	/** The recommend page shows the server's public feeds. */
	@Test
	public void recommendPageShowsPublicFeeds() throws Exception
	{
		d.launchLoggedIn("100001", "123456");
		d.page("moyu_viewPager", 0);
		assertTrue(d.describe(), d.waitFor(() -> rows() >= 4, 10000));
		String shown = ((TextView)d.itemView("recy", 0).findViewById(R.id.mo_item_recommend_content)).getText().toString();
		boolean onServer = false;
		for(JsonElement f : new FeedApi("100001").call(false, "feeds/list", "size", "1000").getAsJsonArray())
			onServer |= f.getAsJsonObject().get("content").getAsString().startsWith(shown.substring(0, Math.min(5, shown.length())));
		assertTrue(shown, onServer);
	}

	/** The new page lists feeds newest first; a tag chip narrows the list to that tag. */
	@Test
	public void newPageFiltersByTag() throws Exception
	{
		new FeedApi("100003").publish("楼下新开的面馆", "tag[]", "美食");
		newFeed("今天没什么可说的");
		d.clickText("美食");
		assertTrue(d.describe(), d.waitFor(() -> d.rowWithText("recy", "楼下新开的面馆") >= 0 && d.rowWithText("recy", "今天没什么可说的") < 0, 10000));
		d.clickText("全部");
		assertTrue(d.waitFor(() -> d.rowWithText("recy", "今天没什么可说的") >= 0, 10000));
	}

	/** A pull-up past a last full page (a tag with ten feeds, a page's size) keeps the list shown. */
	@Test
	public void loadMorePastTheLastFullPageKeepsTheList() throws Exception
	{
		FeedApi aqiang = new FeedApi("100003");
		for(int i = 0; i < 10; i++)
			aqiang.publish("钓鱼日记" + i, "tag[]", "钓鱼");
		d.launchLoggedIn("100001", "123456");
		d.page("moyu_viewPager", 1);
		assertTrue(d.waitFor(() -> d.rowWithText("recy", "钓鱼日记0") >= 0, 10000));
		d.clickText("钓鱼");
		assertTrue(d.describe(), d.waitFor(() -> rows() == 10 && d.rowWithText("recy", "钓鱼日记0") == 9, 10000));
		View refresh = d.view("refresh");
		float x = refresh.getWidth() / 2f, y = refresh.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for(int i = 0; i <= 10; i++)
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		assertFalse(d.describe(), d.waitFor(() -> d.view("recy").getVisibility() != View.VISIBLE, 3000));
		assertEquals(10, rows());
	}

	/** The meet page's 男 chip shows men, the 女 chip women (user_sex "1" = male). */
	@Test
	public void meetPageFiltersBySex()
	{
		d.launchLoggedIn("100001", "123456");
		d.page("moyu_viewPager", 2);
		d.click("mo_item_tagview_male");
		assertTrue(d.describe(), d.waitFor(() -> allShow(R.drawable.mo_ic_man_blue), 10000));
		d.click("mo_item_tagview_female");
		assertTrue(d.describe(), d.waitFor(() -> allShow(R.drawable.mo_ic_female_orange), 10000));
	}

	/** Every person on the meet page has this sex icon (and there is someone). */
	private boolean allShow(int sexIcon)
	{
		for(int i = 0; i < rows(); i++)
		{
			android.widget.ImageView icon = d.itemView("recy", i).findViewById(R.id.mo_item_meet_sex_icon);
			if(org.robolectric.Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId() != sexIcon)
				return false;
		}
		return rows() > 0;
	}

	/** 阿强 publishes {@code text} (and {@code more}); returns the feed's id once 100001 sees it on the new page (newest first). */
	private String newFeed(String text, String... more) throws Exception
	{
		String id = new FeedApi("100003").publish(text, more);
		d.launchLoggedIn("100001", "123456");
		d.page("moyu_viewPager", 1);
		assertTrue(d.waitFor(() -> rows() > 0 && d.rowWithText("recy", text) >= 0, 10000));
		return id;
	}

	/** The card's heart likes the feed on the server; its text opens the detail, its avatar the profile. */
	@Test
	public void cardLikesAndOpensDetailAndProfile() throws Exception
	{
		String feed = newFeed("今天跑了五公里");
		int row = d.rowWithText("recy", "今天跑了五公里");
		d.clickInItem("recy", row, "mo_item_recommend_red_heart_icon");
		FeedApi me = new FeedApi("100001");
		assertTrue(d.waitFor(() -> "1".equals(feedField(me, feed, "is_favorite")), 10000));
		d.clickInItem("recy", row, "mo_item_recommend_content");
		assertTrue(d.current() instanceof MoDetailNewActivity);
		d.back();
		d.clickInItem("recy", row, "mo_item_recommend_avatar");
		assertTrue(d.waitForScreen(MoPersonalInfoActivity.class, 10000));
	}

	private static String feedField(FeedApi api, String feedId, String field)
	{
		try
		{
			return api.feed(feedId).get(field).getAsString();
		}
		catch(java.io.IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The card's menu opens the author's circle and a temp chat with a stranger. */
	@Test
	public void cardMenuOpensCircleAndTempChat() throws Exception
	{
		newFeed("晚上去夜跑");
		int row = d.rowWithText("recy", "晚上去夜跑");
		d.clickInItem("recy", row, "mo_item_recommend_menu");
		d.clickText("进入主页");
		assertTrue(d.current() instanceof MoQuanziActivity);
		assertEquals("100003", d.current().getIntent().getStringExtra("USER_ID"));
		d.back();
		d.clickInItem("recy", row, "mo_item_recommend_menu");
		d.clickText("发消息");
		assertTrue(d.current() instanceof TempChattingActivity);
	}

	/** A card's link row copies the link or opens it in the browser. */
	@Test
	public void cardLinkRowCopiesAndOpensTheLink() throws Exception
	{
		String url = "http://weibo.example.com/u/42";
		newFeed("看我的微博", "extend_type", "7", "extend_data[title]", "我的微博", "extend_data[url]", url);
		int row = d.rowWithText("recy", "看我的微博");
		d.clickInItem("recy", row, "mo_item_recommend_fourth_rl");
		d.clickText("复制链接");
		ClipboardManager cb = (ClipboardManager)RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, cb.getPrimaryClip().getItemAt(0).getText().toString());
		d.clickInItem("recy", row, "mo_item_recommend_fourth_rl");
		d.clickText("用浏览器打开");
		assertEquals(Intent.ACTION_VIEW, d.leftFor.getAction());
		assertEquals(url, d.leftFor.getDataString());
	}

	/** A "report" with no reason picked asks for one and sends nothing. */
	@Test
	public void reportWithoutAReasonSendsNothing() throws Exception
	{
		String feed = newFeed("这条还没选原因");
		d.clickInItem("recy", d.rowWithText("recy", "这条还没选原因"), "mo_item_recommend_menu");
		d.clickText("举报");
		d.click("moyu_complain_complain_btn");
		assertFalse(d.waitForScreen(MoTipActivity.class, 2000));
		assertEquals("0", new FeedApi("100001").feed(feed).get("is_feedback").getAsString());
	}

	/** Report from the card's menu: a reason, "report" → the server keeps the feedback → the tip screen. */
	@Test
	public void reportSendsFeedback() throws Exception
	{
		String feed = newFeed("这条内容有问题");
		d.clickInItem("recy", d.rowWithText("recy", "这条内容有问题"), "mo_item_recommend_menu");
		d.clickText("举报");
		assertTrue(d.current() instanceof MoJubaoActivity);
		d.clickText("观点错误、三观扭曲、与事实不符");
		d.click("moyu_complain_complain_btn");
		assertTrue(d.waitForScreen(MoTipActivity.class, 10000));
		assertEquals("1", new FeedApi("100001").feed(feed).get("is_feedback").getAsString());
	}
}
