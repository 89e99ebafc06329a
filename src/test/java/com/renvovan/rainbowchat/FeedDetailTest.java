package com.renvovan.rainbowchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvovan.rainbowchat.logic.moyu.mo_message.MoPersonalInfoActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoSoundHearActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoVideoPreviewActivity2;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.MoDetailNewActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.MoViewPictureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/** A feed's detail screen: likes, comments, its media and the media screens it opens. */
public class FeedDetailTest extends AppTestBase
{
	private static final String LIST = "mo_detail_activity_recycle_view";

	/** Logs {@code uid} in and opens, from the new page, the detail of the feed whose text starts with {@code text}. */
	private void openDetail(String uid, String text)
	{
		d.launchLoggedIn(uid, "123456");
		d.page("moyu_viewPager", 1);
		assertTrue(d.waitFor(() -> d.rowWithText("recy", text) >= 0, 10000));
		d.clickInItem("recy", d.rowWithText("recy", text), "mo_item_recommend_content");
		assertTrue(d.current() instanceof MoDetailNewActivity);
		assertTrue(d.waitFor(() -> d.rowWithText(LIST, text) == 0, 10000));
	}

	private int rows()
	{
		return ((RecyclerView)d.view(LIST)).getAdapter().getItemCount();
	}

	private static int comments(FeedApi api, String feedId) throws IOException
	{
		return api.call(false, "comment/list", "feed_id", feedId).getAsJsonObject().getAsJsonArray("items").size();
	}

	/** The detail shows the feed, who liked it and its comments; the author opens the profile. */
	@Test
	public void detailShowsLikesAndComments() throws Exception
	{
		String feed = new FeedApi("100002").publish("周末去看海");
		FeedApi aqiang = new FeedApi("100003");
		aqiang.call(true, "feeds/like", "feed_id", feed, "cancel", "0");
		aqiang.call(true, "comment/create", "feed_id", feed, "content", "下次叫上我");
		openDetail("100001", "周末去看海");
		assertTrue(d.waitFor(() -> rows() == 2 && d.rowWithText(LIST, "下次叫上我") == 1, 10000));
		assertTrue(d.waitFor(() -> ((ViewGroup)d.itemView(LIST, 0).findViewById(R.id.mo_item_detail_new_dianzan_avatar_list)).getChildCount() == 1, 10000));
		d.clickInItem(LIST, 0, "mo_item_detail_new_nickname");
		assertTrue(d.waitForScreen(MoPersonalInfoActivity.class, 10000));
	}

	/** The heart likes the feed on the server and a second tap takes the like back. */
	@Test
	public void heartLikesAndUnlikes() throws Exception
	{
		String feed = new FeedApi("100002").publish("新学了一道菜");
		FeedApi me = new FeedApi("100003");
		openDetail("100003", "新学了一道菜");
		d.clickInItem(LIST, 0, "mo_item_detail_new_red_heart_icon");
		assertTrue(d.waitFor(() -> liked(me, feed), 10000));
		d.clickInItem(LIST, 0, "mo_item_detail_new_red_heart_icon");
		assertTrue(d.waitFor(() -> !liked(me, feed), 10000));
	}

