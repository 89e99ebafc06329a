/*
 * Runs a login screen with a show/hide toggle on the password field. It checks the name and
 * password and starts the shared login task, whose success observer runs the common post-login
 * step. The forgot-password and register buttons open their screens with plain starts, so no
 * result comes back. The static doLogout, doLogoutNoConfirm and systemExit chain runs on back
 * press: a confirm dialog, then a background HTTP logout and an IM logout. The IM logout's
 * callback closes the activities or the app and then calls the optional observer.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.selsatec.android.AppManager;
import com.selsatec.android.widget.Action;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.android.x.XToolKits;
import com.selsatec.framework.dto.LogoutInfo;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginHelper;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoDisplayUtil;
import com.renvovan.rainbowchat.logic.register.ForgetPassWordActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.util.Observable;
import java.util.Observer;

/**
 * 登录界面.
 */
public class LoginActivityNew extends ActivityRoot
{
	public static final String TAG = "LoginActivityNew";

	/**
	 * Whether the password is currently shown; it flips together with the input type and the eye
	 * icon on each icon tap.
	 */
	private boolean showPsw = false;

	/**
	 * Index of the right drawable in the array from getCompoundDrawables, which is ordered left,
	 * top, right, bottom.
	 */
	private static final int DRAWABLE_RIGHT = 2;

	/**
	 * Bound in initViews and read later by the touch listener and by doLogin.
	 */
	private EditText userEditText, pswEditText;

	@Override
	protected void configStatusBarTextColorDark() {
		// 沉浸式设置
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 设置沉浸式状态栏
		XToolKits.setStatusBarTranslucent(this, true);

		super.onCreate(savedInstanceState);

		init();
	}

	@Override
	public void onBackPressed()
	{
		// Back press asks for confirmation, then logs out and, with exitJVM true, exits the whole
		// app.
		doLogout(this , true, null);
	}

	protected void init()
	{
		this.initViews();
	}

