/*
 * Checks the search screen reached from the title bar's left button after logging in as 100001.
 * Tests search by random filters (online, female), by mail and by ID, and check the result list,
 * the profile opened, a toast for an unknown ID and a refused friend request. assertProfileOf
 * waits up to 5 s for the profile screen and up to another 5 s for its nickname.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.moyu.mo_message.MoPersonalInfoActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoSearchActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FindFriendResultActivity2;

import org.junit.Test;

/**
 * The search screen: random search and its result list, lookup by mail, an unknown ID, a friend's profile refusing another
 * friend request (the ID lookup and the request: UserLookupTest).
 */
public class SearchScreenTest extends AppTestBase
{
	@Test
	public void aRandomSearchListsOnlineWomenWhoseRowOpensTheProfile() throws Exception
	{
		// Creates 小柳 so that the random search has a known user to find and open.
		newUser("小柳", "0");
		openSearch();
		d.click("sns_add_friend_form_random_search_online_radio");
		d.click("sns_add_friend_form_random_search_female_radio");
		d.click("sns_add_friend_form_search_btn");
		assertTrue(d.current() instanceof FindFriendResultActivity2);
		RecyclerView rv = (RecyclerView)d.view("sns_friend_list_form_listView");
		// Waits for both adapter items and laid-out rows, since the rows' views are read next.
		assertTrue(d.waitFor(() -> rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0, 5000));
		int found = -1;
		// Only the rows laid out are checked; each must show the woman and online flags.
		for(int i = 0; i < rv.getChildCount(); i++)
		{
			View row = rv.getChildAt(i);
			assertEquals(View.VISIBLE, row.findViewById(R.id.sns_friend_list_form_item_sexWomanFlagView).getVisibility());
			assertEquals(View.VISIBLE, row.findViewById(R.id.sns_friend_list_form_item_statusOnlineFlagView).getVisibility());
			if("小柳".equals(((TextView)row.findViewById(R.id.sns_friend_list_form_item_nickname)).getText().toString()))
				found = rv.getChildAdapterPosition(row);
		}
		// Opens 小柳's row; her profile must then show her nickname.
		d.item("sns_friend_list_form_listView", found);
		assertProfileOf("小柳");
	}

	@Test
	public void aMailLooksTheUserUp() throws Exception
	{
		openSearch();
		// A mail address in the search field is looked up the same way an ID is.
		d.type("search_edit", "aqiang@example.com");
		d.click("mo_search_moyu_id_ly");
		assertProfileOf("阿强");
	}

	@Test
	public void anUnknownIdOpensNoProfile() throws Exception
	{
		openSearch();
		d.type("search_edit", "999999");
		d.click("mo_search_moyu_id_ly");
		// The expected toast is read from the app's own string resources.
		String noUser = d.current().getString(R.string.query_friend_info_no_user);
		assertTrue(d.waitFor(() -> noUser.equals(AppDriver.latestToast()), 5000));
		// No profile opens; the search screen stays current.
		assertTrue(d.current() instanceof MoSearchActivity);
	}

	@Test
	public void aFriendIsNotAskedAgain() throws Exception
	{
		openSearch();
		// 100002 is 小红, already a friend of 100001, so the add button only shows a toast.
		d.type("search_edit", "100002");
		d.click("mo_search_moyu_id_ly");
		assertProfileOf("小红");
		d.click("moyu_add_friend_btn");
		assertEquals("小红已经是您的好友了", AppDriver.latestToast());
	}

	private void openSearch()
	{
		d.launchLoggedIn("100001", "123456");
		// The title's left button opens the search screen from the portal.
		d.click("widget_title_left_backBtn");
		assertTrue(d.current() instanceof MoSearchActivity);
	}

	private void assertProfileOf(String nickname)
	{
		assertTrue(d.waitForScreen(MoPersonalInfoActivity.class, 5000));
		assertTrue(d.waitFor(() -> nickname.equals(((TextView)d.view("mo_personal_nickname")).getText().toString()), 5000));
	}
}
