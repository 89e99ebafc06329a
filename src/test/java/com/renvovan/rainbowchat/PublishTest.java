/*
 * Drives the publish screen as a logged-in user through the test driver d, then checks both what
 * the screen does (toasts, tile counts, the screen it opens) and the feed the server stored. Each
 * test starts with openPublish for a user ID and then fills in tags, text, place, visibility or
 * media. Several tests end with published(text), which returns the stored feed as a JsonObject;
 * its tag_id, content, location, is_public, type and file fields are compared with what was
 * entered. Media tests hand files to the gallery with d.answerPicks before tapping an upload row,
 * and call awaitUploads before they read the grid or publish.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.recordLibrary.MRecorderView;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.sound.RecordActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_mine.MoCertificationActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoPublicNewsActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoVideoPreviewActivity2;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Publishing from the home tab's "+" menu (MoPublicNewsActivity): text, tags, place, media, and the rules it keeps. */
public class PublishTest extends PublishScreenBase
{
	/**
	 * Resource name of the tag list; d.view and d.clickInItem look views up by these name strings.
	 */
	private static final String TAGS = "mo_publish_news_tag_recycleview";

	@Test
	public void theTagsLeftAfterADeletionArePublishedWithTheText() throws Exception
	{
		openPublish("100002");
		addTag(0, "交友");
		addTag(1, "爬山");
		// Removes the second tag (row 1, 爬山) with its delete icon, so only 交友 should stay.
		d.clickInItem(TAGS, 1, "mo_item_publish_tag_delete_ry");
		d.type("mo_publish_news_edit", "周末去哪儿");
		JsonObject feed = published("周末去哪儿");
		// The feed carries one tag_id, which tagName turns back into a name through the server's
		// hot list.
		assertEquals("交友", tagName(feed.get("tag_id").getAsString()));
	}

	@Test
	public void aFourthTagIsRefused()
	{
		openPublish("100002");
		// Fills rows 0 to 2, which leaves the "new tag" placeholder at row 3 for the refused tap.
		for(int i = 0; i < 3; i++)
			addTag(i, "标签" + i);
		d.clickInItem(TAGS, 3, "mo_item_publish_ly");
		assertEquals("最多只能添加三个标签哦!", AppDriver.latestToast());
		// Four items means three tags plus the placeholder, so the refused tap added nothing.
		assertEquals(4, ((RecyclerView)d.view(TAGS)).getAdapter().getItemCount());
	}

	@Test
	public void textBeyond140CharactersIsCutBackAndTheRestIsPublished() throws Exception
	{
		openPublish("100002");
		StringBuilder text = new StringBuilder();
		// 138 characters leave room for exactly two more under the 140 limit.
		while(text.length() < 138)
			text.append("字");
		EditText edit = (EditText)d.view("mo_publish_news_edit");
		d.type("mo_publish_news_edit", text.toString());
		edit.setSelection(138);
		// 138 + 5 would give 143 characters; the screen is expected to keep "12" (reaching 140)
		// and drop "345".
		edit.getText().insert(138, "12345");	// typed at the cursor, as a keyboard does
		// Lets the text watcher's toast and the tip update run before they are checked.
		d.settle(100);
		assertEquals("你输入的字数已经超过了限制！", AppDriver.latestToast());
		assertEquals(text + "12", edit.getText().toString());
		// The tip counts down the characters left: 140 − 140 = 0.
		assertEquals("您还可以输入0个字", ((TextView)d.view("mo_publish_news_input_tip")).getText().toString());
		assertEquals(140, published(text + "12").get("content").getAsString().length());
	}

	@Test
	public void emptyTextIsRefused() throws Exception
	{
		openPublish("100002");
		// Counts the feeds the server lists for 100002 (at most 100, from size=100) before the
		// tap, so the count can be compared after the refusal.
		int before = ImPeer.moyu("100002", "123456", "user/feeds?size=100").getAsJsonArray().size();
		d.click("widget_title_right_textview");
		// String.valueOf turns a missing toast into "null", so the check keeps polling for up to 5
		// s instead of failing on null.
		assertTrue(d.waitFor(() -> String.valueOf(AppDriver.latestToast()).startsWith("状态发布失败"), 5000));
		assertTrue(d.current() instanceof MoPublicNewsActivity);
		assertEquals(before, ImPeer.moyu("100002", "123456", "user/feeds?size=100").getAsJsonArray().size());
	}

