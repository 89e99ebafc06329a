/*
 * Tests the user's own profile screen end to end. Each test creates a fresh account, opens the app
 * as that user, and reaches UserActivity. It then edits rows of the settings list through their
 * dialogs. After each save it waits for the stored preference to change, then checks the server's
 * copy through either the REST friend-info call or the JSON profile API with the stored token.
 * Refused input (a wrong old password, an empty nickname), the date, choice and free-text rows,
 * and an avatar picked from the gallery are each covered by a test.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.selsatec.android.ImageViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's own profile screen (UserActivity): base info, password, motto, the other fields, the avatar. */
public class UserProfileTest extends AccountTestBase
{
	/**
	 * Set by toProfile and read by serverUser, serverProfile and the avatar checks, so toProfile
	 * must run first in every test.
	 */
	private String uid;

	/** A new user, logged in, on the profile screen (mine tab, arrow). */
	private void toProfile(String nickname, String password) throws Exception
	{
		// The stored nickname is awaited before navigating, so the later steps act on the new
		// account's data and not on a previous login's.
		uid = newAccount(nickname, password);
		d.launchLoggedIn(uid, password);
		assertTrue(d.waitFor(() -> nickname.equals(pref("USER_INFO_USER_NICKNAME")), 5000));
		d.tab(3);
		d.click("mo_mine_title_bar_arrow");
		assertTrue(d.waitForScreen(UserActivity.class, 3000));
	}

