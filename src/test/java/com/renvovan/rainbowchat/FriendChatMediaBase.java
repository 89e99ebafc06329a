package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.im.dto.MsgBody4Friend;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;

/** 小明 (100001, the app's user) chats with his friend 小红 (100002, played by the test over IM). */
public abstract class FriendChatMediaBase extends PeerTestBase
{
	protected static final String CHAT_LIST = "chatting_list_view_listView";

	protected FriendChatMediaBase()
	{
		super("100002");
	}

	/** From the start: discovery tab → friends → 小红. */
	protected void openChat()
	{
		d.launchLoggedIn("100001", "123456");
		d.tab(2);
		d.item("mo_mine_recycle_view", 0);
		d.item("sns_friends_list_listView", 0);
		assertTrue(d.waitForScreen(FriendChattingActivity.class, 5000));
	}

	/** Opens the "+" panel and taps its tile {@code n} (0 photo, 1 camera, 2 file, 3 short video, 4 card, 5 location, 6 report). */
	protected void plus(int n)
	{
		d.click("chatting_list_view_plusBtn");
		d.item("chatting_more_functions_gridview", n);
	}

	/** Waits for the chat's last bubble to be of type {@code ty}, sent or received (see {@link ChatScreens#lastBubble}, with {@code marker} in it). */
	protected View lastBubble(int ty, boolean outgoing, String marker)
	{
		return ChatScreens.lastBubble(d, CHAT_LIST, ty, outgoing, marker);
	}

	/** Taps the content of the last bubble (as {@link #lastBubble}). */
	protected void tapLastBubble(int ty, boolean outgoing, String marker)
	{
		ChatScreens.tap(d, lastBubble(ty, outgoing, marker), R.id.mv_chatcontent_main_layout);
	}

	/** The friend's message of type {@code ty}, as 小红's app got it: its content. */
	protected String received(int ty) throws Exception
	{
		JsonObject body = JsonParser.parseString(ChatScreens.awaitData(d, peer, 3)).getAsJsonObject();
		assertEquals(ty, body.get("ty").getAsInt());
		return body.get("m").getAsString();
	}

	/** 小红 sends a message of type {@code ty} with {@code content} (a meta object, as JSON) to 小明. */
	protected void friendSends(int ty, Object content) throws Exception
	{
		peer.send(3, "100001", new Gson().toJson(MsgBody4Friend.constructFriendChatMsgBody("100002", "100001", new Gson().toJson(content), ty)));
	}
}
