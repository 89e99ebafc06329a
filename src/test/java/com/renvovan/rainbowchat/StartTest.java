/*
 * Walks the app from its launcher: toLoginForm pages through the first-run guide to the login
 * form. One test registers a new account, logs in and checks the new UID, the lowercased mail, the
 * IM client's local user, the IM connection and the activity behind each tab. The other test
 * enters a wrong password and checks the failure dialog.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.launch.AppStart;
import com.renvovan.rainbowchat.logic.launch.HelpActivity;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_discovery.MoDiscoveryActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_mine.MoMineActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.MoRecommendActivity;
import com.renvovan.rainbowchat.logic.register.RegisterActivity;
import com.renvovan.rainbowchat.logic.register.RegisterSuccessActivity;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start: launcher, first-run guide, register, log in (REST + IM), the portal with its four tabs. */
public class StartTest extends AppTestBase
{
	/** From the launcher through the first-run guide to the login form. */
	private void toLoginForm()
	{
		d.launch(AppStart.class);
		assertTrue(d.waitForScreen(HelpActivity.class, 5000));
		// The guide is paged to index 2 before its go button is tapped.
		d.page("help_activity_viewPager", 2);
		d.click("help_activity_goBtn");
		assertTrue(d.current() instanceof LoginActivity);
	}

	@Test
	public void registerThenLogInReachesThePortalWithItsFourTabs()
	{
		toLoginForm();
		d.click("login_form_registerBtn");
		assertTrue(d.current() instanceof RegisterActivity);
		// The mail is given in mixed case; the success screen is expected to show it lowercased.
		AccountTestBase.submitSignUp(d, "测试员", "Tester@Example.com", "pw1234");
		assertTrue(d.waitForScreen(RegisterSuccessActivity.class, 10000));
		String uid = ((TextView)d.view("register_sucess_uid_text")).getText().toString();
		// A new UID is expected to be exactly six digits.
		assertTrue(uid, uid.matches("\\d{6}"));
		assertEquals("tester@example.com", ((TextView)d.view("register_sucess_email_text")).getText().toString());

		d.click("register_success_go_btn");
		assertTrue(d.current() instanceof LoginActivity);
		// The login form comes back already filled with the new UID.
		assertEquals(uid, ((TextView)d.view("login_form_uidEdit")).getText().toString());
		d.click("login_form_submigBtn");
		// Up to 15 s, since logging in covers both the REST call and the IM connection.
		assertTrue(d.waitForScreen(MoRecommendActivity.class, 15000));

		// The IM client manager's local user must be the account just registered.
		assertEquals(uid, MyApplication.getInstance2().getIMClientManager().getLocalUserInfo().getUser_uid());
		assertTrue(ClientCoreSDK.getInstance().isConnectedToServer());
		// d.tab(i) returns the activity behind tab i; tab 0 is the recommend screen reached above.
		assertTrue(d.tab(1) instanceof AlarmsActivity);
		assertTrue(d.tab(2) instanceof MoDiscoveryActivity);
		assertTrue(d.tab(3) instanceof MoMineActivity);
		// The mine tab shows the nickname given at sign-up.
		assertEquals("测试员", ((TextView)d.view("mo_mine_title_bar_nickname")).getText().toString());
	}

	@Test
	public void aWrongPasswordKeepsTheLoginFormAndSaysSo()
	{
		toLoginForm();
		d.type("login_form_uidEdit", "100001");
		d.type("login_form_passwordEdit", "not-the-password");
		d.click("login_form_submigBtn");
		// the login's progress box (a ProgressDialog) shows first; the answer's dialog follows
		assertTrue(d.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog), 10000));
		// The dialog that follows the progress box is expected to be an AlertDialog; its shadow
		// exposes the title and message.
		ShadowAlertDialog dialog = shadowOf((AlertDialog)ShadowDialog.getLatestDialog());
		assertEquals("登录失败", dialog.getTitle().toString());
		assertEquals("账号或密码不正确，请检查后重新输入。", dialog.getMessage().toString());
		// A failed login leaves the login form current.
		assertTrue(d.current() instanceof LoginActivity);
	}
}
