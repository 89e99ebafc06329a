package com.renvovan.rainbowchat;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.renvovan.rainbowchat.logic.chat_root.meta.Message;

/** What the chat screens' tests read and wait for: the bubbles of a chat list, what reached the other user. */
final class ChatScreens
{
	private ChatScreens()
	{
	}

	/**
	 * Waits until the last bubble of the chat list {@code listId} is a message of type {@code ty} sent
	 * ({@code outgoing}) or received, whose content has {@code marker} in it; returns its row as the list's adapter
	 * makes it (the rows shown may not be laid out yet). Earlier tests may leave messages in a chat, or late ones
	 * may still arrive, hence the last one and the marker.
	 */
	static View lastBubble(AppDriver d, String listId, int ty, boolean outgoing, String marker)
	{
		ListView list = (ListView)d.view(listId);
		assertTrue(d.describe(), d.waitFor(() -> {
			int n = list.getCount();
			Message m = n == 0 ? null : (Message)list.getAdapter().getItem(n - 1);
			return m != null && m.getMsgType() == ty && m.isOutgoing() == outgoing && m.getText().contains(marker);
		}, 8000));
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	/** Taps a view of a bubble (as {@link #lastBubble} gives it). */
	static void tap(AppDriver d, View bubble, int id)
	{
		bubble.findViewById(id).performClick();
		d.settle(100);
	}

	/** The next DATA of {@code typeu} that reaches {@code peer}, while the app runs (its uploads and sends go on meanwhile). */
	static String awaitData(AppDriver d, ImPeer peer, int typeu)
	{
		String[] got = new String[1];
		assertTrue("nothing reached " + peer.uid, d.waitFor(() -> (got[0] = peer.awaitData(typeu, 20)) != null, 15000));
		return got[0];
	}
}
