/*
 * Shows the splash screen and then decides where the app goes next. If it was started by a
 * launcher entry on a task where it is not the root, it closes itself. Otherwise it flags the app
 * for a heartbeat check, lays out a view whose top container takes 78% of the screen height, and
 * fades that view in over 2 seconds. When the fade ends it asks for storage permission. On a
 * grant, or once the user acknowledges the denial dialog, redirectTo opens the help screen on
 * first launch, tries a background auto-login when saved credentials carry the auto-login flag, or
 * otherwise opens the login screen.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.BaseActivity;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.android.x.XToolKits;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginHelper;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * App启动前的入口页面（就是启动画面呀）
 */
public class AppStart extends BaseActivity
{
	/**
	 * Name of the private preferences file read by redirectTo; its boolean key isFirstIn decides
	 * whether the help screen is shown.
	 */
	public static String SHAREDPREFERENCES_NAME = "first_pref";
	
	@Override
    protected void configStatusBarTextColorDark() {
    	// 沉浸式设置(splash页面不需要)
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 退出程序的Activity回退栈问题
    	// 判断是否为必须退出  
        if(!isTaskRoot())
        {  
            // A launcher MAIN intent on a task where this activity is not the root means the app
            // is already running in this task, so the splash finishes. finish() does not return,
            // so the rest of onCreate still runs.
            Intent intent = getIntent();  
            String action = intent.getAction();  
            if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN))  
            {  
                finish();  
            }  
        }

		// 告诉全局的应用下次从后台恢复时时需要进行心跳检测
		MyApplication.appHearthCheckFlag = 1;

		// 设置沉浸式状态栏
		XToolKits.setStatusBarTranslucent(this, true);

		super.onCreate(savedInstanceState);

        //根据设备屏幕调整“屏幕2/3以下”部分的容器尺寸（这样做是为了让各种手机分辨率机型上的版本号显示)
        getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        //启动界面将屏幕视为100等份，这里取78份(相对于屏幕高度而言版本号以下约22个单位)
        int spaceUnit = screenHeight/100;
        View view = View.inflate(this, R.layout.start, null);
        // Worked example: on a 1920-pixel-high screen spaceUnit is 19 (integer division), so the
        // top container gets 19*78 = 1482 pixels and the rest stays below it for the version text.
        RelativeLayout.LayoutParams serversParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, spaceUnit*78);
        RelativeLayout topView = (RelativeLayout)view.findViewById(R.id.top2in3);
        topView.setLayoutParams(serversParams);

		setContentView(view);

		// Fades the whole view from 30% to full opacity over 2000 ms; the permission request and
		// all routing wait for this fade to end.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(2000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				// The first observer is the grant path and the second is the denial path; both end
				// in redirectTo.
				PermissionManager.requestPermission_STORAGE(AppStart.this, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						// 请求权限成功
						redirectTo();
					}
				}, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						// 请求权限失败，但用户可能选择“拒绝做权限申请，仍要继续操作”
						List<String> deniedPermissions = (List<String>) arg;
						// The observer argument is cast to the list of denied permissions;
						// MessageFormat fills the resource string's placeholders with the app name
						// and that list.
						String needPermissions = MessageFormat.format(getResources().getString(R.string.rb_permission_fail_to_exite)
								, ToolKits.getAppName(AppStart.this)
								, deniedPermissions);
						// The dialog cannot be cancelled, so its only way out is the single
						// button, and that button still continues to redirectTo; a denial
						// therefore never blocks startup.
						new AlertDialog.Builder(AppStart.this)
								.setCancelable(false)
								.setTitle(getResources().getString(R.string.general_prompt))
								.setMessage(needPermissions)
								.setPositiveButton(getResources().getString(R.string.general_got_it)
										, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 仍要继续操作
												redirectTo();
											}
										})
								.show();

					}
				}, false);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
			}
		});
	}

	/**
	 * 执行APP登录请求还是执行登录界面的显示逻辑
	 */
	private void redirectTo()
	{
		// 如果不是首次打开app
		boolean isNotFirst = getSharedPreferences(SHAREDPREFERENCES_NAME, Activity.MODE_PRIVATE).contains("isFirstIn")&&(!getSharedPreferences(SHAREDPREFERENCES_NAME, Activity.MODE_PRIVATE).getBoolean("isFirstIn", true));

		// 首次打开app时先显示帮助页面
		if(!isNotFirst)
		{
			// isNotFirst is true only when the key exists and holds false; a missing key or a
			// stored true both count as first launch, so the help screen opens and the splash
			// finishes at the end.
			startActivity(IntentFactory.createHelpActivityIntent(AppStart.this, 1, false));
		}
		// 否则先从本地缓存数据自动尝试帮助用户登录一次
		else
		{
			// 首先从缓存加载读取，以便自动登录
			LoginInfoToSave lits = PreferencesToolkits.getDefaultLoginName(this);
			// Saved login info may be absent, and its name or password may be null; any of these,
			// or an unset auto-login flag, falls through to the plain login screen.
			if(lits != null)
			{
				String uid = lits.getLoginName();
				String psw = lits.getLoginPsw();
				// 只要可以从本地缓存中读出且本地帐号中已经保存了“自动登录”的标志，就执行自动登录
				if(uid != null && psw != null && lits.isAutoLogin())
				{
					// Failure path of auto-login: it opens the login screen and finishes the
					// splash itself, because this branch returns before the finish at the end of
					// the method.
					final Observer noObserver = new Observer()
					{ @Override public void update(Observable o, Object arg)
					{
						// 打开登录界面哦
						Intent intent = IntentFactory.createLoginIntent(AppStart.this);
						startActivity(intent);
						AppStart.this.finish();
					}};
					// Success path: hands off to the shared post-login step.
					final Observer yesObserver = new Observer()
					{ @Override public void update(Observable o, Object arg)
					{
						LoginHelper.afterLoginIMServerSucess(AppStart.this);
					}};
					
					// Runs the login task with credentials built from the cached name and
					// password; the return skips the finish below, so the splash stays open while
					// the task runs.
					new LoginHelper.Login$CheckUpdateAsyc(AppStart.this, LoginHelper.constructLoginInfo(AppStart.this, uid, psw), noObserver, yesObserver).execute();
					return;
				}
				// 否则打开登录界面哦
				else
				{
					Intent intent = IntentFactory.createLoginIntent(AppStart.this);
					startActivity(intent);
				}
			}
			// 否则打开登录界面哦
			else
			{
				Intent intent = IntentFactory.createLoginIntent(AppStart.this);
				startActivity(intent);
			}
		}

		// Reached by every branch except auto-login.
		this.finish();
	}
}
