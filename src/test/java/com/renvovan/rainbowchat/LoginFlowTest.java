package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renvovan.rainbowchat.logic.launch.AppStart;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.logic.more.MoreActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_common.MoTipActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.MoRecommendActivity;
import com.renvovan.rainbowchat.logic.register.ForgetPassWordActivity;
import com.renvovan.rainbowchat.logic.register.RegisterActivity;
import com.renvovan.rainbowchat.network.http.Constant;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Launch, login form, sign-up rules, password reset, the register tip, logout and exit to login. */
public class LoginFlowTest extends AccountTestBase
{
	private static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	private void submitLogin(String name, String password)
	{
		d.type("login_form_uidEdit", name);
		d.type("login_form_passwordEdit", password);
		d.click("login_form_submigBtn");
	}

	/** A saved login whose password is wrong now: the login form opens, filled with it, and says why. */
	@Test
	public void aSavedWrongPasswordOpensTheLoginFormFilledWithIt()
	{
		app().getSharedPreferences(AppStart.SHAREDPREFERENCES_NAME, 0).edit().putBoolean("isFirstIn", false).commit();
		PreferencesToolkits.saveDefaultLoginName(app(), new LoginInfoToSave("100003", "no-longer-valid"));
		d.launch(AppStart.class);
		assertTrue(d.describe(), d.waitForScreen(LoginActivity.class, 10000));
		assertEquals("账号或密码不正确，请检查后重新输入。", dialogMessage());
		assertEquals("100003", text("login_form_uidEdit"));
		assertEquals("no-longer-valid", text("login_form_passwordEdit"));
	}

	/** The name is trimmed and lower-cased; the login saves token, uid, the profile and the login, and opens the portal. */
	@Test
	public void aTrimmedLowerCasedMailLogsInAndTheSessionIsSaved() throws Exception
	{
		String mail = "mixed" + System.nanoTime() + "@example.com";
		String uid = ImPeer.rest("submitRegisterToServer", "nickname", "大小写", "user_mail", mail, "user_psw", "pw5678", "user_sex", "0");
		toLoginForm();
		submitLogin("  " + mail.toUpperCase() + " ", "pw5678");
		assertTrue(d.describe(), d.waitForScreen(MoRecommendActivity.class, 15000));
		assertEquals(uid, PreferencesToolkits.getUserId(app()));
		assertTrue(PreferencesToolkits.getToken(app()).length() > 0);
		assertEquals(mail, PreferencesToolkits.getDefaultLoginName(app()).getLoginName());
		assertTrue(d.waitFor(() -> "大小写".equals(pref("USER_INFO_USER_NICKNAME")), 5000));
		assertEquals(mail, pref("USER_INFO_EMAIL"));
		assertEquals("0", pref("USER_INFO_USER_SEX"));
	}

	/** A name of spaces only is refused on the form. */
	@Test
	public void aBlankNameIsRefusedOnTheForm()
	{
		toLoginForm();
		submitLogin("   ", "123456");
		assertEquals("请输入账号", String.valueOf(((EditText)d.view("login_form_uidEdit")).getError()));
		d.settle(500);
		assertTrue(d.current() instanceof LoginActivity);
		assertFalse(dialogShown());
	}

	/** A mail already registered (any case) is refused by the server and the form says so. */
	@Test
	public void aMailAlreadyRegisteredIsRefused()
	{
		toLoginForm();
		d.click("login_form_registerBtn");
		submitSignUp(d, "重名", "XiaoMing@example.com", "pw1234");
		assertEquals("该邮箱已被注册，请换一个邮箱", dialogMessage());
		assertTrue(d.current() instanceof RegisterActivity);
	}

	/** Forgot password: the phone's code sets a new password, which then logs in. */
	@Test
	public void theForgotPasswordFormSetsANewPasswordWithThePhonesCode() throws Exception
	{
		fillResetForm("13800000003", "0003", "newpw789");
		try
		{
			d.click("moyu_forget_submit_btn");
			assertTrue(d.describe(), d.waitFor(() -> text("mo_tips1").contains("密码已经重置成功"), 10000));
			assertEquals("100003", pref("USER_INFO_USER_ID"));
			assertTrue(ImPeer.rest("submitLoginToServer", "loginName", "100003", "loginPsw", "newpw789").contains("\"user_uid\""));
			// "reset OK" for 5 s, then back to the login form
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			assertTrue(d.waitForScreen(LoginActivity.class, 3000));
		}
		finally
		{
			ImPeer.rest("submitUserPasswordModifiyToServer", "oldPsw", "newpw789", "newPsw", "123456", "uid", "100003");
		}
	}

	/** The new password is set trimmed, as the login form sends it. */
	@Test
	public void aNewPasswordWithATrailingSpaceIsSetTrimmed() throws Exception
	{
		fillResetForm("13800000003", "0003", "newpw789 ");
		try
		{
			d.click("moyu_forget_submit_btn");
			assertTrue(d.describe(), d.waitFor(() -> text("mo_tips1").contains("密码已经重置成功"), 10000));
			assertTrue(ImPeer.rest("submitLoginToServer", "loginName", "100003", "loginPsw", "newpw789").contains("\"user_uid\""));
		}
		finally
		{
			ImPeer.rest("submitUserPasswordModifiyToServer", "oldPsw", "newpw789", "newPsw", "123456", "uid", "100003");
		}
	}

