/*
 * Covers creating, listing and running groups through the app's screens. Each outcome is read back
 * from the server over REST: memberUids, serverGroup, or a raw list call. Where a peer is logged
 * in, that peer must also get a typeu packet naming the group. Most tests make their own group
 * with newGroup, so member lists and names start known. ownersInfo pairs that with logging a peer
 * in and taking 100001's app to the group's info screen. pick and pickAndConfirm drive the member
 * picker that creating, inviting, removing and transferring all share.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.moyu.mo_message.MoPersonalInfoActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import org.junit.Test;

import java.util.Arrays;

/**
 * Groups management: the groups list (GroupsActivity), picking members (GroupMemberActivity) and the group's info
 * screen (GroupInfoActivity), reached from the portal as a user does; results read on the server and at the peers.
 */
public class GroupsManagementTest extends GroupTestBase
{
	/**
	 * Resource-id name of the member picker's list.
	 */
	private static final String MEMBERS = "groupchat_groupmember_list_listView";

	/** A new group of 100001 with {@code members}; {@code peerUid} (null: nobody) logs in; 100001's app goes to the group's info; the gid. */
	private String ownersInfo(String gname, String peerUid, String... members) throws Exception
	{
		// The group exists before the app launches, so the groups list the app loads holds it; the
		// peer is logged in before any change, so it can receive the resulting packet.
		String gid = newGroup(gname, "100001", members);
		if(peerUid != null)
			peer = ImPeer.login(peerUid, "123456");
		launchAtInfo("100001", gname);
		return gid;
	}

	private int memberRow(String uid)
	{
		// Compares the uid of each GroupMemberEntity in the picker's adapter; -1 when absent.
		return row(MEMBERS, m -> uid.equals(((GroupMemberEntity)m).getUser_uid()));
	}

	/** Taps the row of member {@code uid} once the member list shows it. */
	private void pick(String uid)
	{
		// Waits for the picker screen and then for the member's row, since the list may fill after
		// the screen opens.
		assertTrue(d.waitForScreen(GroupMemberActivity.class, 3000));
		assertTrue(d.waitFor(() -> memberRow(uid) >= 0, 5000));
		// Tapping the row's content layout toggles its selection: a second tap unselects it, as
		// aGroupCannotBeMadeWithNobodyPicked shows.
		d.clickInItem(MEMBERS, memberRow(uid), "groupchat_groupmember_list_item_contentLL");
	}

	/** {@link #pick}, then the OK button. */
	private void pickAndConfirm(String uid)
	{
		pick(uid);
		d.click("widget_title_right_generalBtn");
	}

	@Test
	public void theGroupsListShowsMyGroupsAndOpensItsChat() throws Exception
	{
		launchAtGroups("100001");
		// The row is found by gid, not by position.
		assertTrue(d.waitFor(() -> row("groupchat_groups_list_listView", g -> "800001".equals(((GroupEntity)g).getG_id())) >= 0, 5000));
		int row = row("groupchat_groups_list_listView", g -> "800001".equals(((GroupEntity)g).getG_id()));
		// The "(N人)" shown must equal the server's g_member_count for this user.
		String count = serverGroup("800001", "100001").get("g_member_count").getAsString();
		assertTrue(d.describe().contains("周末爬山群") && d.describe().contains("(" + count + "人)"));
		d.item("groupchat_groups_list_listView", row);
		assertTrue(d.waitForScreen(GroupChattingActivity.class, 3000));
		assertEquals("周末爬山群", text("multi_chatting_list_view_titileView"));
	}

	@Test
	public void aGroupMadeOfPickedFriendsIsOnTheServerAndItsChatOpens() throws Exception
	{
		peer = ImPeer.login("100002", "123456");
		launchAtGroups("100001");
		// On the groups list the title's general button starts a new group from a friend picker.
		d.click("widget_title_right_generalBtn");
		pickAndConfirm("100002");
		assertTrue(d.waitForScreen(GroupChattingActivity.class, 5000));
		String gid = null;
		// The new gid is found by its server name, the two nicknames joined with 、; if none
		// matches, gid stays null and memberUids fails.
		for(com.google.gson.JsonElement g : JsonParser.parseString(ImPeer.rest("submitGetGroupsListFromServer", "uid", "100001")).getAsJsonArray())
			if("小明、小红".equals(g.getAsJsonObject().get("g_name").getAsString()))
				gid = g.getAsJsonObject().get("g_id").getAsString();
		// The server lists the owner first, then the picked friend.
		assertEquals(Arrays.asList("100001", "100002"), memberUids(gid));
		// The peer must get a typeu 46 packet that contains the gid.
		received(peer, 46, gid);
		assertEquals("小明、小红", text("multi_chatting_list_view_titileView"));
		// The chat shows a local notice of the invitation.
		assertTrue(row("multi_chatting_list_view_listView", m -> "你邀请\"小红\"加入了群聊".equals(((Message)m).getText())) >= 0);
	}

