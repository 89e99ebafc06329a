package com.renvovan.rainbowchat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.launch.AppStart;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** Account, profile and settings tests: fresh users over REST, the login form, texts and dialogs on screen. */
public abstract class AccountTestBase extends AppTestBase
{
	private static final AtomicInteger SEQ = new AtomicInteger();

	/** A new account (sign-up over REST, as another phone would); returns its uid. */
	protected static String newAccount(String nickname, String password) throws Exception
	{
		String mail = "acct" + System.nanoTime() + "_" + SEQ.incrementAndGet() + "@example.com";
		return ImPeer.rest("submitRegisterToServer", "nickname", nickname, "user_mail", mail, "user_psw", password, "user_sex", "1");
	}

	/** The launcher on a phone where the guide was seen and nobody is logged in: the login form. */
	protected void toLoginForm()
	{
		RuntimeEnvironment.getApplication().getSharedPreferences(AppStart.SHAREDPREFERENCES_NAME, 0).edit().putBoolean("isFirstIn", false).commit();
		d.launch(AppStart.class);
		assertTrue(d.describe(), d.waitForScreen(LoginActivity.class, 10000));
	}

	/** A picture on the phone (what the gallery or camera hands over): a small JPEG. */
	protected static File photo(String name, int rgb) throws Exception
	{
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for(int x = 0; x < 64; x++)
			for(int y = 0; y < 48; y++)
				img.setRGB(x, y, x < 32 ? rgb : 0xffffff);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		javax.imageio.ImageIO.write(img, "jpg", f);
		return f;
	}

	/** The sign-up form (RegisterActivity) filled in, terms accepted, submitted. */
	static void submitSignUp(AppDriver d, String nickname, String mail, String password)
	{
		d.type("resigter_form_nicknameEdit", nickname);
		d.type("register_form_emailEdit", mail);
		d.type("register_form_passwordEdit", password);
		d.type("register_form_conformPswEdit", password);
		((android.widget.CheckBox)d.view("register_form_agreeLisenseCb")).setChecked(true);
		d.click("register_form_submitBtn");
	}

	protected String text(String id)
	{
		return ((TextView)d.view(id)).getText().toString();
	}

	/** Waits for a dialog with a message (not a progress box), returns that message. */
	protected String dialogMessage()
	{
		assertTrue(d.describe(), d.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog), 10000));
		CharSequence m = shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).getMessage();
		return m == null ? null : m.toString();
	}

	protected static boolean dialogShown()
	{
		Dialog dl = ShadowDialog.getLatestDialog();
		return dl != null && dl.isShowing();
	}

	protected static String str(int resId)
	{
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	protected static String pref(String key)
	{
		return com.renvovan.rainbowchat.utils.PreferencesToolkits.getUserInfo(RuntimeEnvironment.getApplication(), key);
	}

	/** GET of the JSON API as user {@code uid} with {@code token}; returns the answer's text. */
	protected static String moyuGet(String pathAndQuery, String uid, String token) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection)new URL("http://" + System.getProperty("HTTP_SERVER_ROOT_URL") + "/api/" + pathAndQuery).openConnection();
		c.setRequestProperty("Authorization", token);
		c.setRequestProperty("useruid", uid);
		try(InputStream in = c.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
