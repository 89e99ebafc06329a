package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoPublicNewsActivity;

import org.junit.Test;

/** Publishing from the home tab's "+" menu (MoPublicNewsActivity): text, tags, place, media, the rules it keeps. */
public class PublishTest extends AppTestBase
{
	private static final String TAGS = "mo_publish_news_tag_recycleview";

	@Test
	public void theTagsLeftAfterADeletionArePublishedWithTheText() throws Exception
	{
		openPublish("100002");
		addTag(0, "交友");
		addTag(1, "爬山");
		d.item(TAGS, 1, "mo_item_publish_tag_delete_ry");
		JsonObject feed = publish("周末去哪儿");
		assertEquals("交友", tagName(feed.get("tag_id").getAsString()));
	}

	private void openPublish(String uid)
	{
		d.launchLoggedIn(uid, "123456");
		d.click("widget_title_right_generalBtn");
		d.item("recyclerView", 2);
		assertTrue(d.describe(), d.current() instanceof MoPublicNewsActivity);
	}

	/** Taps the "new tag" placeholder (row {@code row}) and saves {@code name}: a preset button when there is one, else typed. */
	private void addTag(int row, String name)
	{
		d.item(TAGS, row, "mo_item_publish_ly");
		if("交友".equals(name))
			d.dialogView("jiaoyou_btn").performClick();
		else
			((EditText)d.dialogView("user_info_update_user_nicknameView")).setText(name);
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	/** Types {@code text}, taps 发布, waits for the screen to close and returns the new feed's detail from the server. */
	private JsonObject publish(String text) throws Exception
	{
		d.type("mo_publish_news_edit", text);
		d.click("widget_title_right_textview");
		assertTrue(d.describe(), d.waitFor(() -> !(d.current() instanceof MoPublicNewsActivity), 5000));
		for(JsonElement f : ImPeer.moyu("100002", "123456", "user/feeds").getAsJsonArray())
			if(text.equals(f.getAsJsonObject().get("content").getAsString()))
				return ImPeer.moyu("100002", "123456", "feeds/detail?feed_id=" + f.getAsJsonObject().get("feed_id").getAsString()).getAsJsonObject();
		throw new AssertionError("no feed " + text);
	}

	private static String tagName(String id) throws Exception
	{
		for(JsonElement t : ImPeer.moyu("100002", "123456", "tag/hotList").getAsJsonArray())
			if(id.equals(t.getAsJsonObject().get("id").getAsString()))
				return t.getAsJsonObject().get("name").getAsString();
		return null;
	}
}
