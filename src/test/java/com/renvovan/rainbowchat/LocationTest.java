/*
 * Robolectric tests of locations in a friend chat, driven through helpers inherited from
 * FriendChatMediaBase (d, peer, openChat, friendSends, received, lastBubble). One test puts a GPS
 * fix on the shadow LocationManager, sends it from the location screen and checks the coordinates
 * the friend gets and the sender's bubble text. Another test takes a location the friend sends,
 * opens it on the map screen and follows the navigation menu to the intent it starts. The last
 * test uploads a preview image as the friend and waits for that image in the received bubble.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.GetLocationActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.ViewLocationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/**
 * Locations in the friend chat. The test gives the device position (GPS);
 * the map SDK's own servers (address, nearby places, map tiles) are not here.
 */
public class LocationTest extends FriendChatMediaBase
{
	/**
	 * Name, address, then longitude before latitude and no preview file: the navigation test
	 * expects dlat=31.2304 and dlon=121.4737 from these values.
	 */
	private static final LocationMeta PEOPLES_SQUARE = new LocationMeta("人民广场", "上海市黄浦区人民大道", 121.4737, 31.2304, null);

	@Test
	public void theDevicePositionIsSentAsALocation() throws Exception
	{
		LocationManager lm = (LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5431);
		here.setLongitude(114.0579);
		here.setTime(System.currentTimeMillis());
		// The provider and its last known fix are set before the chat opens, so the location
		// screen opened from it can already read them.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		openChat();
		plus(5);
		assertTrue(d.waitForScreen(GetLocationActivity.class, 3000));
		d.click("widget_title_right_generalBtn");

		// The friend's typeu 8 content is parsed back as a LocationMeta; a 1e-9 tolerance allows
		// for the doubles' round trip through JSON.
		LocationMeta sent = LocationMeta.fromJSON(received(8));
		assertEquals(22.5431, sent.getLatitude(), 1e-9);
		assertEquals(114.0579, sent.getLongitude(), 1e-9);
		assertTrue(d.waitForScreen(FriendChattingActivity.class, 3000));
		// The bubble shows longitude first, then latitude, so 114.0579 comes before 22.5431.
		assertEquals("经度:114.0579 纬度:22.5431", ((TextView)lastBubble(8, true, "114.0579").findViewById(R.id.ev_chatcontent_desc_forLocation)).getText().toString());
	}

	@Test
	public void aReceivedLocationOpensOnTheMapWithANavigationMenu() throws Exception
	{
		openChat();
		friendSends(8, PEOPLES_SQUARE);
		tapLastBubble(8, false, "人民大道");
		assertTrue(d.waitForScreen(ViewLocationActivity.class, 3000));
		assertEquals("人民广场", ((TextView)d.view("chatting_view_location_activity_tv_title")).getText().toString());
		assertEquals("上海市黄浦区人民大道", ((TextView)d.view("chatting_view_location_activity_tv_message")).getText().toString());

		d.click("chatting_view_location_activity_ivNavigationTo");
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.chatting_location_goto_3rdnavi_dialog_btn_pick_gaode).performClick();
		d.settle(100);
		assertEquals("com.autonavi.minimap", d.leftFor.getPackage());
		// The place name sits URL-encoded in the intent data, so it is compared in its Uri.encode
		// form.
		assertTrue(d.leftFor.getDataString(), d.leftFor.getDataString().contains("&dlat=31.2304&dlon=121.4737&dname=" + android.net.Uri.encode("人民广场")));
	}

	@Test
	public void aReceivedLocationShowsItsPreviewImageFromTheServer() throws Exception
	{
		// A 64×32 PNG is uploaded before the chat opens, so a shown width of 64 can only come from
		// this server image.
		Bitmap preview = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		preview.compress(Bitmap.CompressFormat.PNG, 100, png);
		peer.upload("LocationPreviewUuserploader", "square_preview.png", png.toByteArray());
		openChat();
		friendSends(8, new LocationMeta("人民广场", "", 121.4737, 31.2304, "square_preview.png"));

		ImageView shown = (ImageView)lastBubble(8, false, "square_preview.png").findViewById(R.id.ev_chatcontent_previewimg_forLocation);
		assertTrue(d.waitFor(() -> width(shown.getDrawable()) == 64, 5000));
	}

	private static int width(Drawable dr)
	{
		// A null or non-bitmap drawable gives -1, so the wait keeps polling until the real bitmap
		// is set.
		return dr instanceof BitmapDrawable ? ((BitmapDrawable)dr).getBitmap().getWidth() : -1;
	}
}
