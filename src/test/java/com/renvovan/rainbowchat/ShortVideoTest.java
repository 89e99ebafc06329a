package com.renvovan.rainbowchat;

import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ShortVideoRecordActivity;
import com.selsatec.android.shortvideo.ShortVideoPlayerActivity;

import org.robolectric.RuntimeEnvironment;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/**
 * Short videos in the friend chat. The test is the phone's camera: it has one, writes the
 * bytes the recorder would write, lets the recording time pass, and tells the player how long a video is.
 */
public class ShortVideoTest extends FriendChatMediaBase
{
	@Before
	public void camera()
	{
		ChatScreens.camera();
	}

	/** "+" → short video: records for {@code ms} while the camera writes {@code video}. */
	private void record(long ms, byte[] video) throws Exception
	{
		plus(3);
		ChatScreens.record(d, ms, video);
	}

	private static byte[] bytes(int n)
	{
		byte[] b = new byte[n];
		new Random(n).nextBytes(b);
		return b;
	}

	@Test
	public void aRecordedVideoIsUploadedInChunksAndSentToTheFriend() throws Exception
	{
		openChat();
		byte[] video = bytes(600 * 1024);   // more than one chunk of 512 KB
		record(1300, video);
		assertTrue(d.waitForScreen(FriendChattingActivity.class, 3000));

		FileMeta sent = FileMeta.fromJSON(received(6));
		assertTrue(sent.getFileName(), sent.getFileName().endsWith("_1.mp4"));   // the duration, in seconds
		assertArrayEquals(video, ImPeer.download("ShortVideoDownloader?user_uid=100002&file_name=" + sent.getFileName() + "&file_md5=" + sent.getFileMd5()));
	}

	@Test
	public void aTooShortRecordingIsDroppedAndNothingIsSent() throws Exception
	{
		openChat();
		int bubbles = ((ListView)d.view(CHAT_LIST)).getCount();
		record(0, bytes(2000));
		assertEquals("录制时间太短", AppDriver.latestToast());
		assertTrue(d.current() instanceof ShortVideoRecordActivity);
		assertFalse(ChatScreens.recording().exists());

		d.click("chatting_shortvideo_record_cancelBtn");
		assertTrue(d.waitForScreen(FriendChattingActivity.class, 3000));
		assertEquals(bubbles, ((ListView)d.view(CHAT_LIST)).getCount());
	}

	@Test
	public void ownAndReceivedVideosPlayWhenTheirBubbleIsTapped() throws Exception
	{
		openChat();
		byte[] video = bytes(3000);
		record(1300, video);
		FileMeta own = FileMeta.fromJSON(received(6));
		tapLastBubble(6, true, own.getFileName());
		assertPlaying();
		d.back();

		// 小红 sends it back from her phone (same storage layout): the app downloads it, then plays it
		File theirs = new File(new File(SendImageHelper.getSendPicSavedDir(RuntimeEnvironment.getApplication())).getParentFile(), "shortvideo/from_xiaohong_3.mp4");
		friendSends(6, new FileMeta(theirs.getName(), own.getFileMd5(), own.getFileLength(), theirs.getPath()));
		tapLastBubble(6, false, theirs.getName());
		assertPlaying();
		assertArrayEquals(video, Files.readAllBytes(theirs.toPath()));
	}

	private void assertPlaying()
	{
		assertTrue(d.waitForScreen(ShortVideoPlayerActivity.class, 3000));
		assertTrue(d.describe(), d.waitFor(() -> "00:03".equals(((TextView)d.view("common_short_video_player_ac_videoDurationView")).getText().toString()), 5000));
		assertEquals(View.GONE, d.view("common_short_video_player_ac_continuePlayImageView").getVisibility());
	}
}
