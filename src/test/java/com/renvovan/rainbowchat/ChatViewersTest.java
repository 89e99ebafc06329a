/*
 * Drives the logged-in app against a peer user on the replacement server. Three tests open the
 * friend chat, have the peer upload a file over REST and send a message naming it (or send one
 * themselves), then tap the bubble and check the screen it opens and the bytes that land on the
 * phone. The last test launches the app itself and answers the call dialogs the peer's messages
 * raise. Every wait has a timeout, so a slow download fails an assertion rather than hanging the
 * run.
 */
package com.renvovan.rainbowchat;

import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.BigFileViewerActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_message.MoPersonalInfoActivity;
import com.selsatec.android.ImageViewActivity;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** What a tap on a chat bubble opens (image viewer, file viewer, voice, card) and the incoming calls of the friend chat. */
public class ChatViewersTest extends FriendChatTestBase
{
	/**
	 * Taps the content layout inside row n of the chat list, the part of a bubble these tests use
	 * to open its viewer.
	 */
	private void tapBubble(int n)
	{
		d.clickInItem("chatting_list_view_listView", n, "mv_chatcontent_main_layout");
	}

	/**
	 * True once the image viewer is in front and its image view holds a drawable, so the wait
	 * covers loading the picture as well as opening the screen; it gives up after 10 s.
	 */
	private boolean imageShown()
	{
		return d.waitFor(() -> d.current() instanceof ImageViewActivity
				&& ((ImageView)d.view("common_image_view_ac_imageView")).getDrawable() != null, 10000);
	}

	@Test
	public void photosOpenInTheViewerFromTheFileAndFromTheServer() throws Exception
	{
		openChat();
		// The next gallery or camera request is answered with this photo before the plus-panel
		// entry that makes the request is tapped.
		d.answerPicks(photo("camera-shot.jpg"));
		plus(1);
		assertTrue(d.waitForScreen(PreviewAndSendActivity.class, 3000));
		d.click("chatting_send_pic_preview_sendBtn");
		// The sent photo must reach the peer before its own bubble is tapped.
		assertNotNull(received(10000));
		tapBubble(0);
		assertTrue(d.describe(), imageShown());
		d.back();

		byte[] sea = Files.readAllBytes(photo("sea.jpg").toPath());
		// The peer stores the photo on the server first, so the app can fetch it when the message
		// naming it arrives.
		xiaohong.upload("MsgImageUploader", "sea.jpg", sea);
		peerSends(1, "sea.jpg");
		assertTrue(waitForBubbles(2));
		tapBubble(1);
		assertTrue(imageShown());
		// The viewer leaves a byte-identical copy in the app's picture directory, which shows it
		// downloaded the server's file.
		assertArrayEquals(sea, Files.readAllBytes(new File(SendImageHelper.getSendPicSavedDirHasSlash(RuntimeEnvironment.getApplication()) + "sea.jpg").toPath()));
	}

	@Test
	public void aReceivedFileIsDownloadedInTheViewerAndOpened() throws Exception
	{
		openChat();
		File plan = phoneFile("plan.xlsx", 300 * 1024);
		byte[] bytes = Files.readAllBytes(plan.toPath());
		String md5 = SendFileHelper.getFileMd5(plan);
		// The local copy is deleted before the upload, so the phone keeps no copy of its own and
		// the file checked later is the downloaded one.
		plan.delete();
		// Uploaded as chunk 1 of 1, with the same md5 that the message below carries.
		xiaohong.upload("BigFileUploader", "plan.xlsx", bytes, "file_md5", md5, "chunk", "1", "chunks", "1");
		peerSends(5, "{\"fileName\":\"plan.xlsx\",\"fileMd5\":\"" + md5 + "\",\"fileLength\":" + bytes.length
				+ ",\"filePath\":\"/storage/emulated/0/Documents/plan.xlsx\"}");
		assertTrue(waitForBubbles(1));
		tapBubble(0);
		assertTrue(d.current() instanceof BigFileViewerActivity);
		assertEquals("plan.xlsx", ((TextView)d.view("chatting_bigfile_viewer_nameView")).getText().toString());
		// The action button starts the download. The wait watches the file's length until all 300
		// KiB are written, and only then are the content and the button's new label checked.
		d.click("chatting_bigfile_viewer_actionBtn");
		File got = new File(SendFileHelper.getReceivedFileSavedDirHasSlash(), "plan.xlsx");
		assertTrue(d.waitFor(() -> got.length() == bytes.length, 10000));
		assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));
		assertEquals("用其它应用打开", ((TextView)d.view("chatting_bigfile_viewer_actionBtn")).getText().toString());
	}

	@Test
	public void aReceivedVoicePlaysAfterItsDownloadAndACardOpensTheProfile() throws Exception
	{
		String name = "0a1b2c3d4e5f_3.amr";
		String path = SendVoiceHelper.getSendVoiceSavedDirHasSlash(RuntimeEnvironment.getApplication()) + name;
		// the phone's media framework knows the recording's length (3 s)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Each media player the app creates is collected, so the wait can see one reach STARTED
		// after the tap.
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		openChat();
		byte[] voice = "#!AMR\n good morning".getBytes();
		xiaohong.upload("MsgVoiceUploader", name, voice);
		peerSends(2, name);
		peerSends(7, "{\"uid\":\"100003\",\"nickName\":\"阿强\"}");
		assertTrue(waitForBubbles(2));

		tapBubble(0);
		assertTrue(d.waitFor(() -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED), 10000));
		// The download lands under the name the message carried, in the app's voice directory.
		assertArrayEquals(voice, Files.readAllBytes(new File(path).toPath()));

		tapBubble(1);
		assertTrue(d.waitForScreen(MoPersonalInfoActivity.class, 5000));
		assertTrue(d.waitFor(() -> "阿强".equals(((TextView)d.view("mo_personal_nickname")).getText().toString()), 5000));
	}

	/**
	 * Polls for up to 5 s for a visible dialog whose text contains the given words.
	 */
	private boolean dialogShows(String text)
	{
		return d.waitFor(() -> dialog() != null && dialog().isShowing() && dialogText().contains(text), 5000);
	}

	@Test
	public void incomingVoiceAndVideoCallsAreAnsweredAndEndedByTheCaller() throws Exception
	{
		// This test uses fixed accounts and launches the app itself instead of opening a chat.
		xiaohong = ImPeer.login("100002", "123456");
		d.launchLoggedIn("100001", "123456");
		xiaohong.send(17, "100001", "voice:100002");
		assertTrue(dialogShows("小红邀请你进行实时语音聊天"));
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		// Accepting the first dialog opens the friend chat, which shows the same invitation once
		// more. Only the second acceptance leads to the type-19 reply carrying the call's payload.
		assertTrue(d.waitForScreen(FriendChattingActivity.class, 3000));
		assertTrue(dialogShows("小红邀请你进行实时语音聊天"));
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("voice:100002", received(19, 5000));
		assertTrue(dialog().isShowing());
		// The peer's type-14 message with the same payload ends the call, and the app reports it
		// in a toast. The video round below follows the same steps with a single dialog.
		xiaohong.send(14, "100001", "voice:100002");
		assertTrue(d.waitFor(() -> "对方已结束实时语音".equals(AppDriver.latestToast()), 5000));

		xiaohong.send(17, "100001", "video:100002");
		assertTrue(dialogShows("小红"));
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("video:100002", received(19, 5000));
		xiaohong.send(14, "100001", "video:100002");
		assertTrue(d.waitFor(() -> "对方已结束视频聊天".equals(AppDriver.latestToast()), 5000));
	}
}
