package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoShareActivity;

import org.junit.Test;

/** The share-link screen (MoShareActivity) opened from the publish screen: a link checked by its platform's rule goes out with the feed. */
public class ShareLinkTest extends PublishScreenBase
{
	private static final String HISTORY = "moyu_share_link_history_recycle";

	@Test
	public void anAddedLinkIsPublishedWithTheFeedAndOfferedAmongTheRecentOnes() throws Exception
	{
		openPublish("100002");
		openShare();
		addLink("好物推荐", "https://item.taobao.com/item.htm?id=42");	// the platform shown first: 淘宝
		d.item(HISTORY, 0);	// the added link, checked already, tapped once more
		d.click("widget_title_right_textview");	// 确定
		d.type("mo_publish_news_edit", "分享一个链接");
		JsonObject feed = published("分享一个链接");
		assertEquals("1", feed.get("extend_type").getAsString());
		assertEquals("好物推荐", feed.getAsJsonObject("extend_data").get("title").getAsString());
		assertEquals("https://item.taobao.com/item.htm?id=42", feed.getAsJsonObject("extend_data").get("url").getAsString());

		d.click("widget_title_right_generalBtn");
		d.item("recyclerView", 2);
		openShare();
		assertTrue(d.waitFor(() -> historyCount() > 0, 3000));
		RecyclerView history = (RecyclerView)d.view(HISTORY);
		assertEquals("好物推荐", ((TextView)history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mo_item_share_link_text)).getText().toString());
	}

	@Test
	public void aLinkThatBreaksThePlatformsRuleIsNotAdded()
	{
		openPublish("100002");
		openShare();
		int before = historyCount();
		addLink("京东的好物", "https://item.jd.com/42.html");
		assertEquals("请输入标准淘宝链接，仅支持taobao.com/tb.cn", AppDriver.latestToast());
		assertEquals(before, historyCount());
	}

	/** From the publish screen: the share row, then waits for the platforms and the recent links. */
	private void openShare()
	{
		d.click("mo_publish_news_share_ly");
		assertTrue(d.describe(), d.current() instanceof MoShareActivity);
		assertTrue(d.waitFor(() -> ((RecyclerView)d.view(HISTORY)).getAdapter() != null, 5000));
	}

	private void addLink(String title, String url)
	{
		d.type("share_link_title_edit", title);
		d.type("share_link_url_edit", url);
		d.click("share_link_add_btn");
	}

	private int historyCount()
	{
		return ((RecyclerView)d.view(HISTORY)).getAdapter().getItemCount();
	}
}