	/** Opens the edit dialog of profile row {@code row}. */
	private void row(int row)
	{
		// The row positions used by the tests are 1 nickname, 2 sex, 3 birthday, 4 blood group, 5
		// profession, 6 net age, 7 hometown and 8 motto. A row that opens no dialog fails the
		// assertion at once.
		d.item("mo_personal_setting_rcy", row);
		assertTrue(dialogShown());
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T inDialog(int id)
	{
		// Searches only the most recently shown dialog. The cast is unchecked, so asking for the
		// wrong view type fails with a ClassCastException at the caller's cast, not here.
		return (T)ShadowDialog.getLatestDialog().findViewById(id);
	}

	private void save()
	{
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	private void awaitToast(String text)
	{
		// Only the most recent toast is compared, so if another toast replaces the expected one,
		// the wait fails after 10000 ms.
		assertTrue(d.describe(), d.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	/** The user as the server has it (REST). */
	private String serverUser() throws Exception
	{
		// The mail argument is empty and the lookup goes by uid; callers check the returned JSON
		// text by substring.
		return ImPeer.rest("submitGetFriendInfoToServer", "byMail", false, "mail", "", "uid", uid);
	}

	/** The user's profile as the JSON API has it. */
	private String serverProfile() throws Exception
	{
		// The token is read from the app's preferences, so this works only after login has stored
		// one for this uid.
		return moyuGet("user/profile?user_uid=" + uid, uid, PreferencesToolkits.getToken(RuntimeEnvironment.getApplication()));
	}

	private void changePassword(String old, String now)
	{
		// The repeat field gets the same value as the new one, so the dialog's own match check
		// cannot be what refuses a change.
		d.click("user_info_update_psw_btn");
		((EditText)inDialog(R.id.user_info_update_user_psw_old_psw)).setText(old);
		((EditText)inDialog(R.id.user_info_update_user_psw_new_psw)).setText(now);
		((EditText)inDialog(R.id.user_info_update_user_psw_repeat_new_psw)).setText(now);
		save();
	}

	/** Nickname, sex, motto and password go to the server; the rows and prefs follow. */
	@Test
	public void nicknameSexMottoAndPasswordAreSaved() throws Exception
	{
		toProfile("旧名字", "old123");
		row(1);
		((EditText)inDialog(R.id.user_info_update_user_nicknameView)).setText("新名字");
		save();
		awaitToast("修改成功");
		assertEquals("新名字", pref("USER_INFO_USER_NICKNAME"));
		row(2);
		((RadioButton)inDialog(R.id.user_info_update_gender_female)).setChecked(true);
		save();
		// Choosing female must store sex as "0". The server is read only after this pref has
		// changed, so both row saves have finished by then.
		assertTrue(d.waitFor(() -> "0".equals(pref("USER_INFO_USER_SEX")), 10000));
		String user = serverUser();
		assertTrue(user, user.contains("\"nickname\":\"新名字\"") && user.contains("\"user_sex\":\"0\""));

		row(8);
		((EditText)inDialog(R.id.user_info_update_user_motto)).setText("每天进步一点点");
		save();
		assertTrue(d.waitFor(() -> "每天进步一点点".equals(pref("USER_INFO_MOTTO")), 10000));
		assertTrue(serverProfile().contains("\"user_desc\":\"每天进步一点点\""));

		changePassword("old123", "new456");
		awaitToast("修改成功");
		// A login with the new password returning a user_uid proves the server, not only the
		// screen, took the change.
		assertTrue(ImPeer.rest("submitLoginToServer", "loginName", uid, "loginPsw", "new456").contains("\"user_uid\""));
	}

	/** A wrong old password is refused by the server and the screen says so. */
	@Test
	public void aWrongOldPasswordIsRefused() throws Exception
	{
		toProfile("记错了", "right123");
		changePassword("wrong999", "other456");
		awaitToast("原密码不正确");
		// After the refusal, the original password must still log in, so nothing was changed on
		// the server.
		assertTrue(ImPeer.rest("submitLoginToServer", "loginName", uid, "loginPsw", "right123").contains("\"user_uid\""));
	}

	/** An empty nickname is refused before anything is sent. */
	@Test
	public void anEmptyNicknameIsRefused() throws Exception
	{
		toProfile("留着", "keep123");
		row(1);
		((EditText)inDialog(R.id.user_info_update_user_nicknameView)).setText("");
		save();
		// The toast is read without waiting, which only passes if the refusal happens
		// synchronously when the positive button is pressed.
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		// The half-second pause gives any stray request time to land before the pref and server
		// are checked for the old nickname.
		d.settle(500);
		assertEquals("留着", pref("USER_INFO_USER_NICKNAME"));
		assertTrue(serverUser().contains("\"nickname\":\"留着\""));
	}

	/** Birthday, blood group, profession, net age and hometown go to the profile API. */
	@Test
	public void theOtherFieldsAreSavedToTheProfile() throws Exception
	{
		toProfile("档案", "file123");
		row(3);
		// clickText only taps TextViews that have a click listener, so blank calendar cells and
		// labels with the same text are skipped.
		clickText(inDialog(R.id.main_dp), "15");
		save();
		assertTrue(d.waitFor(() -> "2010-01-15".equals(pref("USER_INFO_BIRTHDAY")), 10000));
		row(4);
		((RadioButton)inDialog(R.id.user_info_update_blood_b)).setChecked(true);
		save();
		assertTrue(d.waitFor(() -> "B".equals(pref("USER_INFO_BLOOD_GROUP")), 10000));
		row(5);
		((EditText)inDialog(R.id.user_info_update_user_nicknameView)).setText("工程师");
		save();
		assertTrue(d.waitFor(() -> "工程师".equals(pref("USER_INFO_PROFESSION")), 10000));
		row(6);
		((EditText)inDialog(R.id.user_info_update_user_nicknameView)).setText("12");
		save();
		assertTrue(d.waitFor(() -> "12".equals(pref("USER_INFO_NET_AGE")), 10000));
		row(7);
		d.settle(300);
		((EditText)inDialog(R.id.user_info_update_user_nicknameView)).setText("朝阳路1号");
		save();
		assertTrue(d.waitFor(() -> "朝阳路1号".equals(pref("USER_INFO_HOMETOWN")), 10000));

		String p = serverProfile();
		for(String field : new String[]{"\"birthday\":\"2010-01-15\"", "\"blood_group\":\"B\"", "\"profession\":\"工程师\"", "\"net_age\":\"12\"", "\"hometown\":\"朝阳路1号\""})
			assertTrue(field + " in " + p, p.contains(field));
		// The length check is needed because with an empty province pref the contains test would
		// pass on any empty province_code.
		assertTrue(p, p.contains("\"province_code\":\"" + pref("USER_INFO_PROVINCE_ID") + "\"") && pref("USER_INFO_PROVINCE_ID").length() > 0);
		android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView)d.view("mo_personal_setting_rcy");
		// The row at position 5 must be scrolled in and laid out first;
		// findViewHolderForAdapterPosition gives null for a position with no bound holder.
		rows.scrollToPosition(5);
		d.settle(100);
		assertEquals("工程师", ((TextView)rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.mo_item_common_selection_right_text)).getText().toString());
	}

	/** A picture from the gallery becomes the avatar at the server; tapping the avatar shows it big. */
	@Test
	public void aPickedPictureBecomesTheAvatar() throws Exception
	{
		toProfile("换头像", "face123");
		// The picked photo is queued before the avatar click, so the pick request triggered from
		// the popup gets an answer.
		d.answerPicks(photo("face.jpg", 0xcc3333));
		d.click("user_info_avatarRL");
		View popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.main_more_change_avatar_dialog_btn_pick_photo).performClick();
		awaitToast(str(R.string.user_info_avatar_upload_ok));
		String avatar = MyApplication.getInstance2().getIMClientManager().getLocalUserInfo().getUserAvatarFileName();
		// The avatar file name must look like uid, underscore, 32 lowercase hex characters, then
		// .jpg, for example "400001_" followed by 32 hex digits and ".jpg".
		assertTrue(avatar, avatar.matches(uid + "_[0-9a-f]{32}\\.jpg"));
		assertTrue(serverUser().contains("\"userAvatarFileName\":\"" + avatar + "\""));
		d.click("main_more_settings_avatarView");
		assertTrue(d.waitForScreen(ImageViewActivity.class, 3000));
		assertTrue(d.current().getIntent().toUri(0), d.current().getIntent().toUri(0).contains(uid));
	}

	/** Taps the view showing {@code text} inside {@code v}. */
	private void clickText(View v, String text)
	{
		// Searches depth first. A matching TextView with a click listener is clicked and its
		// subtree is not searched further, but the search of its siblings goes on.
		if(v instanceof TextView && text.equals(((TextView)v).getText().toString()) && v.hasOnClickListeners())
		{
			v.performClick();
			return;
		}
		for(int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++)
			clickText(((ViewGroup)v).getChildAt(i), text);
	}
}
