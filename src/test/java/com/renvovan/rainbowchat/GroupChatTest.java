/*
 * Exercises the group chat screen end to end. The app runs as one account while another account,
 * logged in as an ImPeer, sends group texts or receives what the app sends. Results are read from
 * the list's adapter data, the group_chat_history table, toasts, the clipboard, preferences and
 * server REST calls. Most tests reach the chat through the base class's launchAtChat. The private
 * helpers wrap finding a row, hearing a live message, typing plus tapping send, and reading the
 * stored texts. The peer field is set so the base class's @After logs it out.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.moyu.mo_message.MoPersonalInfoActivity;
import com.renvovan.rainbowchat.sqlite.DBHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The group chat screen (GroupChattingActivity), reached from the portal as a user does; the other members are ImPeers. */
public class GroupChatTest extends GroupTestBase
{
	/**
	 * Resource-id name of the chat's message list, passed to row, longItem and clickInItem.
	 */
	private static final String LIST = "multi_chatting_list_view_listView";

	/** The row of the chat showing {@code text}, or -1. */
	private int rowOf(String text)
	{
		// Matches the whole Message text, so a row with extra text around it is not found; -1
		// while the message has not yet arrived.
		return row(LIST, m -> text.equals(((Message)m).getText()));
	}

	/** {@code peerUid} says {@code text} in 周末爬山群 while 100001 has its chat open; the row it shows in. */
	private int hear(String peerUid, String text) throws Exception
	{
		// The peer logs in before the app launches, and the text is sent only once the chat is
		// open, so it reaches the app as a live message.
		peer = ImPeer.login(peerUid, "123456");
		launchAtChat("100001", "周末爬山群");
		peer.sendGroupText("800001", text);
		assertTrue(d.waitFor(() -> rowOf(text) >= 0, 5000));
		// The row is looked up again because waitFor gives back only a boolean.
		return rowOf(text);
	}

	private void send(String text)
	{
		// Types and taps send without waiting; callers poll for the outcome.
		d.type("multi_chatting_list_view_msgEdit", text);
		d.click("multi_chatting_list_view_sendBtn");
	}

