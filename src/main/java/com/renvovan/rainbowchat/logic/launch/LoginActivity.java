/*
 * Runs the login form. It prefills the name and password from saved login info, checks both
 * fields, and starts the shared login task, whose success observer runs the common post-login
 * step. The register button opens registration for a result, and a RESULT_OK reply copies the new
 * account's name and password into the form. onResume runs after onActivityResult, and its prefill
 * only acts while the name field is empty, so the registration data is kept. The static doLogout,
 * doLogoutNoConfirm and systemExit methods form the chain used on back press: a confirm dialog,
 * then the server and IM logout, then closing the activities or the whole app.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 登录界面表单Activity.
 */
public class LoginActivity extends ActivityRoot
{
	public static final String TAG = "LoginActivity";

	/**
	 * Request code that pairs the register launch with the check in onActivityResult.
	 */
	public static final int REQUEST_CODE_FOR_REGISTER = 3;

	/**
	 * Form widgets bound in initViews; they stay null until init runs from onCreate, and
	 * onResume's prefill relies on them being bound by then.
	 */
	private TextView txtUid = null;
	private TextView txtLoginPsw = null;
	private Button btnSubmit = null;
	private Button btnRegister = null;
	private Button btnForgot = null;

	@Override
    protected void configStatusBarTextColorDark() {
    	// 沉浸式设置(登录页背景图不太好适配暗色适配)
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 是注册后回到登录页面，那么要提示用户把注册的帐号和密码复制到登录界面以便立即登录
		if(requestCode == REQUEST_CODE_FOR_REGISTER && resultCode == Activity.RESULT_OK)
		{
			// The result intent is parsed into a list with the login name at index 0 and the
			// password at index 1; both are read without a size check whenever the result is OK.
			ArrayList<String> list = IntentFactory.parseLoginFormIntent(data);
			txtUid.setText(list.get(0));
			txtLoginPsw.setText(list.get(1));
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 注册结果（onActivityResult）已填好表单之后再补上次成功登录的信息
		initAutoLogin();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 设置沉浸式状态栏
		XToolKits.setStatusBarTranslucent(this, true);

		super.onCreate(savedInstanceState);

		// Runs after super.onCreate so the layout and widgets exist before onResume's prefill
		// reads them.
		init();
	}

	@Override
	public void onBackPressed()
	{
		// Back press does not just close the form: after confirmation it logs out and, with
		// exitJVM true, exits the whole app.
		doLogout(this , true, null);
	}

	/**
	 * 初始化resource, 监听等.
	 */
	protected void init()
	{
		// Views must be bound before listeners can be attached to them.
		this.initViews();
		this.initListeners();
	}

	/**
	 * widget引用加载.
	 */
	protected void initViews()
	{
		setContentView(R.layout.login_form);
		txtUid = findViewById(R.id.login_form_uidEdit);
		txtLoginPsw = findViewById(R.id.login_form_passwordEdit);
		btnSubmit = findViewById(R.id.login_form_submigBtn);

		btnRegister = findViewById(R.id.login_form_registerBtn);
		btnForgot = findViewById(R.id.login_form_forgotPswBtn);
		// The label is wrapped in <u> and parsed as HTML to underline it.
		btnForgot.setText(Html.fromHtml("<u>" + getString(R.string.login_form_btn_forgetpsw) + "</u>")); // 给文本增加下划线

		((TextView)findViewById(R.id.login_form_versionView)).setText(MessageFormat.format($$(R.string.login_form_version_info)
				, LoginHelper.getAPKVersionName(), LoginHelper.getAPKVersionCode()));
		setTitle(getText(R.string.app_name2));
	}

	/**
	 * 事件处理.
	 */
	protected void initListeners()
	{
		//登录按钮
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doLogin();
			}
		});

		//注册按钮
		btnRegister.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Started for a result so the new account can be copied back into the form; see
				// onActivityResult.
				startActivityForResult(IntentFactory.createRegisterIntent(LoginActivity.this), REQUEST_CODE_FOR_REGISTER);
			}
		});

		//忘记密码按钮
		btnForgot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				startActivity(IntentFactory.createForgetPassWordIntent(LoginActivity.this));
			}
		});
	}
	
	/**
	 * 辅助自动登录的UI设置
	 */
	protected void initAutoLogin() {
    	// Fills the form only while the name field is empty, so it never overwrites text from
    	// registration or typed by the user. When a password is filled in, focus and the cursor
    	// move to its end.
    	if(txtUid.getText().length() <= 0)
		{
			// 读取上次登录成功的登录信息（填到登录界面上，仅供用户在登录失败时不需要重
			// 新输入，而用户又不想修改用户名和密码时自动将这些信息填上）
			LoginInfoToSave lits = PreferencesToolkits.getDefaultLoginName(this);
			if(lits != null)
			{
	            txtUid.setText(lits.getLoginName());
	            txtLoginPsw.setText(lits.getLoginPsw());
	            if(txtLoginPsw.length() > 0)
	            {
                    txtLoginPsw.requestFocus();
	            	// 将光标移动到最后
	            	((EditText)txtLoginPsw).setSelection(txtLoginPsw.length());
	            }
            }
		}
	}
	
	/**
	 * 执行登录IM服务器处理.
	 */
	private void doLogin()
	{

		// The name is checked after trimming; the password is checked only for zero length, before
		// it is trimmed below.
		if(String.valueOf(txtUid.getText()).trim().length() <= 0)
		{
			txtUid.setError($$(R.string.login_form_validate_login_name_empty));
			return;
		}
		if(txtLoginPsw.getText().length() <= 0)
		{
			txtLoginPsw.setError($$(R.string.login_form_validate_login_psw_length_less_six));
			return;
		}

		// Example: " User01 " becomes "user01"; the name is trimmed and lower-cased before the
		// login info is built.
		final String loginName = String.valueOf(txtUid.getText()).trim().toLowerCase();// 在黑人问号中登录名为用户ID,注意在其它IM中并不一定是这样哦
		final String loginPsw = String.valueOf(txtLoginPsw.getText()).trim();

		// 执行登录失败且已充分处理后的回调observer
		final Observer noObserver = null;
		// 执行登录成功的回调observer
		final Observer yesObserver = new Observer()
		{ @Override public void update(Observable o, Object arg)
		{
			// 登录成功GO！
			LoginHelper.afterLoginIMServerSucess(LoginActivity.this);
		}};
				
		// start!
		LoginHelper.Login$CheckUpdateAsyc loginAsync
			= new LoginHelper.Login$CheckUpdateAsyc(this
				, LoginHelper.constructLoginInfo(this, loginName, loginPsw)
				, noObserver, yesObserver);
		// The failure observer is null, so no failure callback is given here and the form stays
		// open on failure; success runs afterLoginIMServerSucess.
		loginAsync.execute();
	}
	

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
		// Delegates with a null Action; the four-argument overload shows the same confirm dialog
		// either way.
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
		// OK runs the full logout. Cancel has no listener and only dismisses the dialog, leaving
		// the app as it was.
		new AlertDialog.Builder(activity)
			.setTitle(activity.getResources().getString(R.string.general_are_u_sure))
			.setMessage(activity.getResources().getString(R.string.login_form_exit_app_tip))
			.setPositiveButton(activity.getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					doLogoutNoConfirm(activity, exitJVM, obsAfterLogoutIMServer);
				}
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
			// Runs on a background thread. If a local user is known, it sends the logout request
			// with fixed device info and OS type "0" for Android; with no logged-in user it sends
			// nothing.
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
		// The HTTP logout is not awaited; the IM logout and the download-queue clear below start
		// right after it.
		at.execute();

		// 提交IM服务器注销
		IMClientManager.doLogoutIMServer(context, new Observer()
		{
			// Exit happens only in the IM logout callback, and the caller's observer runs after
			// systemExit, with null arguments.
			@Override
			public void update(Observable o, Object arg)
			{
				// 退出本APP
				LoginActivity.systemExit(context, exitJVM);
				
				// 传递的注销后处理回调对象不为空？
				if(obsAfterLogoutIMServer != null)
					obsAfterLogoutIMServer.update(null, null);
			}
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
				// In the non-exit mode, a failure while finishing the activities is logged as a
				// warning and swallowed, so systemExit still returns normally.
				Log.w(MyApplication.class.getSimpleName(), eee.getMessage(), eee);
			}
		}
	}
}
