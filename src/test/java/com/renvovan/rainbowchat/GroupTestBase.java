package com.renvovan.rainbowchat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Base of the group tests: another member played by an ImPeer ({@link #peer}, logged out after the test), groups made
 * over REST, the way from the start to a group's chat and info, what the server holds.
 */
public abstract class GroupTestBase extends AppTestBase
{
	/** the other member of a test, if it has one */
	protected ImPeer peer;

	@After
	public void peerLeaves() throws IOException
	{
		if(peer != null)
			peer.logout();
	}

	/** A new group of {@code owner} with {@code members}, named {@code name} by its owner (as that user's app would); its gid. */
	String newGroup(String name, String owner, String... members) throws IOException
	{
		List<Object> rows = new ArrayList<>();
		for(String uid : members)
			rows.add(Collections.singletonMap("user_uid", uid));
		String gid = JsonParser.parseString(ImPeer.rest("submitCreateGroupToServer", "ownerUid", owner, "ownerNickName", "", "members", rows))
				.getAsJsonObject().get("g_id").getAsString();
		ImPeer.rest("submitGroupNameModifiyToServer", "newGroupName", name, "gid", gid, "uid", owner, "nickName", "");
		return gid;
	}

	/** The first DATA of {@code typeu} the peer gets that contains {@code part} (earlier ones, e.g. kept while it was offline, are skipped). */
	String received(ImPeer who, int typeu, String part)
	{
		for(String got = who.awaitData(typeu, 8000); got != null; got = who.awaitData(typeu, 8000))
			if(got.contains(part))
				return got;
		throw new AssertionError(who.uid + " got no typeu " + typeu + " with " + part);
	}

	/** The group as the server shows it to {@code uid}; null when there is no such group or uid is not in it. */
	JsonObject serverGroup(String gid, String uid) throws IOException
	{
		String g = ImPeer.rest("submitGetGroupInfoToServer", "gid", gid, "uid", uid);
		return g == null ? null : JsonParser.parseString(g).getAsJsonObject();
	}

	/** The uids of the group's members on the server. */
	List<String> memberUids(String gid) throws IOException
	{
		List<String> uids = new ArrayList<>();
		for(com.google.gson.JsonElement m : JsonParser.parseString(ImPeer.rest("submitGetGroupMembersListFromServer", "gid", gid)).getAsJsonArray())
			uids.add(m.getAsJsonObject().get("user_uid").getAsString());
		return uids;
	}

	/** {@code uid}'s app starts (saved login); returns once it shows the portal and has loaded the friends, as a user waits a moment. */
	private void launch(String uid)
	{
		d.launchLoggedIn(uid, "123456");
		d.waitFor(() -> !MyApplication.getInstance(d.current()).getIMClientManager().getFriendsListProvider()
				.getRosterData(d.current(), false).getDataList().isEmpty(), 5000);
	}

	/** {@code uid}'s app starts (saved login) and goes to group {@code gname}'s chat. */
	Activity launchAtChat(String uid, String gname)
	{
		launch(uid);
		return openChat(gname);
	}

	/** {@code uid}'s app starts (saved login) and goes to group {@code gname}'s info screen. */
	Activity launchAtInfo(String uid, String gname)
	{
		launch(uid);
		return openInfo(gname);
	}

	/** {@code uid}'s app starts (saved login) and goes to the groups list: discovery tab → groups. */
	void launchAtGroups(String uid)
	{
		launch(uid);
		toGroups();
	}

	private void toGroups()
	{
		d.tab(2);
		d.item("mo_mine_recycle_view", 1);
	}

	/** From the portal: discovery tab → groups → the row of group {@code gname}; returns at its chat. */
	Activity openChat(String gname)
	{
		toGroups();
		d.waitFor(() -> row("groupchat_groups_list_listView", g -> gname.equals(((GroupEntity)g).getG_name())) >= 0, 5000);
		d.item("groupchat_groups_list_listView", row("groupchat_groups_list_listView", g -> gname.equals(((GroupEntity)g).getG_name())));
		assertTrue(d.describe(), d.waitForScreen(GroupChattingActivity.class, 3000));
		return d.current();
	}

	/** {@link #openChat}, then the chat's group-info button; returns at the group's info screen. */
	Activity openInfo(String gname)
	{
		openChat(gname);
		d.click("widget_title_right_viewGroupInfoBtn");
		assertTrue(d.describe(), d.waitForScreen(GroupInfoActivity.class, 5000));
		return d.current();
	}

	/** The first row of list {@code listId} whose item matches, or -1. */
	int row(String listId, Predicate<Object> match)
	{
		AdapterView<?> list = (AdapterView<?>)d.view(listId);
		for(int i = 0; i < list.getCount(); i++)
			if(match.test(list.getItemAtPosition(i)))
				return i;
		return -1;
	}

	/** Types {@code text} into the field {@code viewId} of the dialog shown last. */
	void typeInDialog(int viewId, String text)
	{
		((EditText)ShadowDialog.getLatestDialog().findViewById(viewId)).setText(text);
	}

	String text(String id)
	{
		return ((TextView)d.view(id)).getText().toString();
	}
}