	/** The texts kept in SQLite for group {@code gid}. */
	private static String history(String gid)
	{
		StringBuilder sb = new StringBuilder();
		// Each text is followed by a newline, so a caller can test for a whole message with
		// contains, e.g. "早上好\n", rather than a prefix.
		try(Cursor c = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select text from group_chat_history where gid = ?", new String[]{gid}))
		{
			while(c.moveToNext())
				sb.append(c.getString(0)).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void historyAndLiveMessagesShowWithTheSendersNick() throws Exception
	{
		peer = ImPeer.login("100002", "123456");
		d.launchLoggedIn("100001", "123456");
		// The first text is sent, and its ack awaited, before the chat opens, so it must come from
		// stored history; the second arrives while the chat is open.
		assertTrue(peer.awaitAck(peer.sendGroupText("800001", "早上好"), 5000));
		d.settle(1000);
		openChat("周末爬山群");
		assertTrue(rowOf("早上好") >= 0);
		peer.sendGroupText("800001", "今天去哪爬");
		assertTrue(d.waitFor(() -> rowOf("今天去哪爬") >= 0, 5000));
		assertTrue(d.describe().contains("小红"));
		// history(...) as the assertion message shows the stored texts when the check fails.
		assertTrue(history("800001"), history("800001").contains("早上好\n") && history("800001").contains("今天去哪爬\n"));
	}

	@Test
	public void aTextGoesToTheMembers() throws Exception
	{
		peer = ImPeer.login("100002", "123456");
		launchAtChat("100001", "周末爬山群");
		send("大家好");
		// received skips earlier typeu 45 packets until one holds the sent text, and that packet
		// must name group 800001 as its target.
		assertTrue(received(peer, 45, "\"m\":\"大家好\"").contains("\"t\":\"800001\""));
		assertTrue(d.waitFor(() -> rowOf("大家好") >= 0, 3000));
		// An emptied edit field shows the app took the send.
		assertEquals("", text("multi_chatting_list_view_msgEdit"));
	}

	@Test
	public void threeSendsInSixSecondsMuteTheSender() throws Exception
	{
		newGroup("限速群", "100001", "100002");
		peer = ImPeer.login("100002", "123456");
		launchAtChat("100001", "限速群");
		for(int i = 1; i <= 3; i++)
		{
			send("刷屏" + i);
			// Waiting for the field to empty after each send keeps the three sends one after
			// another; after the third the prohibit text is visible.
			assertTrue(d.waitFor(() -> text("multi_chatting_list_view_msgEdit").isEmpty(), 5000));
		}
		assertEquals(View.VISIBLE, d.view("multi_chatting_list_view_prohibitText").getVisibility());
		send("刷屏4");
		d.settle(1000);
		// The fourth send is refused with the prohibit toast, and the typed text stays in the
		// field.
		assertEquals(d.current().getString(R.string.bbs_send_message_prohibit_hint), AppDriver.latestToast());
		assertEquals("刷屏4", text("multi_chatting_list_view_msgEdit"));
		StringBuilder all = new StringBuilder();
		// Gathers every typeu 45 packet: up to 3 s for the first, then 1.5 s for each further one,
		// stopping at the first timeout; the refused fourth text must not be among them.
		for(String got = peer.awaitData(45, 3000); got != null; got = peer.awaitData(45, 1500))
			all.append(got);
		assertTrue(all.toString(), all.indexOf("刷屏1") >= 0 && all.indexOf("刷屏2") >= 0 && all.indexOf("刷屏3") >= 0);
		assertEquals(-1, all.indexOf("刷屏4"));
	}

	@Test
	public void anImageGoesToTheMembers() throws Exception
	{
		// A blank 64x48 PNG in a temp file is what answerPicks hands back as the gallery pick.
		File picture = File.createTempFile("photo", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
		peer = ImPeer.login("100002", "123456");
		launchAtChat("100001", "周末爬山群");
		d.answerPicks(picture);
		d.click("multi_chatting_list_view_sendImgBtn");
		d.popupItem("从相册选择");
		d.click("chatting_send_pic_preview_sendBtn");
		// received throws AssertionError when no typeu 45 packet with ty 1 arrives, so no assert
		// is needed.
		received(peer, 45, "\"ty\":1");
	}

	@Test
	public void thePlusPanelSendsAContactCard() throws Exception
	{
		peer = ImPeer.login("100002", "123456");
		launchAtChat("100001", "周末爬山群");
		d.click("multi_chatting_list_view_plusBtn");
		// Entry 4 of the plus panel opens a user picker; row 0 is chosen, and the packet the peer
		// gets must contain 100002.
		d.item("chatting_more_functions_gridview", 4);
		d.clickInItem("user_choose_list_listView", 0, "user_choose_list_item_contentLL");
		d.click("widget_title_right_generalBtn");
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(received(peer, 45, "\"ty\":7").contains("100002"));
	}

	@Test
	public void theWorldChannelHasASilenceSwitchAndReachesEveryoneOnline() throws Exception
	{
		// Roles are swapped here: the peer is 100001 and the app runs as 100002.
		peer = ImPeer.login("100001", "123456");
		d.launchLoggedIn("100002", "123456");
		d.tab(1);
		d.click("main_alarms_bbs_layout");
		assertTrue(d.waitForScreen(GroupChattingActivity.class, 3000));
		// The world channel is opened from the messages tab, hides the group-info title part and
		// shows the bbs hint.
		assertEquals(View.GONE, d.view("widget_title_viewGroupInfoLayout").getVisibility());
		assertEquals(View.VISIBLE, d.view("multi_chatting_list_view_userHintForBBS").getVisibility());
		d.click("multi_chatting_list_view_silenceBtn");
		// The silence switch is stored per group id; the world channel uses -1, the same id the
		// sent packet carries as its target.
		assertFalse(PreferencesToolkits.isGroupMsgToneOpen(d.current(), "-1"));
		send("世界你好");
		assertTrue(received(peer, 45, "世界你好").contains("\"t\":\"-1\""));
	}

	@Test
	public void aLongPressOnATextOffersCopy() throws Exception
	{
		int row = hear("100002", "集合地点：北门");
		// A long press opens a popup whose copy item puts the text on the system clipboard.
		d.longItem(LIST, row);
		d.popupItem("复制内容");
		ClipboardManager cm = (ClipboardManager)RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("集合地点：北门", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void tappingASendersAvatarOpensTheProfile() throws Exception
	{
		int row = hear("100003", "我是阿强");
		d.clickInItem(LIST, row, "mv_userhead");
		assertTrue(d.waitForScreen(MoPersonalInfoActivity.class, 5000));
		// The nickname is polled because it may fill in after the profile screen opens.
		assertTrue(d.waitFor(() -> "阿强".equals(text("mo_personal_nickname")), 5000));
	}

	@Test
	public void aRemovedMemberSeesTheNewTitleAndCanNoLongerSend() throws Exception
	{
		// The app runs as 100002, a plain member of a three-member group owned by 100001; the
		// owner's changes are made over REST while the chat is open.
		String gid = newGroup("旧群名", "100001", "100002", "100003");
		launchAtChat("100002", "旧群名");
		ImPeer.rest("submitGroupNameModifiyToServer", "newGroupName", "新群名", "gid", gid, "uid", "100001", "nickName", "");
		d.settle(1000);
		// Opening the group info and coming back lets the chat's title be read after the rename;
		// the wait's result is not asserted.
		d.click("widget_title_right_viewGroupInfoBtn");
		d.waitFor(() -> !(d.current() instanceof GroupChattingActivity), 3000);
		d.back();
		assertEquals("新群名", text("multi_chatting_list_view_titileView"));

		// members is a list of [gid, uid, nickname] rows; this single row removes 100002.
		ImPeer.rest("submitDeleteOrQuitGroupToServer", "opUid", "100001", "opNickName", "", "gid", gid,
				"members", java.util.Collections.singletonList(java.util.Arrays.asList(gid, "100002", "")));
		d.settle(1000);
		send("还能说话吗");
		// The send is refused with a toast, and the typed text is kept.
		assertEquals("您已不在该群组中，无法发送消息哦！", AppDriver.latestToast());
		assertEquals("还能说话吗", text("multi_chatting_list_view_msgEdit"));
	}
}
