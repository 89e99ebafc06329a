package com.renvovan.rainbowchat;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/** The chat of 小明 (the app's user) with his friend 小红 (played by an {@link ImPeer}), reached as a user does. */
public abstract class FriendChatTestBase extends AppTestBase
{
	protected ImPeer xiaohong;

	/** A phone without chat history (the app's database outlives a test here). */
	@org.junit.Before
	public void freshPhone() throws ReflectiveOperationException
	{
		// a new process: FileProvider forgets the storage roots of the last test's phone
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>)roots.get(null)).clear();
		com.renvovan.rainbowchat.sqlite.DBHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
				.getWritableDatabase().delete("chat_history", null, null);
	}

	@After
	public void peerLogout() throws IOException
	{
		if(xiaohong != null)
			xiaohong.logout();
	}

	/** 小红 is online; 小明 starts the app (auto-login) → discovery tab → friends → 小红: the chat with her. */
	protected void openChat() throws IOException
	{
		xiaohong = ImPeer.login("100002", "123456");
		d.launchLoggedIn("100001", "123456");
		d.tab(2);
		d.item("mo_mine_recycle_view", 0);
		RecyclerView friends = (RecyclerView)d.view("sns_friends_list_listView");
		int row = 0;
		while(!hasText(friends.findViewHolderForAdapterPosition(row).itemView, "小红"))
			row++;
		d.item("sns_friends_list_listView", row);
		assertTrue(d.waitForScreen(FriendChattingActivity.class, 5000));
	}

	/** The next friend chat message (typeu 3) 小红 received from 小明, while the app runs on; null if none came in time. */
	protected String received(long timeoutMs)
	{
		return received(3, timeoutMs);
	}

	/** The next packet of {@code typeu} 小红 received, while the app runs on; null if none came in time. */
	protected String received(int typeu, long timeoutMs)
	{
		String[] got = new String[1];
		d.waitFor(() -> (got[0] = xiaohong.awaitData(typeu, 20)) != null, timeoutMs);
		return got[0];
	}

	/** 小红 sends a friend chat message of type {@code msgType} (text or the JSON / file name of the others). */
	protected void peerSends(int msgType, String m) throws IOException
	{
		xiaohong.send(3, "100001", new com.google.gson.Gson().toJson(
				com.renvovan.rainbowchat.im.dto.MsgBody4Friend.constructFriendChatMsgBody("100002", "100001", m, msgType)));
	}

	/** The bubbles of the chat in front (its list's data), oldest first. */
	@SuppressWarnings("unchecked")
	protected List<Message> bubbles()
	{
		return ((com.selsatec.android.widget.AListAdapter2<Message>)((ListView)d.view("chatting_list_view_listView")).getAdapter()).getListData();
	}

	protected boolean waitForBubbles(int count)
	{
		return d.waitFor(() -> bubbles().size() >= count, 10000);
	}

	/** Opens the "+" panel and taps its entry {@code n} (0 photo, 1 camera, 2 file, 3 short video, 4 card, 5 location, 6 report). */
	protected void plus(int n)
	{
		d.click("chatting_list_view_plusBtn");
		d.item("chatting_more_functions_gridview", n);
	}

	protected static Dialog dialog()
	{
		return ShadowDialog.getLatestDialog();
	}

	protected static String dialogText()
	{
		StringBuilder sb = new StringBuilder();
		texts(dialog().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	protected static boolean hasText(View v, String text)
	{
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString().contains(text);
	}

	private static void texts(View v, StringBuilder sb)
	{
		if(v instanceof TextView)
			sb.append(((TextView)v).getText()).append('\n');
		for(int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++)
			texts(((ViewGroup)v).getChildAt(i), sb);
	}

	/** The first column of the rows of a query of the app's SQLite database. */
	protected static List<String> sqlite(String sql, String... args)
	{
		List<String> rows = new java.util.ArrayList<>();
		try(android.database.Cursor c = com.renvovan.rainbowchat.sqlite.DBHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
				.getReadableDatabase().rawQuery(sql, args))
		{
			while(c.moveToNext())
				rows.add(c.getString(0));
		}
		return rows;
	}

	/** A finger on {@code v}: down or up (y &lt; 0 = above it). */
	protected static void touch(View v, int action)
	{
		android.view.MotionEvent e = android.view.MotionEvent.obtain(0, 0, action, 10, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A file on the phone's storage with {@code size} random bytes. */
	protected static File phoneFile(String name, int size) throws IOException
	{
		byte[] b = new byte[size];
		new Random(size).nextBytes(b);
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(f.toPath(), b);
		return f;
	}

	/** A JPEG photo as a camera or the gallery gives it. */
	protected static File photo(String name) throws IOException
	{
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(8, 8, 20, 20);
		File f = new File(Environment.getExternalStorageDirectory(), name);
		javax.imageio.ImageIO.write(img, "jpg", f);
		return f;
	}
}
