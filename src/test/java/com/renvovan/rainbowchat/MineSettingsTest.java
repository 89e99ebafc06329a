/*
 * Tests the "mine" tab and the screens it opens, driving the app through `d` against the test
 * server. toMine logs in and waits until the server's nickname has reached the preferences before
 * switching tabs, so the header shows the server profile; toSettings builds on it for the fixed
 * account. Tests that upload or change data make a fresh account with newAccount. Results are
 * checked on screen, in preferences, at the server and through Robolectric shadows for toasts,
 * dialogs, popup windows, the web view and the clipboard.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.more.CommonWebActivity2;
import com.renvovan.rainbowchat.logic.more.MoreActivity;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_mine.MoCertificationActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_mine.MoHelpActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_mine.MoHelpDetailActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_mine.MoQrCodeActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_discovery.mo_quanzi.MoQuanziActivity;
import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;
import com.renvovan.rainbowchat.logic.profile.voice.PVoiceViewActivity;
import com.renvovan.rainbowchat.logic.register.RegisterActivity;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The "mine" tab and what it opens: QR code, rows, settings, terms and privacy, version check, certification, help. */
public class MineSettingsTest extends AccountTestBase
{
	/** Logged in, on the "mine" tab once the profile from the server is saved. */
	private void toMine(String uid, String password, String nickname)
	{
		// Tab 3 is used only after the nickname preference matches, because the header reads the
		// profile saved from the server.
		d.launchLoggedIn(uid, password);
		assertTrue(d.waitFor(() -> nickname.equals(pref("USER_INFO_USER_NICKNAME")), 5000));
		d.tab(3);
	}

	private void toSettings()
	{
		toMine("100001", "123456", "小明");
		// Row 5 of the mine list is settings, the last entry of the screens array in
		// eachRowOpensItsScreen.
		d.item("mo_mine_recycle_view", 5);
		assertTrue(d.current() instanceof MoreActivity);
	}

	private void open(Class<? extends Activity> expected)
	{
		// Polls up to 3 s for the expected screen; describe() gives the failure message.
		assertTrue(d.describe(), d.waitForScreen(expected, 3000));
	}