	private static boolean liked(FeedApi api, String feedId)
	{
		try
		{
			return "1".equals(api.feed(feedId).get("is_favorite").getAsString());
		}
		catch(IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 阿强 publishes {@code feedText}; {@code uid} comments {@code text} on it; checks whether the list shows it
	 * ({@code shown}) and returns how many comments the server has.
	 */
	private int comment(String uid, String feedText, String text, boolean shown) throws Exception
	{
		String feed = new FeedApi("100003").publish(feedText);
		openDetail(uid, feedText);
		d.type("mo_detail_comment_edit", text);
		d.click("mo_detail_activity_send_btn");
		assertEquals(shown, d.waitFor(() -> d.rowWithText(LIST, text) > 0, shown ? 10000 : 500));
		return comments(new FeedApi(uid), feed);
	}

	/** A certified user's comment is stored on the server and added to the list. */
	@Test
	public void certifiedUserComments() throws Exception
	{
		assertEquals(1, comment("100002", "今天骑车二十公里", "加油！", true));
	}

	/** The cert gate: an uncertified user's comment is refused with a tip and never sent. */
	@Test
	public void uncertifiedUserCannotComment() throws Exception
	{
		assertEquals(0, comment("100001", "今天游了一千米", "我也来", false));
		assertEquals("马上认证，享受更多功能！", AppDriver.latestToast());
	}

	/** A comment the feed's author wrote on it is deleted by a long-press, on the server too. */
	@Test
	public void authorsCommentIsDeleted() throws Exception
	{
		FeedApi author = new FeedApi("100001");
		String feed = author.publish("今晚的月亮好圆");
		author.call(true, "comment/create", "feed_id", feed, "content", "真的很圆");
		openDetail("100001", "今晚的月亮好圆");
		assertTrue(d.waitFor(() -> d.rowWithText(LIST, "真的很圆") == 1, 10000));
		d.clickText("真的很圆", true);
		d.clickText("删除");
		assertTrue(d.waitFor(() -> rows() == 1, 10000));
		assertEquals(0, comments(author, feed));
	}

	/** Publishes, as 100002, a feed of media type {@code type} with these files and opens its detail as 100001. */
	private void openMediaFeed(String text, String type, String... files) throws IOException
	{
		String[] kv = new String[files.length * 2 + 2];
		kv[0] = "type";
		kv[1] = type;
		for(int i = 0; i < files.length; i++)
		{
			kv[2 + 2 * i] = "file[]";
			kv[3 + 2 * i] = files[i];
		}
		new FeedApi("100002").publish(text, kv);
		openDetail("100001", text);
	}

	private static String file(String name)
	{
		return "http://" + System.getProperty("HTTP_SERVER_JQ_URL") + "/files/" + name;
	}

	/** A picture of the feed opens the picture viewer at it; the viewer pages and closes on a tap. */
	@Test
	public void pictureOpensTheViewerWhichPagesAndCloses() throws Exception
	{
		String[] pics = {file("share_icon_1.png"), file("share_icon_2.png")};
		openMediaFeed("两张图", "1", pics);
		((ViewGroup)d.itemView(LIST, 0).findViewById(R.id.mo_item_detail_new_second_rl)).getChildAt(1).performClick();
		d.settle(100);
		assertTrue(d.current() instanceof MoViewPictureActivity);
		assertArrayEquals(pics, d.current().getIntent().getStringArrayExtra("URL_ARRAY"));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager)d.view("pager");
		assertEquals(1, pager.getCurrentItem());
		d.page("pager", 0);
		View shown = pager.getChildAt(0);
		shown.performClick();
		d.settle(100);
		assertTrue(d.current() instanceof MoDetailNewActivity);
	}

	/** The feed's audio opens the sound screen, which plays it in a loop (no delete offered). */
	@Test
	public void audioPlaysInALoop() throws Exception
	{
		String url = file("voice.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		openMediaFeed("一段录音", "2", url);
		d.clickInItem(LIST, 0, "mo_item_detail_new_second_rl_audio_fengmian");
		assertTrue(d.current() instanceof MoSoundHearActivity);
		MediaPlayer player = field(d.current(), "mediaPlayer");
		assertTrue(d.waitFor(player::isPlaying, 10000));
		shadowOf(player).invokeCompletionListener();
		assertTrue(player.isPlaying());
		assertEquals(View.GONE, d.view("widget_title_right_textview").getVisibility());
	}

	/** The feed's video opens the video screen, which plays it. */
	@Test
	public void videoPlays() throws Exception
	{
		String url = file("clip.mp4");
		openMediaFeed("一段视频", "3", url);
		d.clickInItem(LIST, 0, "mo_item_detail_new_second_rl_video_fengmian");
		assertTrue(d.current() instanceof MoVideoPreviewActivity2);
		cn.jzvd.JZVideoPlayerStandard player = (cn.jzvd.JZVideoPlayerStandard)d.view("jz_video");
		assertEquals(url, player.getCurrentUrl().toString());
		assertTrue(player.currentState != cn.jzvd.JZVideoPlayer.CURRENT_STATE_NORMAL);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws ReflectiveOperationException
	{
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T)f.get(o);
	}
}