	@SuppressLint("ClickableViewAccessibility")
	protected void initViews()
	{
		setContentView(R.layout.mo_login_activity);

		ImageView image = findViewById(R.id.mo_login_bg_coconut);
		image.setAdjustViewBounds(true);
		// Min and max height are both 200 dp converted to pixels, which fixes the image at that
		// height while adjustViewBounds keeps its aspect ratio.
		image.setMinimumHeight(MoDisplayUtil.dip2px(this,200));
		image.setMaxHeight(MoDisplayUtil.dip2px(this,200));

		Button btn = (Button)findViewById(R.id.mo_login_forget_btn);
		String htmlString0 = "<u>" + getString(R.string.login_form_btn_forgetpsw) + "</u>";
		btn.setText(Html.fromHtml(htmlString0));
		btn.setOnClickListener((v)->{
			startActivity(new Intent(LoginActivityNew.this, ForgetPassWordActivity.class));
		});

		userEditText = (EditText)findViewById(R.id.mo_login_user_edit);
		pswEditText = (EditText)findViewById(R.id.mo_login_password_edit);
		// 点击密码框右侧的眼睛图标切换密码的显示与隐藏
		pswEditText.setOnTouchListener((v, event)->{
			// With no right drawable there is nothing to tap, so the touch goes on to normal
			// editing.
			if (pswEditText.getCompoundDrawables()[DRAWABLE_RIGHT] == null)
				return false;
			Context context = this;
			switch (event.getAction())
			{
				case MotionEvent.ACTION_UP:
					// A finger release counts as an icon tap when its x lies in the rightmost
					// strip as wide as the icon. Example: in a 600-pixel-wide field with a
					// 48-pixel icon, only x above 552 toggles.
					if (event.getX() > pswEditText.getWidth()
							- pswEditText.getCompoundDrawables()[DRAWABLE_RIGHT]
							.getBounds().width())
					{
						if(!showPsw)
						{
							// Switches to visible-password input with the open-eye icon; the other
							// three drawables are passed back unchanged so they are kept.
							pswEditText.setInputType(
									InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							showPsw = true;
							Drawable drawable = context.getResources().getDrawable(
									R.drawable.mo_ic_eye);
							pswEditText.setCompoundDrawablesWithIntrinsicBounds(
									pswEditText.getCompoundDrawables()[0],
									pswEditText.getCompoundDrawables()[1],
									drawable,
									pswEditText.getCompoundDrawables()[3]);
						}
						else
						{
							// Switches back to hidden-password input with the crossed-eye icon.
							pswEditText.setInputType(
									InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							showPsw = false;
							Drawable drawable = context.getResources().getDrawable(
									R.drawable.mo_ic_eye_invisiable);
							pswEditText.setCompoundDrawablesWithIntrinsicBounds(
									pswEditText.getCompoundDrawables()[0],
									pswEditText.getCompoundDrawables()[1],
									drawable,
									pswEditText.getCompoundDrawables()[3]);
						}
						// Consuming the release keeps the field from handling this tap; every
						// other event, including the press that started it, returns false below.
						return true;
					}
			}
			return false;
		});

		// 立即注册
		Button registerBtn = (Button)findViewById(R.id.login_activity_register_btn);
		registerBtn.setOnClickListener(v -> {
			goIntoRegisterActivity();
		});

		// 登录
		Button loginBtn = (Button)findViewById(R.id.login_activity_login_btn);
		loginBtn.setOnClickListener((v)->{
			doLogin();
		});
	}

	//--log out code
	/**
	 * 执行安全退出时的处理（参考实现）.
	 *
	 * <ul>
	 * 	<li>执行退出只是提交下用户注销请求，然后清除本机红点、<b>清除用户本机数据</b>，然后回到登录界面以便用户重新按新帐号登录。</li>
	 * 	<li>切换到登录界面后用户再点手机的后退按钮就会退出App，否则会造成反复重新登录的问题。</li>
	 * </ul>
	 *
	 * 提示：本方法会退出程序的后台指定运行及进程本身！
	 *
	 * @param activity {@link Activity}
	 * @param exitJVM true表示要完全退出进程（即退出程序），否则只是销毁程序的所有堆栈
	 * @param obsAfterLogoutIMServer 执行IM通道的注销成功后可以附加回调，此参加可传null
	 */
	public static void doLogout(final Activity activity, final boolean exitJVM, final Observer obsAfterLogoutIMServer)
	{
		doLogout(activity, null, exitJVM, obsAfterLogoutIMServer);
	}

	/**
	 * 退出登录及安全退出程序的处理（参考实现）后的处理（参考实现）.
	 *
	 * 提示：本方法会退出程序的后台指定运行及进程本身！
	 *
	 * @param activity {@link Activity}
	 * @param doActionIfConfirmDialogShow 本参数是为了实现对敏感操作二次快速确认的UI提示，此参数可为null（防止不少人来了
	 * 					就根本不看那个敏感操作的确认提示就滥用esc键或返回键移掉）
	 * @param exitJVM true表示要完全退出进程（即退出程序），否则只是销毁程序的所有堆栈
	 * @param obsAfterLogoutIMServer 执行IM通道的注销成功后可以附加回调，此参加可传null
	 */
	public static void doLogout(final Activity activity, final Action doActionIfConfirmDialogShow, final boolean exitJVM, final Observer obsAfterLogoutIMServer)
	{
		new AlertDialog.Builder(activity)
				.setTitle(activity.getResources().getString(R.string.general_are_u_sure))
				.setMessage(activity.getResources().getString(R.string.login_form_exit_app_tip))
				.setPositiveButton(activity.getResources().getString(R.string.general_ok), (dialog, which)->{
					// OK runs the full logout; Cancel has no listener and only dismisses the
					// dialog.
					doLogoutNoConfirm(activity, exitJVM, obsAfterLogoutIMServer);
				})
				.setNegativeButton(activity.getResources().getString(R.string.general_cancel), null)
				.show();
	}

	/**
	 * 退出登录及安全退出程序的处理（参考实现）后的处理（参考实现）.
	 *
	 * 注意：本方法并不会询问用户是否真的要退出哦。
	 *
	 * 提示：本方法会退出程序的后台指定运行及进程本身！
	 *
	 * @param context {@link Context}
	 * @param exitJVM true表示要完全退出进程（即退出程序），否则只是销毁程序的所有堆栈
	 * @param obsAfterLogoutIMServer 执行IM通道的注销成功后可以附加回调，此参加可传null
	 */
	public static void doLogoutNoConfirm(final Context context, final boolean exitJVM, final Observer obsAfterLogoutIMServer)
	{
		// 执行异步任务向服务器提交用户注销（只是向IM服务端提交注销指令，这样就不需要像以前退出APP
		// 却不知道有些同学是被踢掉还是真的退出APP了）
		AsyncTask<Object, Integer, Object> at = new AsyncTask<Object, Integer, Object>()
		{
			// Runs in the background and sends the HTTP logout only when a local user is known,
			// with fixed device info and OS type "0" for Android.
			@Override
			protected Object doInBackground(Object... params)
			{
				// 获取要注销的本地用户信息
				RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
				// 如果当前用户已登录且要注销则发送注销请求
				if(localUserInfo != null)
				{
					LogoutInfo info = new LogoutInfo();
					info.setUid(localUserInfo.getUser_uid());
					info.setDeviceInfo("just in android!");
					info.setOsType("0"); //Android系统类型
					HttpRestHelper.submitLogoutToServer(info);
				}

				return null;
			}
		};
		// The HTTP logout is not awaited. The IM logout below runs next, and only its callback
		// exits the app and then calls obsAfterLogoutIMServer if one was given.
		at.execute();

		// 提交IM服务器注销
		IMClientManager.doLogoutIMServer(context, (o, arg)->{
			// 退出本APP
			LoginActivityNew.systemExit(context, exitJVM);

			// 传递的注销后处理回调对象不为空？
			if(obsAfterLogoutIMServer != null)
				obsAfterLogoutIMServer.update(null, null);
		});

		// 退出App的同时也要清理下载队列
		MyApplication.getInstance(context).getBigFileDownloadManager().clear();
	}

	/**
	 * 执行系统退出的处理.
	 * 提示：本方法会退出程序的后台指定运行及进程本身！
	 *
	 * @param context {@link Context}
	 * @param exitJVM true表示要完全退出进程（即退出程序），否则只是销毁程序的所有堆栈
	 */
	public static void systemExit(Context context, boolean exitJVM)
	{
		// Notifications are cleared in both modes, before the activities are handled.
		NotificationPromptHelper.cancalAllNotification(context);

		// 是否要完全退出app（当不是完全退出的情况下，再次
		// 打开app会提示用户重新输入密码（自动清空了登录密码，
		// 会重新提示之前自动填上的登录密码））
		if(exitJVM)
		{
			// 关闭所有Activity,删除缓存等工作在此类中完成
			AppManager.getAppManager().AppExit(context);
		}
		else  {
			// 当不是完全退出的情况下，再次
			// 打开app时会提示用户重新输入密码,也就会重新提示之前自动填上的登录密码)
			try
			{
				// 关闭所有Activity,删除缓存等工作在此类中完成
				AppManager.getAppManager().finishAllActivity();
			}
			catch (Exception eee)
			{
				// A failure while finishing the activities is logged as a warning and swallowed,
				// so the call still returns normally.
				Log.w(MyApplication.class.getSimpleName(), eee.getMessage(), eee);
			}
		}
	}
	//-- log out code


	public void goIntoRegisterActivity(){
		// A plain start, so no account data comes back to this form.
		Intent next = new Intent(this, RegisterActivityNew.class);
		startActivity(next);
	}

	private void doLogin()
	{
		// The name is checked after trimming; the password is checked only for zero length, before
		// it is trimmed below.
		if(String.valueOf(userEditText.getText()).trim().length() <= 0)
		{
			userEditText.setError(getString(R.string.login_form_validate_login_name_empty));
			return;
		}
		if(pswEditText.getText().length() <= 0)
		{
			pswEditText.setError(getString(R.string.login_form_validate_login_psw_length_less_six));
			return;
		}

		// Example: " User01 " becomes "user01" before the login info is built.
		final String loginName = String.valueOf(userEditText.getText()).trim().toLowerCase();// 在黑人问号中登录名为用户ID,注意在其它IM中并不一定是这样哦
		final String loginPsw = String.valueOf(pswEditText.getText()).trim();

		// 执行登录失败且已充分处理后的回调observer
		final Observer noObserver = null;
		// 执行登录成功的回调observer
		final Observer yesObserver = (o, arg)->{
			// 登录成功GO！
			LoginHelper.afterLoginIMServerSucess(LoginActivityNew.this);
		};

		// start!
		LoginHelper.Login$CheckUpdateAsyc loginAsync
				= new LoginHelper.Login$CheckUpdateAsyc(this
				, LoginHelper.constructLoginInfo(this, loginName, loginPsw)
				, noObserver, yesObserver);
		// The failure observer is null, so this screen gets no failure callback and stays open on
		// failure; success runs afterLoginIMServerSucess.
		loginAsync.execute();
	}
}