	@Test
	public void anUncertifiedUserIsSentToCertificationInsteadOfPublishing() throws Exception
	{
		// 100001 is the uncertified user, so tapping publish brings up a dialog instead of a feed.
		openPublish("100001");
		d.type("mo_publish_news_edit", "没有认证也想发");
		d.click("widget_title_right_textview");
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(d.describe(), d.current() instanceof MoCertificationActivity);
		// feedOf is expected to find no feed of 100001 with this text.
		assertNull(feedOf("100001", "没有认证也想发"));
	}

	@Test
	public void thePlaceAndWhoCanSeeArePublished() throws Exception
	{
		openPublish("100002");
		d.settle(500);	// the city list is read in the background
		d.click("mo_publish_news_location_ly");
		// The city picker is a dialog; collect gathers its ListViews in view order, the provinces
		// first and the cities second.
		View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<View> columns = new ArrayList<>();
		collect(picker, v -> v instanceof ListView, columns);
		ListView provinces = (ListView)columns.get(0);
		// Row 2 of the province column is 河北省; clicking it fills the city column, whose row 1 is
		// expected to be 唐山市.
		assertEquals("河北省", ((TextView)provinces.getAdapter().getView(2, null, provinces)).getText().toString());
		provinces.performItemClick(null, 2, 2);
		((ListView)columns.get(1)).performItemClick(null, 1, 1);
		byText(picker, "确定").performClick();
		d.settle(100);
		assertEquals("唐山市", ((TextView)d.view("mo_publish_news_location_text")).getText().toString());
		// Opens the who-can-see dialog; checking the button named user_info_update_gender_female
		// there is expected to give is_public "0".
		d.click("mo_publish_news_view_ly");
		((RadioButton)d.dialogView("user_info_update_gender_female")).setChecked(true);
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		d.type("mo_publish_news_edit", "唐山的早上");
		JsonObject feed = published("唐山的早上");
		// The place goes out as province and city joined by "|".
		assertEquals("河北省|唐山市", feed.get("location").getAsString());
		assertEquals("0", feed.get("is_public").getAsString());
	}

	@Test
	public void pickedPhotosAreUploadedAndTheOnesLeftAfterADeletionPublished() throws Exception
	{
		openPublish("100002");
		// Three photos are picked; one is deleted later, so two are expected on the feed.
		File[] photos = pictures(3);
		d.answerPicks(photos);
		d.click("photo_upload_ly");
		d.dialogItem(1);	// 从相册选择
		awaitUploads();
		String grid = "mo_publish_news_photo_recycleview";
		assertEquals(4, ((RecyclerView)d.view(grid)).getAdapter().getItemCount());	// 3 photos and the "add" tile
		// Tapping the first photo's image opens a view whose 删除 button is found by its text in the
		// current window.
		d.clickInItem(grid, 0, "mo_item_publish_photo_img");
		byText(d.current().getWindow().getDecorView(), "删除").performClick();
		d.settle(100);
		// Three tiles now: the two remaining photos plus the "add" tile.
		assertEquals(3, ((RecyclerView)d.view(grid)).getAdapter().getItemCount());
		d.type("mo_publish_news_edit", "两张照片");
		JsonObject feed = published("两张照片");
		// Type codes used across these tests: "0" no media, "1" photos, "2" audio, "3" video.
		assertEquals("1", feed.get("type").getAsString());
		assertEquals(2, feed.getAsJsonArray("file").size());
		// fileOf(feed, i) gives the bytes of the feed's i-th file; after photos[0] was deleted the
		// order is photos[1], photos[2].
		assertArrayEquals(Files.readAllBytes(photos[1].toPath()), fileOf(feed, 0));
		assertArrayEquals(Files.readAllBytes(photos[2].toPath()), fileOf(feed, 1));
	}

	@Test
	public void atMostNinePhotosAreTaken() throws Exception
	{
		openPublish("100002");
		// Ten pictures are offered, one more than the limit the toast names.
		d.answerPicks(pictures(10));
		d.click("photo_upload_ly");
		d.dialogItem(1);
		// The refusal toast is expected within 3 s; the uploads of the photos taken are awaited
		// after it.
		assertTrue(d.waitFor(() -> "最多只能选择9张图片".equals(AppDriver.latestToast()), 3000));
		awaitUploads();
		// nine photos and no "add" tile
		assertEquals(9, ((RecyclerView)d.view("mo_publish_news_photo_recycleview")).getAdapter().getItemCount());
	}

	@Test
	public void aPickedVideoIsUploadedAndPublished() throws Exception
	{
		openPublish("100002");
		// pickVideo has already waited for the upload, so the feed can be published straight away.
		File video = pickVideo();
		d.type("mo_publish_news_edit", "一段视频");
		JsonObject feed = published("一段视频");
		assertEquals("3", feed.get("type").getAsString());
		assertArrayEquals(Files.readAllBytes(video.toPath()), fileOf(feed, 0));
	}

