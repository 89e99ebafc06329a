/*
 * Drives the messages tab of the app with real IM users: each test creates users, logs the app in
 * as the first one and switches to the messages tab. The other users then send friend, temp or
 * group messages, and the test waits up to five seconds for the matching rows before acting on
 * them through the driver `d`. Rows are found by their title text through row(), which asks the
 * list adapter for a fresh view of every position. Positions therefore follow adapter order even
 * for rows that are not laid out on screen.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_guest.TempChattingActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_mine.MoHelpActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoPublicNewsActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoSearchActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity;

import org.junit.Test;

/** The messages tab (AlarmsActivity): its rows by kind, their long-press menu, the world channel panel, the + menu. */
public class MessagesTabTest extends AppTestBase
{
	@Test
	public void eachRowOpensTheScreenOfItsKind() throws Exception
	{
		// users[1] is befriended in openMessages, so its messages make a friend-chat row; users[2]
		// is not a friend, so its messages arrive as temp chat.
		ImPeer[] users = openMessages("小周", "小吴", "老郑");
		ImPeer me = users[0], friend = users[1], stranger = users[2];
		friend.sendText(me.uid, "晚上吃什么");
		stranger.sendTempText(me.uid, "你好，认识一下");
		// Both rows must exist before tapping, because row() returns -1 for a missing title and
		// would hand item() an invalid position.
		assertTrue(d.waitFor(() -> row("老郑") >= 0 && row("小吴") >= 0, 5000));

		d.item("main_alarms_list_listView", row("小吴"));
		assertTrue(d.current() instanceof FriendChattingActivity);
		d.back();
		d.item("main_alarms_list_listView", row("老郑"));
		assertTrue(d.current() instanceof TempChattingActivity);
		d.back();
		// The help row is present although no one sent anything, so it is tapped without waiting.
		d.item("main_alarms_list_listView", row("帮助中心"));
		assertTrue(d.current() instanceof MoHelpActivity);
	}

