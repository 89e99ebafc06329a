/*
 * Drives the friend chat screen as 小明 (100001) against 小红 (100002) and other IM peers that the
 * test plays, checking both directions. Text, gallery photo, a held voice recording, a big file, a
 * contact card, a report and a resend go out; each is read back as 小红's app got it, or fetched
 * from the server's downloaders. History from SQLite, live texts, gifts, avatars and online status
 * must show in the list. Each test starts from openChat or a fresh launch. The json and text
 * helpers unwrap a message body whose "ty" is its type and whose "m" holds its content.
 */
package com.renvovan.rainbowchat;

import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsProvider;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.FileChooserActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_message.MoPersonalInfoActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.MoRecommendActivity;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The friend chat screen (FriendChattingActivity): what 小明 sends reaches 小红, what she sends shows as bubbles. */
public class FriendChatTest extends FriendChatTestBase
{
	private static JsonObject json(String s)
	{
		return JsonParser.parseString(s).getAsJsonObject();
	}

	/**
	 * Returns the body's "m" field; for a file or a card this is itself JSON, which is why callers
	 * pass it through json again.
	 */
	private static String text(String msgBody)
	{
		return json(msgBody).get("m").getAsString();
	}

	/**
	 * A history row dated one day back (86400000 ms) is written straight into chat_history before
	 * the screen opens, so bubble 0 can only come from SQLite; the live text then becomes bubble
	 * 1, and the table must hold two rows.
	 */
	@Test
	public void historyFromSqliteAndLiveMessagesShowWithTheFriendsStatus() throws Exception
	{
		ChatHistoryTable t = ChatHistoryTable.getInstance(RuntimeEnvironment.getApplication());
		t.open();
		t.insertHistory("100001", "100002", new Message(0, "昨天说好的书带了吗", System.currentTimeMillis() - 86400000L, "100002", "小红", false, null));
		t.close();
		openChat();
		assertEquals("昨天说好的书带了吗", bubbles().get(0).getText());
		assertEquals("在线", ((TextView)d.view("chatting_list_view_liveStatusView")).getText().toString());

		xiaohong.sendText("100001", "带了，下午给你");
		assertTrue(waitForBubbles(2));
		assertEquals("带了，下午给你", bubbles().get(1).getText());
		assertEquals(2, sqlite("select text from chat_history where acount_uid=? and friend_uid=?", "100001", "100002").size());

		xiaohong.logout();
		xiaohong = null;
		// Once 小红's peer logs out, the status label must turn to 离线 within 5 s, and her nickname
		// in the title still opens her profile.
		assertTrue(d.waitFor(() -> "离线".equals(((TextView)d.view("chatting_list_view_liveStatusView")).getText().toString()), 5000));
		d.click("chatting_list_view_nickNameView");
		assertTrue(d.waitForScreen(MoPersonalInfoActivity.class, 5000));
		assertTrue(d.waitFor(() -> "小红".equals(((TextView)d.view("mo_personal_nickname")).getText().toString()), 5000));
	}

	@Test
	public void aTypedTextReachesTheFriendAndIsStored() throws Exception
	{
		openChat();
		// The send button is hidden while the edit field is empty; it is tapped only after text is
		// typed.
		assertEquals(View.GONE, d.view("chatting_list_view_sendBtn").getVisibility());
		d.type("chatting_list_view_msgEdit", "晚上一起吃饭？");
		d.click("chatting_list_view_sendBtn");
		// ty 0 is a plain text whose m is the text itself.
		JsonObject body = json(received(5000));
		assertEquals(0, body.get("ty").getAsInt());
		assertEquals("晚上一起吃饭？", body.get("m").getAsString());
		assertTrue(d.waitFor(() -> ((EditText)d.view("chatting_list_view_msgEdit")).length() == 0, 3000));
		// The list's toString is compared, so exactly one outgoing row for friend 100002 may
		// exist.
		assertEquals("[晚上一起吃饭？]", sqlite("select text from chat_history where outgoing=1 and friend_uid=?", "100002").toString());
	}