	@Test
	public void aGroupCannotBeMadeWithNobodyPicked() throws Exception
	{
		launchAtGroups("100001");
		d.click("widget_title_right_generalBtn");
		// The OK button stays disabled until a pick; its label counts the picks, e.g. "确定(1)"
		// after one and back to "确定" once the second tap unselects it.
		assertTrue(d.waitFor(() -> memberRow("100002") >= 0, 5000));
		assertFalse(d.view("widget_title_right_generalBtn").isEnabled());
		pick("100002");
		assertEquals("确定(1)", text("widget_title_right_generalBtn"));
		pick("100002");
		assertFalse(d.view("widget_title_right_generalBtn").isEnabled());
		assertEquals("确定", text("widget_title_right_generalBtn"));
	}

	@Test
	public void theOwnerRemovesAMember() throws Exception
	{
		// The owner plus 100002 and 100003 make 3 rows, owner included; 100003 is the peer and
		// must get a typeu 48 packet naming the gid.
		String gid = ownersInfo("踢人群", "100003", "100002", "100003");
		d.click("groupchat_groupinfo_membersBtn");
		assertTrue(d.waitFor(() -> memberRow("100003") >= 0, 5000));
		assertEquals(3, ((android.widget.AdapterView<?>)d.view(MEMBERS)).getCount());
		pickAndConfirm("100003");
		assertTrue(d.waitForScreen(GroupInfoActivity.class, 5000));
		assertEquals(Arrays.asList("100001", "100002"), memberUids(gid));
		received(peer, 48, gid);
		// The info screen's count drops from 3人 to 2人.
		assertEquals("2人", text("groupchat_groupinfo_members_count"));
	}

	@Test
	public void theOwnerInvitesAFriendNotYetInTheGroup() throws Exception
	{
		// Only 100003 starts in the group, so the invite appends 100002: the server order becomes
		// owner, 100003, 100002.
		String gid = ownersInfo("邀请群", "100002", "100003");
		d.click("groupchat_groupinfo_inviteBtn");
		pickAndConfirm("100002");
		assertTrue(d.waitForScreen(GroupInfoActivity.class, 5000));
		assertEquals(Arrays.asList("100001", "100003", "100002"), memberUids(gid));
		received(peer, 46, gid);
		assertEquals("3人", text("groupchat_groupinfo_members_count"));
	}

	@Test
	public void theOwnerHandsTheGroupToAnotherMember() throws Exception
	{
		String gid = ownersInfo("转让群", null, "100002", "100003");
		d.click("groupchat_groupinfo_invite_transferBtn");
		assertTrue(d.waitFor(() -> memberRow("100002") >= 0, 5000));
		// The transfer picker leaves out the owner itself.
		assertEquals(-1, memberRow("100001"));
		pickAndConfirm("100002");
		assertTrue(d.waitForScreen(GroupInfoActivity.class, 5000));
		// After the transfer the server names 100002 as owner, and the screen swaps from the
		// owner's buttons to the plain member's.
		assertEquals("100002", serverGroup(gid, "100001").get("g_owner_user_uid").getAsString());
		assertEquals("小红", text("groupchat_groupinfo_ownerName_text"));
		assertEquals(View.VISIBLE, d.view("groupchat_groupinfo_memberBtns_ll").getVisibility());
		assertEquals(View.GONE, d.view("groupchat_groupinfo_ownerBtns_ll").getVisibility());
	}

	@Test
	public void aMembersAvatarOpensTheProfile() throws Exception
	{
		// Runs as 100003; tapping the avatar image, not the row body, opens the profile.
		launchAtInfo("100003", "周末爬山群");
		d.click("groupchat_groupinfo_membersBtn");
		assertTrue(d.waitFor(() -> memberRow("100002") >= 0, 5000));
		d.clickInItem(MEMBERS, memberRow("100002"), "groupchat_groupmember_list_item_imageView");
		assertTrue(d.waitForScreen(MoPersonalInfoActivity.class, 5000));
		assertTrue(d.waitFor(() -> "小红".equals(text("mo_personal_nickname")), 5000));
	}

	@Test
	public void theInfoScreenShowsTheGroupAsTheServerHasIt() throws Exception
	{
		launchAtInfo("100002", "周末爬山群");
		// The server view is fetched as 100002, so the count compared is the one that user sees.
		com.google.gson.JsonObject g = serverGroup("800001", "100002");
		assertEquals("周末爬山群", text("groupchat_groupinfo_groupName_text"));
		assertEquals("小明", text("groupchat_groupinfo_ownerName_text"));
		assertEquals("小红", text("groupchat_groupinfo_nickNameInGroup_text"));
		assertEquals(g.get("g_member_count").getAsString() + "人", text("groupchat_groupinfo_members_count"));
		assertEquals("查看群员", text("groupchat_groupinfo_membersBtn"));
		assertEquals(View.VISIBLE, d.view("groupchat_groupinfo_memberBtns_ll").getVisibility());
	}

