package com.renvovan.rainbowchat;

import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;

import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ShortVideoRecordActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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
			Message m = last(d, listId);
			return m != null && m.getMsgType() == ty && m.isOutgoing() == outgoing && m.getText().contains(marker);
		}, 8000));
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	/** The last message of the chat list {@code listId} (null when there is none). */
	static Message last(AppDriver d, String listId)
	{
		ListView list = (ListView)d.view(listId);
		return list.getCount() == 0 ? null : (Message)list.getAdapter().getItem(list.getCount() - 1);
	}

	/** Taps a view of a bubble (as {@link #lastBubble} gives it). */
	static void tap(AppDriver d, View bubble, int id)
	{
		bubble.findViewById(id).performClick();
		d.settle(100);
	}

	/** The phone has a camera, and its decoder finds any video 3 s long (what Robolectric has no device for). */
	static void camera()
	{
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** The file the short-video recorder records into. */
	static File recording()
	{
		return new File(new File(SendImageHelper.getSendPicSavedDir(RuntimeEnvironment.getApplication())).getParentFile(), "shortvideo/recording.mp4");
	}

	/** In the recorder a chat's "+" panel opened: records for {@code ms} while the camera writes {@code video}. */
	static void record(AppDriver d, long ms, byte[] video) throws IOException
	{
		assertTrue(d.current() instanceof ShortVideoRecordActivity);
		d.click("chatting_shortvideo_record_recordBtn");
		Files.write(recording().toPath(), video);
		d.settle(ms);
		d.click("chatting_shortvideo_record_recordBtn");
	}

	/** The next DATA of {@code typeu} that reaches {@code peer}, while the app runs (its uploads and sends go on meanwhile). */
	static String awaitData(AppDriver d, ImPeer peer, int typeu)
	{
		String[] got = new String[1];
		assertTrue("nothing reached " + peer.uid, d.waitFor(() -> (got[0] = peer.awaitData(typeu, 20)) != null, 15000));
		return got[0];
	}
}