	/** A wrong code is refused by the server, the password stays. */
	@Test
	public void aWrongCodeKeepsThePassword() throws Exception
	{
		fillResetForm("13800000002", "9999", "other789");
		d.click("moyu_forget_submit_btn");
		assertTrue(d.waitFor(() -> "获取验证码失败:验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(d.current() instanceof ForgetPassWordActivity);
		assertTrue(ImPeer.rest("submitLoginToServer", "loginName", "100002", "loginPsw", "123456").contains("\"user_uid\""));
	}

	/** Login form, "forgot password", the form filled in after asking for the phone's code. */
	private void fillResetForm(String phone, String code, String password)
	{
		toLoginForm();
		d.click("login_form_forgotPswBtn");
		assertTrue(d.current() instanceof ForgetPassWordActivity);
		d.type("mo_register_phone_edit", phone);
		d.click("mo_register_send_checkvalue");
		d.type("mo_register_check_value_edit", code);
		d.type("mo_register_password_edit", password);
		d.type("mo_register_password_again_edit", password);
	}

	/** The register tip (as the phone sign-up opens it) shows the new account and logs it in. */
	@Test
	public void theRegisterTipShowsTheAccountAndLogsItIn() throws Exception
	{
		String uid = newAccount("新朋友", "tip123");
		toLoginForm();
		d.current().startActivity(new Intent(d.current(), MoTipActivity.class).putExtra("TYPE", Constant.TIP_INFO_REGISTER_SUCCESS)
				.putExtra("NICK_NAME", "新朋友").putExtra("ID", uid).putExtra("PASSWORD", "tip123"));
		assertTrue(d.waitForScreen(MoTipActivity.class, 3000));
		assertTrue(text("mo_tips2"), text("mo_tips2").contains(uid));
		d.click("mo_tip_button");
		assertTrue(d.describe(), d.waitForScreen(MoRecommendActivity.class, 15000));
		assertEquals(uid, PreferencesToolkits.getUserId(app()));
	}

	/** A tap on login before the countdown ends logs in once; the countdown then logs in no more. */
	@Test
	public void aTapOnTheRegisterTipLogsInOnce() throws Exception
	{
		String uid = newAccount("点一次", "tip456");
		toLoginForm();
		d.current().startActivity(new Intent(d.current(), MoTipActivity.class).putExtra("TYPE", Constant.TIP_INFO_REGISTER_SUCCESS)
				.putExtra("NICK_NAME", "点一次").putExtra("ID", uid).putExtra("PASSWORD", "tip456"));
		assertTrue(d.waitForScreen(MoTipActivity.class, 3000));
		d.click("mo_tip_button");
		assertTrue(d.describe(), d.waitForScreen(MoRecommendActivity.class, 15000));
		String token = PreferencesToolkits.getToken(app());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		d.settle(3000);
		assertEquals(token, PreferencesToolkits.getToken(app()));
	}

	/** The login form's back key asks, then logs out of the IM server and ends the process. */
	@Test
	public void theLoginFormsBackKeyClosesTheApp()
	{
		toLoginForm();
		d.back();
		assertEquals(str(R.string.login_form_exit_app_tip), dialogMessage());
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		// the IM logout is answered, then the process ends (which closes every screen on a phone)
		assertTrue(d.waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 10000));
	}

	/** Settings, "exit to login": the login form comes back filled with the last login, auto-login off. */
	@Test
	public void exitToLoginShowsTheFormFilledWithTheLastLogin() throws Exception
	{
		String uid = newAccount("换号", "swap123");
		d.launchLoggedIn(uid, "swap123");
		String token = PreferencesToolkits.getToken(app());
		assertEquals(1000, moyuCode(uid, token));
		d.tab(3);
		d.item("mo_mine_recycle_view", 5);
		assertTrue(d.current() instanceof MoreActivity);
		d.click("main_more_settings_exitSystemBtn");
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(d.describe(), d.waitForScreen(LoginActivity.class, 10000));
		assertEquals(uid, text("login_form_uidEdit"));
		assertEquals("swap123", text("login_form_passwordEdit"));
		assertFalse(PreferencesToolkits.getDefaultLoginName(app()).isAutoLogin());
		assertNull(MyApplication.getInstance2().getIMClientManager().getLocalUserInfo());
		// the logout reached the server: the session's token no longer works
		assertTrue(d.waitFor(() -> moyuCode(uid, token) == 1002, 5000));
	}

	private static int moyuCode(String uid, String token)
	{
		try
		{
			String answer = moyuGet("user/profile?user_uid=" + uid, uid, token);
			return Integer.parseInt(answer.replaceAll("(?s)^\\{\"code\":(\\d+).*", "$1"));
		}
		catch(Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