	@Test
	public void aVideoDeletedInItsPreviewIsNotPublished() throws Exception
	{
		openPublish("100002");
		pickVideo();
		// Tapping the video's thumbnail opens its preview screen.
		d.click("first_img_of_video_ry");
		assertTrue(d.describe(), d.current() instanceof MoVideoPreviewActivity2);
		d.click("widget_title_right_textview");	// 删除
		// The video upload row showing again means the video slot is empty.
		assertEquals(View.VISIBLE, d.view("video_upload_ly").getVisibility());
		d.type("mo_publish_news_edit", "视频删掉了");
		JsonObject feed = published("视频删掉了");
		// With the video gone, the feed goes out as type "0" with an empty file list.
		assertEquals("0", feed.get("type").getAsString());
		assertEquals(0, feed.getAsJsonArray("file").size());
	}

	@Test
	public void aRecordingIsUploadedAndPublishedAsAudio() throws Exception
	{
		openPublish("100002");
		// The sound row opens the recording screen, not a picker.
		d.click("sound_upload_ly");
		assertTrue(d.describe(), d.current() instanceof RecordActivity);
		ViewGroup recorder = (ViewGroup)d.view("m_recorder_view");
		// The recorder view's second child is the record button that receives the touches.
		View button = recorder.getChildAt(1);
		// Pressing down starts the recorder, so its output path exists to be written next.
		touch(button, MotionEvent.ACTION_DOWN);
		// the microphone's bytes, which Robolectric's recorder doesn't write
		byte[] voice = "recorded voice".getBytes();
		// Reflection reaches the private mRecorder; Shadow.extract gives its ShadowMediaRecorder,
		// whose output path is where the app reads the recording from.
		java.lang.reflect.Field f = MRecorderView.class.getDeclaredField("mRecorder");
		f.setAccessible(true);
		Files.write(new File(((ShadowMediaRecorder)Shadow.extract((MediaRecorder)f.get(recorder))).getOutputPath()).toPath(), voice);
		// Advances the main looper by 3 s of simulated time so the recording has a duration before
		// the button is released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		touch(button, MotionEvent.ACTION_UP);
		// The recorder's 确定 button hands the recording back to the publish screen, which uploads
		// it.
		byText(recorder, "确定").performClick();
		d.settle(100);
		awaitUploads();
		d.type("mo_publish_news_edit", "一段录音");
		JsonObject feed = published("一段录音");
		assertEquals("2", feed.get("type").getAsString());
		// The uploaded audio file must hold exactly the bytes written to the recorder's output
		// path.
		assertArrayEquals(voice, fileOf(feed, 0));
	}

	/** Taps the "new tag" placeholder (row {@code row}) and saves {@code name}: the preset button 交友, else typed. */
	private void addTag(int row, String name)
	{
		// Tapping the placeholder row opens the tag dialog.
		d.clickInItem(TAGS, row, "mo_item_publish_ly");
		if("交友".equals(name))
			d.dialogView("jiaoyou_btn").performClick();
		else
			((EditText)d.dialogView("user_info_update_user_nicknameView")).setText(name);
		// Both branches save with the dialog's positive button.
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	/** Picks a video from the gallery (a file the test makes) and waits for its upload. */
	private File pickVideo() throws Exception
	{
		// A fresh temp directory gives each call its own fixed file name VID_1.mp4.
		File video = new File(Files.createTempDirectory("gallery").toFile(), "VID_1.mp4");
		// The same bytes are compared later with the file stored on the feed.
		Files.write(video.toPath(), "a short video".getBytes());
		d.answerPicks(video);
		d.click("video_upload_ly");
		d.dialogItem(1);	// 从相册选择
		awaitUploads();
		return video;
	}

	/**
	 * Finds the name of the tag whose id matches by scanning tag/hotList, fetched with the same
	 * credentials the tests log in with; returns null when no entry matches.
	 */
	private static String tagName(String id) throws Exception
	{
		for(JsonElement t : ImPeer.moyu("100002", "123456", "tag/hotList").getAsJsonArray())
			if(id.equals(t.getAsJsonObject().get("id").getAsString()))
				return t.getAsJsonObject().get("name").getAsString();
		return null;
	}

	/**
	 * Sends a single touch of the given action to the centre of v, with the current uptime as both
	 * down and event time. It then recycles the event back to MotionEvent's pool and settles 50 ms
	 * so that the view's handlers run.
	 */
	private void touch(View v, int action)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		d.settle(50);
	}
}
