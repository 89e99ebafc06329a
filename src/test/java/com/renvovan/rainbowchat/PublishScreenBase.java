package com.renvovan.rainbowchat;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoPublicNewsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** What the publishing tests share: reaching the publish screen as a user, publishing, the feeds the server then has. */
public abstract class PublishScreenBase extends AppTestBase
{
	/** Logs in as {@code uid} (auto-login), then the home tab's "+" menu → 发布. */
	protected void openPublish(String uid)
	{
		d.launchLoggedIn(uid, "123456");
		d.click("widget_title_right_generalBtn");
		d.item("recyclerView", 2);
		assertTrue(d.describe(), d.current() instanceof MoPublicNewsActivity);
	}

	/** Taps 发布 and waits for the screen to close; returns the detail of 100002's feed with text {@code content}. */
	protected JsonObject published(String content) throws Exception
	{
		d.click("widget_title_right_textview");
		assertTrue(d.describe(), d.waitFor(() -> !(d.current() instanceof MoPublicNewsActivity), 5000));
		JsonObject feed = feedOf("100002", content);
		if(feed == null)
			throw new AssertionError("no feed " + content);
		return ImPeer.moyu("100002", "123456", "feeds/detail?feed_id=" + feed.get("feed_id").getAsString()).getAsJsonObject();
	}

	/** The circle entry of {@code uid}'s feed with text {@code content}, or null. */
	protected static JsonObject feedOf(String uid, String content) throws Exception
	{
		for(JsonElement f : ImPeer.moyu(uid, "123456", "user/feeds?size=100").getAsJsonArray())
			if(content.equals(f.getAsJsonObject().get("content").getAsString()))
				return f.getAsJsonObject();
		return null;
	}

	/** Waits until the uploads of the picked media are done (the app's toast). */
	protected void awaitUploads()
	{
		assertTrue(d.describe(), d.waitFor(() -> "加载完成".equals(AppDriver.latestToast()), 10000));
	}

	/** The bytes the server keeps at the feed's file {@code i}. */
	protected static byte[] fileOf(JsonObject feed, int i) throws IOException
	{
		JsonArray files = feed.getAsJsonArray("file");
		try(InputStream in = new URL(files.get(i).getAsString()).openStream())
		{
			return in.readAllBytes();
		}
	}

	/** {@code n} small pictures as a phone's gallery would have them. */
	protected static File[] pictures(int n) throws IOException
	{
		File dir = Files.createTempDirectory("gallery").toFile();
		File[] files = new File[n];
		for(int i = 0; i < n; i++)
		{
			files[i] = new File(dir, "IMG_" + i + ".png");
			Bitmap bitmap = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xFF000000 | (i * 0x151515));
			try(FileOutputStream out = new FileOutputStream(files[i]))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return files;
	}

	/** The shown view (under {@code root}) whose text is {@code text}. */
	protected static View byText(View root, String text)
	{
		List<View> found = new ArrayList<>();
		collect(root, v -> v instanceof TextView && text.contentEquals(((TextView)v).getText()), found);
		if(found.isEmpty())
			throw new IllegalArgumentException("no " + text);
		return found.get(0);
	}

	protected static void collect(View v, java.util.function.Predicate<View> which, List<View> found)
	{
		if(v.getVisibility() != View.VISIBLE)
			return;
		if(which.test(v))
			found.add(v);
		for(int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++)
			collect(((ViewGroup)v).getChildAt(i), which, found);
	}
}
