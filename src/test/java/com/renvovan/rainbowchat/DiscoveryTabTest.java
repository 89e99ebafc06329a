/*
 * Logs 100001 in on tab 2 and checks that list rows 0, 1 and 2 open the friends, groups and search
 * screens, each going back to discovery, then that the title bar's right button leads through 帮助
 * to the help screen.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.assertTrue;

import com.renvovan.rainbowchat.logic.chat_friend.FriendsListActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_discovery.MoDiscoveryActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_mine.MoHelpActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoSearchActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;

import org.junit.Test;

/** The discovery tab: its rows and its "+" menu open their screens. */
public class DiscoveryTabTest extends AppTestBase
{
	/** Friends, groups and search rows; the "+" menu. */
	@Test
	public void rowsAndMenuOpenTheirScreens()
	{
		d.launchLoggedIn("100001", "123456");
		d.tab(2);
		assertTrue(d.current() instanceof MoDiscoveryActivity);
		// Row i of mo_mine_recycle_view must open screens[i], so reordering either the rows or
		// this array breaks the test.
		Class<?>[] screens = {FriendsListActivity.class, GroupsActivity.class, MoSearchActivity.class};
		for(int row = 0; row < screens.length; row++)
		{
			d.item("mo_mine_recycle_view", row);
			assertTrue(d.describe(), screens[row].isInstance(d.current()));
			d.back();
			assertTrue(d.current() instanceof MoDiscoveryActivity);
		}
		d.click("widget_title_right_generalBtn");
		d.clickText("帮助");
		assertTrue(d.current() instanceof MoHelpActivity);
	}
}