	@Test
	public void aPinnedRowStaysOnTopAndRowsAreMarkedReadAndDeleted() throws Exception
	{
		ImPeer[] users = openMessages("小钱", "小孙", "老李");
		ImPeer me = users[0], friend = users[1], stranger = users[2];
		friend.sendText(me.uid, "明天见");
		// The only message so far puts the friend's row at position 0, which the long-press below
		// relies on.
		assertTrue(d.waitFor(() -> row("小孙") == 0, 5000));

		d.longItem("main_alarms_list_listView", 0);
		d.popupItem("置顶聊天");
		stranger.sendTempText(me.uid, "在吗");
		// The stranger's message is newer, but its row must land at 1 because the pinned row keeps
		// position 0.
		assertTrue(d.waitFor(() -> row("老李") == 1, 5000));
		assertEquals(0, row("小孙"));
		assertEquals(View.VISIBLE, rowView(0).findViewById(R.id.main_alarms_list_item_alwayTopIconView).getVisibility());

		d.longItem("main_alarms_list_listView", 0);
		d.popupItem("设为已读");
		// Marking the row read must hide its unread-count badge.
		assertEquals(View.GONE, rowView(0).findViewById(R.id.main_alarms_list_item_flagNumView).getVisibility());

		// Row 1 is the stranger's row; deleting it needs the confirmation dialog's positive
		// button.
		d.longItem("main_alarms_list_listView", 1);
		d.popupItem(d.current().getString(R.string.general_delete));
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, row("老李"));
	}

	@Test
	public void aRowDeletedWhileANewMessageMovesItIsTheOneDeleted() throws Exception
	{
		ImPeer[] users = openMessages("小何", "小吕", "老施");
		ImPeer me = users[0], friend = users[1], stranger = users[2];
		friend.sendText(me.uid, "回头聊");
		assertTrue(d.waitFor(() -> row("小吕") == 0, 5000));

		// The delete menu is opened on the friend's row at position 0, but it is not confirmed
		// yet.
		d.longItem("main_alarms_list_listView", 0);
		d.popupItem(d.current().getString(R.string.general_delete));
		// The stranger's message arrives while the dialog is open and pushes the friend's row from
		// 0 to 1.
		stranger.sendTempText(me.uid, "在吗");
		assertTrue(d.waitFor(() -> row("老施") == 0, 5000));
		// Confirming must remove the row the menu was opened on, the friend's, not the one now at
		// position 0.
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, row("小吕"));
		assertEquals(0, row("老施"));
	}

	@Test
	public void aSystemRowCannotBeDeleted() throws Exception
	{
		// A new user with no messages, so the list holds only the rows present from the start.
		launchAs(newUser("小冯", "1"));
		d.tab(1);
		d.longItem("main_alarms_list_listView", row("新手帮助"));
		d.popupItem(d.current().getString(R.string.general_delete));
		// The toast text is compared with the string resource, so the check holds in any locale.
		assertEquals(d.current().getString(R.string.main_alarms_list_view_cant_delete_systemdefine), AppDriver.latestToast());
		// The system row must still be listed after the refused delete.
		assertTrue(row("新手帮助") >= 0);
	}

	@Test
	public void theTitleCountsUnreadMessagesAndTheWorldChannelPanelShowsItsLatestMessage() throws Exception
	{
		ImPeer[] users = openMessages("小陈", "小褚", "老卫");
		// Read from resources, because the title shows this text with " (n)" appended while there
		// are unread messages.
		String title = d.current().getString(R.string.portal_activity_news);
		ImPeer me = users[0], friend = users[1], someone = users[2];
		friend.sendText(me.uid, "一");
		friend.sendText(me.uid, "二");
		// Two friend messages give a count of 2, as in "title (2)".
		assertTrue(d.waitFor(() -> (title + " (2)").equals(text("widget_title_middle_textview")), 5000));

		// Group id "-1" is the channel whose latest message the panel above the list shows.
		someone.sendGroupText("-1", "大家好");
		assertTrue(d.waitFor(() -> "大家好".equals(text("main_alarms_bbs_message_alarm_msgView")), 5000));
		assertEquals(View.VISIBLE, d.view("main_alarms_bbs_message_alarmRL").getVisibility());
		assertEquals("老卫", text("main_alarms_bbs_message_alarm_titleView"));
		// One channel message gives an unread badge of "1".
		assertEquals("1", text("main_alarms_bbs_message_alarm_flagNumView"));
		d.click("main_alarms_bbs_layout");
		assertTrue(d.current() instanceof GroupChattingActivity);
	}

	@Test
	public void thePlusMenuAndTheSearchIconOpenTheirScreens() throws Exception
	{
		launchAs(newUser("小蒋", "1"));
		d.tab(1);
		// Index i is the + menu's recycler position; null marks an item this loop skips.
		Class<?>[] screens = {MoSearchActivity.class, GroupMemberActivity.class, MoPublicNewsActivity.class, null, MoHelpActivity.class};
		for(int i = 0; i < screens.length; i++)
		{
			if(screens[i] == null)
				continue; // the scan: ScanTest
			// The menu is reopened every round because choosing an item leaves the tab, and back
			// only returns to it.
			d.click("widget_title_right_generalBtn");
			d.item("recyclerView", i);
			assertTrue(i + ": " + d.current(), screens[i].isInstance(d.current()));
			d.back();
		}
		// The title bar's left button also opens the search screen.
		d.click("widget_title_left_backBtn");
		assertTrue(d.current() instanceof MoSearchActivity);
	}

	/** New users: the app's user {@code me}, its friend (female) and another; the app logs in as {@code me} and shows the messages tab. */
	private ImPeer[] openMessages(String me, String friend, String other) throws Exception
	{
		// The second argument is "0" only for the friend, the female user; the others get "1".
		ImPeer[] users = {newUser(me, "1"), newUser(friend, "0"), newUser(other, "1")};
		// Befriended before launch, so the friendship already exists when the app logs in.
		users[0].befriend(users[1]);
		launchAs(users[0]);
		d.tab(1);
		return users;
	}

	/** The position of the row titled {@code title} in the messages list, -1 if none. */
	private int row(String title)
	{
		ListView list = (ListView)d.view("main_alarms_list_listView");
		// Walks getCount() adapter positions, not the list's child views, so rows outside the
		// screen are checked too.
		for(int i = 0; i < list.getCount(); i++)
			if(title.equals(((TextView)rowView(i).findViewById(R.id.main_alarms_list_item_titleView)).getText().toString()))
				return i;
		return -1;
	}

	private View rowView(int position)
	{
		ListView list = (ListView)d.view("main_alarms_list_listView");
		// A null convertView makes the adapter inflate and bind a new view on each call,
		// independent of scrolling or recycling.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(String id)
	{
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView)d.view(id)).getText().toString();
	}
}
