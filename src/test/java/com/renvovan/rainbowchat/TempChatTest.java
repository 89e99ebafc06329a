/*
 * Exercises the temp chat between the app's logged-in user and stranger peers that run as their
 * own IM clients; the constructor names 100003 (阿强) as the default peer. openFromMessagesTab logs
 * in, lets the stranger send a temp text, waits for the stranger's row in the messages tab and
 * opens the chat. send types and taps send, and received waits for what reached the peer as typeu
 * 43 and parses it; tests read its f, ty and m fields. The tests cover the certification gate, a
 * default location, a friend request, moving to the friend chat, and resending a short video that
 * failed.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_guest.TempChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.GetLocationActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_message.MoPersonalInfoActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_mine.MoCertificationActivity;

import org.junit.Test;

/**
 * The temp chat with a stranger: 阿强 (100003) writes to 小红 (100002, certified) or 小明 (100001, not
 * certified); the app's user answers from the messages tab's row of the stranger.
 */
public class TempChatTest extends PeerTestBase
{
	/**
	 * Resource name of the temp chat's message list, passed to the ChatScreens helpers.
	 */
	private static final String LIST = "temp_chatting_list_view_listView";

	public TempChatTest()
	{
		// 100003 becomes the uid of the inherited peer used by most tests.
		super("100003");   // 阿强
	}

	/** {@code me} is logged in; {@code stranger} writes {@code text}; the user taps the stranger's row in the messages tab. */
	private void openFromMessagesTab(String me, ImPeer stranger, String text) throws Exception
	{
		d.launchLoggedIn(me, "123456");
		d.tab(1);
		// The text is sent once the messages tab is open; its row is then polled for.
		stranger.sendTempText(me, text);
		ListView rows = (ListView)d.view("main_alarms_list_listView");
		// A one-element array lets the lambda hand the found row index back out.
		int[] row = {-1};
		assertTrue(d.describe(), d.waitFor(() -> {
			// Matches rows whose AlarmDto data id is the stranger's uid; the assignment stores i
			// and the comparison is always true, ending the wait.
			for(int i = 0; i < rows.getCount(); i++)
				if(rows.getItemAtPosition(i) instanceof AlarmDto && stranger.uid.equals(((AlarmDto)rows.getItemAtPosition(i)).getDataId()))
					return (row[0] = i) >= 0;
			return false;
		}, 5000));
		d.item("main_alarms_list_listView", row[0]);
		assertTrue(d.waitForScreen(TempChattingActivity.class, 3000));
		// The opening text must be the chat's last received bubble.
		assertLastBubble(text, false);
	}

	/** Waits until the chat's last bubble shows {@code text}, sent by the user ({@code outgoing}) or received. */
	private void assertLastBubble(String text, boolean outgoing)
	{
		// The 0 is the type code that text messages also carry in ty.
		View bubble = ChatScreens.lastBubble(d, LIST, 0, outgoing, text);
		assertEquals(text, ((TextView)bubble.findViewById(R.id.mv_chatcontent)).getText().toString());
	}

	private void send(String text)
	{
		d.type("temp_chatting_list_view_msgEdit", text);
		d.click("temp_chatting_list_view_sendBtn");
	}

	/** What reached the stranger as a temp chat message (typeu 43). */
	private static JsonObject received(AppDriver d, ImPeer stranger)
	{
		// The peer receives the message as a JSON string, parsed here into an object.
		return JsonParser.parseString(ChatScreens.awaitData(d, stranger, 43)).getAsJsonObject();
	}

	@Test
	public void aStrangersMessagesShowLiveAndTheHeaderOpensTheProfile() throws Exception
	{
		openFromMessagesTab("100002", peer, "你好，我是阿强");
		assertEquals("阿强", ((TextView)d.view("temp_chatting_list_view_nickNameView")).getText().toString());
		// A second message while the chat is open must show up as the new last bubble.
		peer.sendTempText("100002", "周末一起爬山吗？");
		assertLastBubble("周末一起爬山吗？", false);

		// The header's see-more button opens the stranger's profile.
		d.click("temp_chatting_list_view_seeMoreBtn");
		assertTrue(d.waitForScreen(MoPersonalInfoActivity.class, 5000));
		assertTrue(d.waitFor(() -> "阿强".equals(((TextView)d.view("mo_personal_nickname")).getText().toString()), 5000));
	}

	@Test
	public void aCertifiedUserSendsTextToTheStranger() throws Exception
	{
		openFromMessagesTab("100002", peer, "你好");
		send("你好，阿强");
		JsonObject got = received(d, peer);
		// f is the sender's uid, ty 0 marks text and m holds the words typed.
		assertEquals("100002", got.get("f").getAsString());
		assertEquals(0, got.get("ty").getAsInt());
		assertEquals("你好，阿强", got.get("m").getAsString());
		assertLastBubble("你好，阿强", true);
	}

