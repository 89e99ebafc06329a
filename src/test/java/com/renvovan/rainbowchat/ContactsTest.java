/*
 * Registers fresh users as peers, makes them friends of the app's user, and checks both the
 * friends list and the contact chooser of the chat's plus panel by reading the rows a RecyclerView
 * has laid out. Rows are found by the exact text they show, and positions come from the adapter,
 * so taps go through the app's own item handling.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendsListActivity;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The friends list (discovery tab) and the choice of a friend for a contact card. */
public class ContactsTest extends AppTestBase
{
	@Test
	public void theFriendsListShowsEachFriendOnlineOrNotAndOpensTheChat() throws Exception
	{
		ImPeer me = newUser("小韩", "1"), online = newUser("小朱", "0"), offline = newUser("小秦", "1");
		me.befriend(online);
		me.befriend(offline);
		// Logging out after befriending leaves one friend offline, so each status flag is checked
		// on its own row.
		offline.logout();
		openFriendsList(me);
		assertEquals(2, list("sns_friends_list_listView").getAdapter().getItemCount());
		assertEquals(View.VISIBLE, rowOf("sns_friends_list_listView", "小朱").findViewById(R.id.sns_friend_list_form_item_statusOnlineFlagView).getVisibility());
		assertEquals(View.VISIBLE, rowOf("sns_friends_list_listView", "小秦").findViewById(R.id.sns_friend_list_form_item_statusOfflineFlagView).getVisibility());

		d.item("sns_friends_list_listView", position("sns_friends_list_listView", "小朱"));
		assertTrue(d.current() instanceof FriendChattingActivity);
		// The chat opens for the tapped friend, whose uid is passed in this intent extra.
		assertEquals(online.uid, d.current().getIntent().getStringExtra("__friendUID__"));
	}

	@Test
	public void theContactCardChoiceOffersTheOtherFriendsAndHandsTheChosenOneToTheChat() throws Exception
	{
		ImPeer me = newUser("小尤", "1"), peer = newUser("小许", "0"), other = newUser("小何", "1");
		me.befriend(peer);
		me.befriend(other);
		openFriendsList(me);
		d.item("sns_friends_list_listView", position("sns_friends_list_listView", "小许"));
		d.click("chatting_list_view_plusBtn");
		// Cell 4 of the plus panel's grid opens the user chooser.
		d.item("chatting_more_functions_gridview", 4);
		assertTrue(d.current() instanceof UserChooseActivity);
		// The chooser fills asynchronously. Its single row must be the other friend, not the chat
		// partner.
		assertTrue(d.waitFor(() -> list("user_choose_list_listView").getAdapter().getItemCount() == 1, 5000));
		assertEquals(0, position("user_choose_list_listView", "小何"));

		d.clickInItem("user_choose_list_listView", 0, "user_choose_list_item_contentLL");
		d.click("widget_title_right_generalBtn");
		assertTrue(d.current() instanceof FriendChattingActivity);
		// Confirming the choice returns to the chat, which shows a confirmation dialog naming both
		// the contact and the receiver.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("小何", ((TextView)confirm.findViewById(R.id.chatting_send_contact_confirm_form_contactNickNameView)).getText().toString());
		assertEquals("小许", ((TextView)confirm.findViewById(R.id.chatting_send_contact_confirm_form_toNameView)).getText().toString());
	}

	/** The app's user becomes {@code me} and opens its friends list from the discovery tab. */
	private void openFriendsList(ImPeer me) throws Exception
	{
		launchAs(me);
		d.tab(2);
		d.item("mo_mine_recycle_view", 0);
		assertTrue(d.current() instanceof FriendsListActivity);
	}

	private RecyclerView list(String id)
	{
		return (RecyclerView)d.view(id);
	}

	/** The row showing {@code text} of the RecyclerView {@code id}. */
	private View rowOf(String id, String text)
	{
		return list(id).findViewHolderForAdapterPosition(position(id, text)).itemView;
	}

	/**
	 * Searches only the children the RecyclerView has laid out, so a row scrolled off screen is
	 * not found and raises an AssertionError. Otherwise it returns that child's adapter position.
	 */
	private int position(String id, String text)
	{
		RecyclerView rv = list(id);
		for(int i = 0; i < rv.getChildCount(); i++)
			if(hasText(rv.getChildAt(i), text))
				return rv.getChildAdapterPosition(rv.getChildAt(i));
		throw new AssertionError("no row " + text + " in " + id);
	}

	private static boolean hasText(View v, String text)
	{
		// A TextView matches only on its whole text. Other views are searched recursively, and a
		// view that is neither a TextView nor a ViewGroup never matches.
		if(v instanceof TextView)
			return text.contentEquals(((TextView)v).getText());
		for(int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup)v).getChildCount(); i++)
			if(hasText(((android.view.ViewGroup)v).getChildAt(i), text))
				return true;
		return false;
	}
}