	@Test
	public void aGalleryPhotoGoesThroughThePreviewToTheFriend() throws Exception
	{
		openChat();
		d.answerPicks(photo("beach.jpg"));
		d.click("chatting_list_view_sendImgBtn");
		d.popupItem("从相册选择");
		assertTrue(d.waitForScreen(PreviewAndSendActivity.class, 3000));
		d.click("chatting_send_pic_preview_sendBtn");
		// ty 1 is an image; m is the stored file name, fetched back through the image downloader
		// as 100002, and the stored picture must be 64 pixels wide.
		JsonObject body = json(received(10000));
		assertEquals(1, body.get("ty").getAsInt());
		byte[] stored = ImPeer.download("BinaryDownloader?action=image_d&user_uid=100002&file_name=" + body.get("m").getAsString());
		assertEquals(64, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(stored)).getWidth());
	}

	/** The recorder's file: what the microphone gave while the button was held (the test is the phone here). */
	private static File recording()
	{
		return new File(SendVoiceHelper.getSendVoiceSavedDirHasSlash(RuntimeEnvironment.getApplication()) + "recording.amr");
	}

	private View holdToTalk()
	{
		// Tapping the voice button shows a dialog, and the touch events go to that dialog's hold
		// button.
		d.click("chatting_list_view_voiceRecordBtn");
		return dialog().findViewById(R.id.chatting_send_voice_dialog_holdBtn);
	}

	@Test
	public void aHeldRecordingIsUploadedAndSentAsVoice() throws Exception
	{
		openChat();
		View hold = holdToTalk();
		touch(hold, MotionEvent.ACTION_DOWN);
		// The bytes are written once the press has begun, and 1300 ms pass before the release, so
		// the hold is not refused as too short; the uploaded voice file (ty 2) must match these
		// bytes exactly.
		byte[] voice = "#!AMR\n spoken words".getBytes();
		Files.write(recording().toPath(), voice);
		Thread.sleep(1300);
		touch(hold, MotionEvent.ACTION_UP);
		d.settle(200);
		JsonObject body = json(received(10000));
		assertEquals(2, body.get("ty").getAsInt());
		assertArrayEquals(voice, ImPeer.download("BinaryDownloader?action=voice_d&user_uid=100002&file_name=" + body.get("m").getAsString()));
	}

	@Test
	public void aTooShortRecordingIsNotSent() throws Exception
	{
		openChat();
		View hold = holdToTalk();
		touch(hold, MotionEvent.ACTION_DOWN);
		// Press and release with no pause in between must give the 说话时间太短 toast, no bubble, and
		// nothing reaching 小红 within 1.5 s.
		touch(hold, MotionEvent.ACTION_UP);
		d.settle(300);
		assertEquals("说话时间太短", AppDriver.latestToast());
		assertEquals(0, bubbles().size());
		assertNull(received(1500));
	}

	/** In the file chooser (storage root), ticks {@code name} and taps "send". */
	private void chooseFile(String name)
	{
		plus(2);
		assertTrue(d.current() instanceof FileChooserActivity);
		ListView files = (ListView)d.view("chatting_file_chooser_listView");
		int i = 0;
		// The file must be in the chooser's listing, because the loop ends only on a match.
		while(!((File)files.getAdapter().getItem(i)).getName().equals(name))
			i++;
		d.item("chatting_file_chooser_listView", i);
		d.click("widget_title_right_generalBtn");
	}

	@Test
	public void aBigFileFromTheChooserIsUploadedInChunksAndSent() throws Exception
	{
		// 1500 * 1024 = 1,536,000 bytes go out through the big-file path; downloading by name and
		// by the md5 from the meta must give back the same bytes. The 20 s wait leaves time for
		// the larger upload.
		File report = phoneFile("report.pdf", 1500 * 1024);
		openChat();
		chooseFile("report.pdf");
		JsonObject meta = json(text(received(20000)));
		assertEquals("report.pdf", meta.get("fileName").getAsString());
		assertArrayEquals(Files.readAllBytes(report.toPath()),
				ImPeer.download("BigFileDownloader?user_uid=100002&file_name=report.pdf&file_md5=" + meta.get("fileMd5").getAsString()));
	}

	@Test
	public void anEmptyFileIsRefused() throws Exception
	{
		phoneFile("empty.txt", 0);
		openChat();
		chooseFile("empty.txt");
		// A 0-byte file must be refused with the 文件不存在或是空文件 dialog, and nothing sent.
		assertTrue(dialogText(), dialogText().contains("文件不存在或是空文件"));
		assertNull(received(1500));
	}

	@Test
	public void aContactCardWithANoteReachesTheFriend() throws Exception
	{
		// a new user becomes 小明's friend first (小明 accepts on another phone)
		ImPeer liwei = newUser("李伟", "1");
		ImPeer ming = ImPeer.login("100001", "123456");
		liwei.befriend(ming);
		ming.logout();

		openChat();
		plus(4);
		assertTrue(d.current() instanceof UserChooseActivity);
		d.clickInItem("user_choose_list_listView", 0, "user_choose_list_item_contentLL");
		d.click("widget_title_right_generalBtn");
		assertTrue(d.current() instanceof FriendChattingActivity);
		((EditText)dialog().findViewById(R.id.chatting_send_contact_confirm_form_toSayEdit)).setText("我同事，加一下");
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		// A card arrives as two messages in order: first ty 7, whose m is JSON naming 李伟's uid,
		// then the typed note as a separate text.
		JsonObject card = json(received(5000));
		assertEquals(7, card.get("ty").getAsInt());
		assertEquals(liwei.uid, json(card.get("m").getAsString()).get("uid").getAsString());
		assertEquals("我同事，加一下", text(received(5000)));
	}

	@Test
	public void reportFromThePlusPanelShowsTheToast() throws Exception
	{
		openChat();
		plus(6);
		assertEquals("举报成功，等待审核！", AppDriver.latestToast());
	}

	@Test
	public void aReceivedGiftShowsItsPrice() throws Exception
	{
		GiftsProvider.getIntance().getGiftsMeta(true); // the gift list is loaded when the bubble shows
		openChat();
		// The row's price label must read 10, checked only after the gift list reports loaded and
		// the list settles.
		peerSends(3, "1");
		assertTrue(waitForBubbles(1));
		assertTrue(d.waitFor(() -> GiftsProvider.getIntance().getGiftsMeta(false).isHasLoaded(), 5000));
		d.settle(200);
		View row = d.itemView("chatting_list_view_listView", 0);
		assertEquals("10", ((TextView)row.findViewById(R.id.ev_chatcontent_price_4sendgift)).getText().toString());
	}

	@Test
	public void aGiftIsToldAfterASecondChatPageWithTheFriendCloses() throws Exception
	{
		// A second FriendChattingActivity with 小红, opened from her profile and then closed, must
		// not stop the first one from reacting: after two backs the original chat is on top and
		// must still raise the gift toast.
		openChat();
		xiaohong.sendText("100001", "在吗");
		assertTrue(waitForBubbles(1));
		d.clickInItem("chatting_list_view_listView", 0, "mv_userhead");
		assertTrue(d.waitForScreen(MoPersonalInfoActivity.class, 5000));
		d.click("moyu_temp_chat_btn");
		assertTrue(d.waitForScreen(FriendChattingActivity.class, 5000));
		d.back();
		d.back();
		assertTrue(d.waitForScreen(FriendChattingActivity.class, 3000));
		peerSends(3, "1");
		assertTrue(waitForBubbles(2));
		assertEquals("你收到了小红送的礼物！", AppDriver.latestToast());
	}

	@Test
	public void longPressOnATextBubbleCopiesIt() throws Exception
	{
		openChat();
		xiaohong.sendText("100001", "地址：人民路8号");
		assertTrue(waitForBubbles(1));
		// The long-press popup's 复制内容 must put the bubble's text on the clipboard unchanged.
		d.longItem("chatting_list_view_listView", 0);
		d.popupItem("复制内容");
		ClipboardManager cm = (ClipboardManager)RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("地址：人民路8号", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void avatarsOpenMyPageAndTheFriendsProfile() throws Exception
	{
		openChat();
		xiaohong.sendText("100001", "看看我的新头像");
		assertTrue(waitForBubbles(1));
		d.type("chatting_list_view_msgEdit", "好看");
		d.click("chatting_list_view_sendBtn");
		assertTrue(waitForBubbles(2));
		// Row 0 is 小红's incoming text and row 1 小明's reply, so the incoming avatar opens her
		// profile and the outgoing one opens UserActivity.
		d.clickInItem("chatting_list_view_listView", 0, "mv_userhead");
		assertTrue(d.waitForScreen(MoPersonalInfoActivity.class, 5000));
		assertTrue(d.waitFor(() -> "小红".equals(((TextView)d.view("mo_personal_nickname")).getText().toString()), 5000));
		d.back();
		assertTrue(d.waitForScreen(FriendChattingActivity.class, 3000));
		d.clickInItem("chatting_list_view_listView", 1, "mv_userhead");
		assertTrue(d.current() instanceof UserActivity);
	}

	@Test
	public void aMessageLostWithTheNetworkIsResentFromTheFailedIcon() throws Exception
	{
		openChat();
		// The IM link is cut inside try and restored in finally, so a failing assertion never
		// leaves the network off for the rest of the run.
		AppDriver.imNetwork(false);
		try
		{
			d.type("chatting_list_view_msgEdit", "到了吗？");
			d.click("chatting_list_view_sendBtn");
			assertTrue(waitForBubbles(1));
			// Send status 2 marks the failed state, both on the bubble and in chat_history; the 15
			// s wait gives the send time to fail.
			assertTrue(d.waitFor(() -> bubbles().get(0).getSendStatus() == 2, 15000));
		}
		finally
		{
			AppDriver.imNetwork(true);
		}
		d.settle(200);
		assertEquals("[2]", sqlite("select send_status from chat_history where friend_uid=?", "100002").toString());
		assertEquals(View.VISIBLE, ((ListView)d.view("chatting_list_view_listView")).getChildAt(0).findViewById(R.id.mv_chat_send_faild).getVisibility());
		// Tapping the now-visible failed icon and confirming resends, and the same text must reach
		// 小红.
		d.clickInItem("chatting_list_view_listView", 0, "mv_chat_send_faild");
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("到了吗？", text(received(20000)));
	}

	@Test
	public void aCallFromSomeoneNotAFriendEndsAtTheNotYourFriendGate() throws Exception
	{
		ImPeer stranger = newUser("路人", "1");
		d.launchLoggedIn("100001", "123456");
		// A message of type 17 carrying voice: plus the caller's uid comes from a user who is not
		// 小明's friend; accepting its dialog opens the chat screen.
		stranger.send(17, "100001", "voice:" + stranger.uid);
		assertTrue(d.waitFor(() -> dialog() != null && dialog().isShowing(), 5000));
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(d.waitForScreen(FriendChattingActivity.class, 3000));
		// The gate is picked out of every shown dialog by its text, the stranger's uid followed by
		// 已不是您的好友, and get() fails the test if none is showing; confirming it must lead to the
		// recommend screen.
		android.app.AlertDialog gate = (android.app.AlertDialog)org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
				.filter(g -> g.isShowing() && hasText(g.getWindow().getDecorView(), stranger.uid + "已不是您的好友")).findFirst().get();
		gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(d.waitForScreen(MoRecommendActivity.class, 3000));
	}
}