	/** The header shows nickname and ID; the QR icon shows a code of uid and nickname; the arrow opens the profile. */
	@Test
	public void theHeaderShowsTheUserOpensTheQrCodeAndTheProfile() throws Exception
	{
		toMine("100001", "123456", "小明");
		assertEquals("小明", text("mo_mine_title_bar_nickname"));
		// Checks only the suffix because the text before the ID can vary; the text itself is the
		// assertion message.
		assertTrue(text("mo_mine_title_bar_id"), text("mo_mine_title_bar_id").endsWith("ID: 100001"));
		d.click("mo_mine_title_bar_qr_img");
		open(MoQrCodeActivity.class);
		assertEquals("小明", text("mo_qrcode_nickname"));
		// The casts require the QR view to hold a BitmapDrawable.
		Bitmap qr = ((BitmapDrawable)((ImageView)d.view("qr_img")).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// Pixels go through ZXing as luminance, binarizer and QR reader; decode throws if no code
		// is found in the bitmap.
		String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		// The code must carry the uid, then the nickname, each after its ARRAY[n] marker.
		assertEquals("ARRAY[1]100001ARRAY[2]小明", content);
		d.back();
		d.click("mo_mine_title_bar_arrow");
		open(UserActivity.class);
	}

	/** Each row opens its screen: circle (with my uid, nickname, sex), album and voice (mine, to manage), certification, help, settings. */
	@Test
	public void eachRowOpensItsScreen() throws Exception
	{
		// A fresh account, so its own album and voice screens start empty.
		String uid = newAccount("行行", "rows123");
		toMine(uid, "rows123", "行行");
		// Array index equals the row position in the mine list.
		Class<?>[] screens = {MoQuanziActivity.class, PhotosViewActivity.class, PVoiceViewActivity.class,
				MoCertificationActivity.class, MoHelpActivity.class, MoreActivity.class};
		for(int row = 0; row < screens.length; row++)
		{
			d.item("mo_mine_recycle_view", row);
			assertTrue(row + ": " + d.describe(), screens[row].isInstance(d.current()));
			// Only the circle row is checked for the extras: uid, nickname and sex "1" of this
			// account.
			if(row == 0)
			{
				assertEquals(uid, d.current().getIntent().getStringExtra("USER_ID"));
				assertEquals("行行", d.current().getIntent().getStringExtra("NICK_NAME"));
				assertEquals("1", d.current().getIntent().getStringExtra("SEX"));
			}
			// finish() and a 100 ms settle bring the mine tab back before the next row is tapped.
			d.current().finish();
			d.settle(100);
		}
	}

	/** Settings shows the user, switches the message tone, "cancel account" only says so. */
	@Test
	public void settingsShowsTheUserAndSwitchesTheMessageTone()
	{
		toSettings();
		assertEquals("小明", text("main_more_settings_currentUserInfoView"));
		assertEquals("Chat ID: 100001", text("main_more_settings_kchatIdView"));
		// One tap is expected to leave the message-tone preference switched off.
		d.click("main_more_settings_recordLoginNameBtn");
		assertFalse(PreferencesToolkits.isAPPMsgToneOpen(RuntimeEnvironment.getApplication()));
		// The cancel-account button only shows a toast; the test then goes on normally.
		d.click("main_more_settings_exitSystemBtn1");
		assertEquals("已经申请注销账号，进入审核环节", ShadowToast.getTextOfLatestToast());
		d.click("main_more_settings_currentUserBtn");
		open(UserActivity.class);
	}

	/** Terms and privacy open in the in-app browser; the official site's address can be copied. */
	@Test
	public void termsPrivacyAndTheSiteFromSettings()
	{
		toSettings();
		d.click("main_more_settings_service_law_btn");
		open(CommonWebActivity2.class);
		// The optional _cn suffix lets the page of either language pass.
		assertTrue(loadedUrl(), loadedUrl().matches(".*/clause/agreement(_cn)?\\.html"));
		d.back();
		d.click("main_more_settings_yinsiBtn");
		open(CommonWebActivity2.class);
		assertTrue(loadedUrl(), loadedUrl().matches(".*/clause/privacy(_cn)?\\.html"));
		d.back();
		d.click("main_more_settings_web_Btn");
		// This popup button copies the site address, which the clipboard then holds as its first
		// item.
		popupButton("main_more_change_avatar_dialog_btn_take_photo");
		ClipboardManager cm = (ClipboardManager)RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.chatapp.example", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** The in-app browser (also behind the sign-up form's terms link) loads the page under its title; a "safe" page won't hand out its link. */
	@Test
	public void theInAppBrowserShowsThePageAndKeepsASafeLink() throws Exception
	{
		// Reaches the browser from the sign-up form instead of settings.
		toLoginForm();
		d.click("login_form_registerBtn");
		assertTrue(d.current() instanceof RegisterActivity);
		d.click("register_form_to_clause");
		open(CommonWebActivity2.class);
		assertTrue(loadedUrl(), loadedUrl().matches("http://.*/clause/agreement(_cn)?\\.html"));
		// Fetches the same URL to prove the server actually serves an HTML page there.
		try(java.io.InputStream in = new java.net.URL(loadedUrl()).openStream())
		{
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<html"));
		}
		d.click("widget_title_right_generalBtn");
		// For this page the copy item shows a hint dialog instead of copying the link.
		popupButton("common_web_activity_more_dialog_btn_pick_copy");
		assertEquals(str(R.string.common_web_activity_more_choice_safe_hint), dialogMessage());
		// Back closes the browser and must land on the sign-up form again.
		d.back();
		assertTrue(d.current() instanceof RegisterActivity);
	}

	/** The version check asks the server and says this version is the latest. */
	@Test
	public void theVersionCheckSaysThisIsTheLatest()
	{
		toSettings();
		d.click("main_more_settings_currentVersionBtn");
		// The version check asks the server, and the dialog must say this version is the latest.
		assertEquals("当前已是最新版本", dialogMessage());
	}

	/** Certification: no picture is refused; a picked picture is uploaded and submitted, then "under review". */
	@Test
	public void certificationUploadsThePictureAndShowsUnderReview() throws Exception
	{
		String uid = newAccount("认证者", "cert123");
		toMine(uid, "cert123", "认证者");
		d.item("mo_mine_recycle_view", 3);
		open(MoCertificationActivity.class);
		// Submitting before any picture is loaded must be refused with a toast.
		d.click("submit_certificate");
		assertEquals("请先载入认证图片！", ShadowToast.getTextOfLatestToast());

		// answerPicks queues the file the picker will return, so it must come before the tap that
		// opens the picker.
		d.answerPicks(photo("idcard.jpg", 0x3366cc));
		d.click("certificate_photo_upload_ly");
		// Chooses item 1 of the dialog the tap opened; the queued picture comes back from it.
		shadowOf((android.app.AlertDialog)ShadowDialog.getLatestDialog()).clickOnItem(1);
		// img_result turns visible once the picked picture is loaded on the screen.
		assertTrue(d.waitFor(() -> d.current() instanceof MoCertificationActivity && d.view("img_result").getVisibility() == View.VISIBLE, 5000));
		d.click("submit_certificate");
		// Up to 10 s, since the picture is uploaded before the submit returns.
		assertTrue(d.waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("认证中", pref("USER_INFO_STATUS"));
		assertEquals(View.VISIBLE, d.view("certificate_tip").getVisibility());
		// Asks the server with the app's saved token; is_auth "1" means the submission was
		// recorded.
		String profile = moyuGet("user/profile?user_uid=" + uid, uid, PreferencesToolkits.getToken(RuntimeEnvironment.getApplication()));
		assertTrue(profile, profile.contains("\"is_auth\":\"1\""));
	}

	/** Help lists the server's items; an item opens its page. */
	@Test
	public void helpListsItemsAndOpensOne()
	{
		toMine("100001", "123456", "小明");
		d.item("mo_mine_recycle_view", 4);
		open(MoHelpActivity.class);
		// Waits for the server's help items to reach the adapter, then settles so the recycler
		// lays out its children.
		assertTrue(d.waitFor(() -> ((android.support.v7.widget.RecyclerView)d.view("moyu_help_recycleview")).getAdapter().getItemCount() > 0, 5000));
		d.settle(200);
		// getChildAt(0) is the first laid-out row; it is item 0 here because the list has not
		// scrolled.
		String title = ((TextView)((android.support.v7.widget.RecyclerView)d.view("moyu_help_recycleview")).getChildAt(0)
				.findViewById(R.id.mo_item_common_selection_left_text)).getText().toString();
		d.item("moyu_help_recycleview", 0);
		open(MoHelpDetailActivity.class);
		assertTrue(d.waitFor(() -> title.equals(text("mo_help_detail_title")), 5000));
		// The detail page is loaded as data, not a URL, so its data must be non-empty.
		assertTrue(shadowOf((WebView)d.view("mo_help_detail_webview")).getLastLoadDataWithBaseURL().data.length() > 0);
	}

	private String loadedUrl()
	{
		// Reads the last URL the shadow web view was told to load.
		return shadowOf((WebView)d.view("common_web_view2_webview")).getLastLoadedUrl();
	}

	/** Taps a button of the popup menu shown last. */
	private void popupButton(String id)
	{
		// The latest popup window from the application shadow; the id is resolved by name in the
		// app's package.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		content.findViewById(content.getResources().getIdentifier(id, "id", content.getContext().getPackageName())).performClick();
		// Settles 100 ms so the click's effects are on screen before the caller checks them.
		d.settle(100);
	}
}
