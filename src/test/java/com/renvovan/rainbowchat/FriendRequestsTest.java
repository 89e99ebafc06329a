/*
 * Drives the messages tab and the friend-requests screen as a freshly made user gets requests from
 * two other new users. Each answer is then checked on the server's roster over REST and at the
 * requesting peer. Last, the messages row that is left must open the accepted friend's profile.
 * The private helpers read the requests list again on every call, so rows are looked up after each
 * change rather than kept.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.moyu.mo_message.MoPersonalInfoActivity;
import com.renvovan.rainbowchat.logic.sns_friend.VerificationRemindersActivity;

import org.junit.Test;

/** Friend requests that reach the app's user: the messages row, the requests screen, accepting and rejecting. */
public class FriendRequestsTest extends AppTestBase
{
	@Test
	public void anAcceptedRequestMakesBothFriendsAndARejectedOneIsToldToTheRequester() throws Exception
	{
		ImPeer me = newUser("小杨", "0"), wang = newUser("小王", "1"), zhao = newUser("小赵", "1");
		launchAs(me);
		d.tab(1);
		// The requests are sent only after the messages tab shows, and the waits below poll the
		// list until the rows appear.
		wang.requestFriend(me.uid, "我是小王");
		zhao.requestFriend(me.uid, "我是小赵");
		ListView alarms = (ListView)d.view("main_alarms_list_listView");
		assertTrue(d.waitFor(() -> alarms.getCount() == 3, 5000)); // the two help rows and the requests row
		// Row 0 is taken as the requests row; the next assertion fails if it opens any other
		// screen.
		d.item("main_alarms_list_listView", 0);
		assertTrue(d.current() instanceof VerificationRemindersActivity);
		assertTrue(d.waitFor(() -> requests() == 2, 5000));

		// Rows are found by nickname, not by a fixed position, so the test holds whichever order
		// the two requests come in.
		d.clickInItem("sns_verification_reminders_listView", row("小王"), "sns_verification_reminders_item_agreeBtn");
		// Acceptance is checked twice: the requester must get a typeu 10 packet within 5 s, and
		// the roster fetched over REST must then hold its uid.
		assertNotNull(wang.awaitData(10, 5000));
		assertTrue(ImPeer.rest("submitGetRosterToServer", "uid", me.uid).contains(wang.uid));

		d.clickInItem("sns_verification_reminders_listView", row("小赵"), "sns_verification_reminders_item_rejectBtn");
		assertTrue(zhao.awaitData(11, 5000).contains(me.uid));
		assertFalse(ImPeer.rest("submitGetRosterToServer", "uid", me.uid).contains(zhao.uid));
		// Both answered rows leave the list, so the count falls from 2 to 0.
		assertTrue(d.waitFor(() -> requests() == 0, 5000));

		d.back(); // the messages row of the new friend opens its profile
		d.item("main_alarms_list_listView", 0);
		assertTrue(d.waitForScreen(MoPersonalInfoActivity.class, 5000));
		// The profile screen gets the new friend's uid in its USER_ID extra.
		assertEquals(wang.uid, d.current().getIntent().getStringExtra("USER_ID"));
	}

	private int requests()
	{
		// The list is looked up afresh on each call, so the waitFor lambdas see the current count.
		ListView list = (ListView)d.view("sns_verification_reminders_listView");
		return list.getCount();
	}

	/** The position of the request of {@code nickname} on the requests screen. */
	private int row(String nickname)
	{
		// Each row's view is built through the adapter with no recycled view, and its nickname
		// field is compared exactly.
		ListView list = (ListView)d.view("sns_verification_reminders_listView");
		for(int i = 0; i < list.getCount(); i++)
			if(nickname.equals(((TextView)list.getAdapter().getView(i, null, list).findViewById(R.id.sns_verification_reminders_item_nicknameView)).getText().toString()))
				return i;
		// Throws instead of returning -1, so a missing request fails the test at once.
		throw new AssertionError("no request of " + nickname);
	}
}
