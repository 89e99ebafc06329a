/*
 * Checks that user 100001 can look up user 100003 by ID from the search screen, see that user's
 * profile with the nickname 阿强, send an add-friend request, and open a temp chat headed with the
 * same nickname. The target account runs as a second logged-in peer so the request has someone to
 * arrive at.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.chat_guest.TempChattingActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_message.MoPersonalInfoActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoSearchActivity;

import org.junit.Test;

/** Looking a user up by ID from the search screen: the profile, the add-friend request, the temp chat. */
public class UserLookupTest extends AppTestBase
{
	@Test
	public void anIdLookupOpensTheProfileWhichSendsAFriendRequestAndOpensTheTempChat() throws Exception
	{
		// The peer logs in before the app user, so it is online before the request is sent, and it
		// logs out only after every check has passed.
		ImPeer aqiang = ImPeer.login("100003", "123456");
		d.launchLoggedIn("100001", "123456");
		d.click("widget_title_left_backBtn");
		assertTrue(d.current() instanceof MoSearchActivity);
		d.type("search_edit", "100003");
		d.click("mo_search_moyu_id_ly");
		assertTrue(d.waitForScreen(MoPersonalInfoActivity.class, 5000));
		// The nickname is polled for up to 5000 ms rather than read once, because the text may be
		// filled in after the profile screen is already current.
		assertTrue(d.waitFor(() -> "阿强".equals(((TextView)d.view("mo_personal_nickname")).getText().toString()), 5000));

		d.click("moyu_add_friend_btn");
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		// The first argument is passed through unexplained. The returned text is also the
		// assertion message, so a failure shows what the peer actually received instead of a bare
		// false.
		String request = aqiang.awaitData(6, 5000);
		assertTrue(request, request.contains("100001"));

		d.click("moyu_temp_chat_btn");
		assertTrue(d.current() instanceof TempChattingActivity);
		assertEquals("阿强", ((TextView)d.view("temp_chatting_list_view_nickNameView")).getText().toString());
		aqiang.logout();
	}
}