	@Test
	public void theSwitchesMuteThePinAndTheNickDisplay() throws Exception
	{
		launchAtInfo("100001", "周末爬山群");
		d.click("groupchat_groupinfo_msgNoPromtBtn");
		d.click("groupchat_groupinfo_topBtn");
		d.click("groupchat_groupinfo_showNickBtn");
		// After one tap each, the tone and nick preferences read false and the pin reads true for
		// group 800001.
		assertFalse(PreferencesToolkits.isGroupMsgToneOpen(d.current(), "800001"));
		assertFalse(PreferencesToolkits.isGroupShowNick(d.current(), "800001"));
		assertTrue(MyApplication.getInstance(d.current()).getIMClientManager().getAlarmsProvider().isGroupChatMessageAlwaysTop("800001"));
		// Back from the info screen lands on the chat, where the silent icon now shows.
		d.click("widget_title_left_backBtn");
		assertEquals(View.VISIBLE, d.view("multi_chatting_list_view_silentIconView").getVisibility());
	}

	@Test
	public void theOwnerRenamesTheGroupSetsTheNoticeAndMyNickname() throws Exception
	{
		// 100002 is both the peer and the only other member, so it gets the rename as typeu 47 and
		// the notice as a typeu 45 text.
		String gid = ownersInfo("改名群", "100002", "100002");
		d.click("groupchat_groupinfo_groupNameBtn");
		typeInDialog(R.id.groupchat_groupinfo_edit_gnameView, "新名字群");
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		received(peer, 47, "新名字群");
		assertEquals("新名字群", serverGroup(gid, "100001").get("g_name").getAsString());

		d.click("groupchat_groupinfo_nickNameInGroupBtn");
		typeInDialog(R.id.groupchat_groupinfo_edit_nickname_in_groupView, "明哥");
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(d.waitFor(() -> "明哥".equals(text("groupchat_groupinfo_nickNameInGroup_text")), 5000));
		assertEquals("明哥", serverGroup(gid, "100001").get("nickname_ingroup").getAsString());

		d.click("groupchat_groupinfo_notice_LL");
		typeInDialog(R.id.groupchat_groupinfo_edit_noticeView, "周六早上八点集合");
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		// Saving the notice raises a second dialog whose text contains 通知; it is confirmed with
		// its positive button too.
		assertTrue(d.describe(), d.waitFor(() -> d.describe().contains("通知"), 5000));
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("周六早上八点集合", serverGroup(gid, "100001").get("g_notice").getAsString());
		// The doubled backslash matches the two-character \n escape inside the raw JSON packet,
		// not a real line break.
		received(peer, 45, "@所有人\\n【群公告】周六早上八点集合");
	}

	@Test
	public void anEmptyGroupNameIsRefused() throws Exception
	{
		String gid = ownersInfo("空名群", null, "100002");
		d.click("groupchat_groupinfo_groupNameBtn");
		// An empty name is refused in the app with a toast, and the server keeps the old name.
		typeInDialog(R.id.groupchat_groupinfo_edit_gnameView, "");
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("群名称不能为空!", AppDriver.latestToast());
		assertEquals("空名群", serverGroup(gid, "100001").get("g_name").getAsString());
	}

	@Test
	public void aMemberWhoIsNotTheOwnerCannotRenameTheGroup() throws Exception
	{
		// 100002 is a member but not the owner of 800001, so tapping rename only shows a toast.
		launchAtInfo("100002", "周末爬山群");
		d.click("groupchat_groupinfo_groupNameBtn");
		assertEquals("只有群主可以修改群名称!", AppDriver.latestToast());
		assertEquals("周末爬山群", serverGroup("800001", "100002").get("g_name").getAsString());
	}

	@Test
	public void aMemberQuitsAndTheGroupsChatCloses() throws Exception
	{
		String gid = newGroup("退出群", "100001", "100002", "100003");
		launchAtInfo("100002", "退出群");
		d.click("groupchat_groupinfo_invite_exitGroupBtn");
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		// After quitting, the app returns to the groups list; the group's row is checked once,
		// without polling.
		assertTrue(d.describe(), d.waitForScreen(GroupsActivity.class, 5000));
		assertEquals(Arrays.asList("100001", "100003"), memberUids(gid));
		assertEquals(-1, row("groupchat_groups_list_listView", g -> gid.equals(((GroupEntity)g).getG_id())));
	}

	@Test
	public void theOwnerDismissesTheGroup() throws Exception
	{
		String gid = ownersInfo("解散群", "100002", "100002");
		d.click("groupchat_groupinfo_invite_dismissBtn");
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(d.describe(), d.waitForScreen(GroupsActivity.class, 5000));
		// serverGroup gives null once the server returns nothing for the dismissed group, and the
		// peer must get a typeu 49 packet naming the gid.
		assertNull(serverGroup(gid, "100001"));
		received(peer, 49, gid);
	}
}