	@Test
	public void anUncertifiedUserIsSentToCertificationAndNothingIsSent() throws Exception
	{
		openFromMessagesTab("100001", peer, "你好，小明");
		send("你好");
		// A dialog mentioning 实名认证 (real-name certification) replaces the send.
		assertTrue(d.describe(), d.describe().contains("实名认证"));
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(d.waitForScreen(MoCertificationActivity.class, 3000));
		// awaitData gives null when no typeu 43 message arrives within 500 ms, so nothing was
		// sent.
		assertNull(peer.awaitData(43, 500));
	}

	@Test
	public void thePlusPanelSendsALocationAtTheDefaultPlaceWhenLocationIsNotAllowed() throws Exception
	{
		openFromMessagesTab("100002", peer, "你在哪？");
		// With permissions refused the app cannot get a fix and falls back to its default place.
		d.grantPermissions = false;
		d.click("temp_chatting_list_view_plusBtn");
		// Item 5 of the plus panel's grid opens the location screen.
		d.item("chatting_more_functions_gridview", 5);
		assertTrue(d.waitForScreen(GetLocationActivity.class, 3000));
		d.click("widget_title_right_generalBtn");

		JsonObject got = received(d, peer);
		// ty 8 marks a location; m is itself a JSON string holding the coordinates.
		assertEquals(8, got.get("ty").getAsInt());
		JsonObject where = JsonParser.parseString(got.get("m").getAsString()).getAsJsonObject();
		// The default place's coordinates, compared within 1e-9.
		assertEquals(39.908692, where.get("latitude").getAsDouble(), 1e-9);
		assertEquals(116.397477, where.get("longitude").getAsDouble(), 1e-9);
	}

	@Test
	public void theAddFriendHintSendsAFriendRequest() throws Exception
	{
		openFromMessagesTab("100002", peer, "加个好友吧");
		d.click("temp_chatting_list_view_hint_addFriendBtn");
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		// The request reaches the peer as typeu 6 and names the requester's uid in quotes.
		assertTrue(ChatScreens.awaitData(d, peer, 6).contains("\"100002\""));
	}

	@Test
	public void aStrangerWhoBecameAFriendMovesTheChatToTheFriendChat() throws Exception
	{
		// Registers a fresh user, with a mail made unique by nanoTime, who is not yet a friend of
		// 100002.
		String uid = ImPeer.rest("submitRegisterToServer", "nickname", "小新", "user_mail", "xin" + System.nanoTime() + "@example.com",
				"user_psw", "123456", "user_sex", "1");
		// 小新 logs in as an IM peer and is logged out in the finally block even when the test
		// fails.
		ImPeer xin = ImPeer.login(uid, "123456");
		try
		{
			openFromMessagesTab("100002", xin, "你好，我是小新");
			d.click("temp_chatting_list_view_hint_addFriendBtn");
			d.dialogButton(DialogInterface.BUTTON_POSITIVE);
			ChatScreens.awaitData(d, xin, 6);
			xin.send(8, "0", "{\"localUserUid\":\"" + uid + "\",\"friendUserUid\":\"100002\"}");   // 小新 accepts
			// The app's reply reaches 小新 as typeu 10 before the roster is checked.
			ChatScreens.awaitData(d, xin, 10);
			// Waits until the app's friend list holds 小新, which the move to the friend chat
			// depends on.
			assertTrue(d.waitFor(() -> MyApplication.getInstance(d.current()).getIMClientManager().getFriendsListProvider().isUserInRoster(uid), 5000));

			send("我们是好友了");
			// Sending now brings up a dialog whose positive button switches to the friend chat.
			d.dialogButton(DialogInterface.BUTTON_POSITIVE);
			assertTrue(d.waitForScreen(FriendChattingActivity.class, 3000));
			assertEquals("小新", ((TextView)d.view("chatting_list_view_nickNameView")).getText().toString());
		}
		finally
		{
			xin.logout();
		}
	}

	@Test
	public void aShortVideoLostWithTheNetworkIsResentToTheStrangerByTappingItsFailedIcon() throws Exception
	{
		ChatScreens.camera();
		openFromMessagesTab("100002", peer, "发个视频看看");
		// The IM network is switched off, and the finally block switches it back on even when a
		// wait fails.
		AppDriver.imNetwork(false);
		try
		{
			d.click("temp_chatting_list_view_plusBtn");
			d.item("chatting_more_functions_gridview", 3);
			// Records 1300 ms while the camera writes 4000 zero bytes.
			ChatScreens.record(d, 1300, new byte[4000]);
			ChatScreens.lastBubble(d, LIST, 6, true, ".mp4");
			assertTrue(d.waitFor(() -> ChatScreens.last(d, LIST).getSendStatus() == 2, 20000));   // failed: not acked
		}
		finally
		{
			AppDriver.imNetwork(true);
		}
		// Tapping the failed icon on the video's bubble asks whether to resend.
		ChatScreens.tap(d, ChatScreens.lastBubble(d, LIST, 6, true, ".mp4"), R.id.mv_chat_send_faild);
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);   // "resend?"
		// Once the network is back, the resent message reaches the stranger as ty 6.
		assertEquals(6, received(d, peer).get("ty").getAsInt());
	}
}
