/*
 * The settings screen shows the local user's nickname, ID, app version and cached avatar, and
 * wires buttons for the message-tone switch, the terms and privacy pages, an official-site popup,
 * a version check and logout. onCreate builds the views and listeners once, and onResume calls
 * refreshDatas each time the screen returns, so changes made on other screens show up. The
 * tryGetAvatarFromServer flag is set by the avatar wrapper's download callback and read by
 * refreshDatas to decide whether the server is asked again. VersionCheckAsyncTask queries for
 * updates off the UI thread and reports the outcome in dialogs, while logout runs through
 * LoginActivity and then opens the login screen in a new task.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.AutoUpdateDaemon;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.ChoiceItemPopWindow;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.LaguageHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.Observable;
import java.util.Observer;

// “更多/设置”界面
public class MoreActivity extends ActivityRoot{
	private final static String TAG = "MoreActivity";
    /**
     * Request code used when opening UserActivity; onActivityResult matches it to reload the
     * avatar from the cache.
     */
    public final int REQUEST_CODE_FOR_GO_TO_USER$ACTIVITY = 1;

	private ViewGroup currentUserBtn = null;
	private CheckBox msgToneChkBox = null;
	private Button msgToneBtn = null;
	private Button serviceItemBtn = null;
	private Button exitBtn = null;
    private Button exitBtn1 = null;
	private Button privatePolicyBtn = null;
	private Button officialWebBtn = null;
	private Button versionBtn = null;  // 点击后检查版本
	private ImageView viewlocalUserAvatar = null;

	/**
	 * Starts false and becomes true only inside the wrapper's download callback. refreshDatas
	 * reads it so the server is queried on each resume until one download succeeds.
	 */
	private boolean tryGetAvatarFromServer = false;
	/**
	 * Stays null when no local user info exists at onCreate time, and refreshDatas then skips all
	 * avatar work.
	 */
	private ShowUserAvatar showUserAvatarWrapper = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

        initViews();
		initListeners();

    	// 获取本地用户信息
    	RosterElementEntity localUserInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
    	if(localUserInfo != null) {
    		// The anonymous subclass runs the parent's download handling first and only then
    		// records success. 120 by 120 is passed as the avatar size.
    		showUserAvatarWrapper = new ShowUserAvatar(MoreActivity.this, localUserInfo.getUser_uid(), viewlocalUserAvatar, true , 120, 120) {
        		// 覆盖avatar的下载刷新方法，以便记录头像已从服务端下载过
				@Override
				protected void avatarUpdateForDownload(Bitmap bitmap) {
					super.avatarUpdateForDownload(bitmap);
					
					// 已成功从服务端获取过头像
					tryGetAvatarFromServer = true;
				}
        	};
    	}
    	
    	// 默认没有按下返回键不采取行为
    	this.goHomeOnBackPressed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including the first one right after onCreate, so nickname, ID,
		// version and avatar are refilled whenever the user comes back from UserActivity.
		refreshDatas();
	}

	/**
	 * Must run before initListeners, which attaches listeners to the views found here. The
	 * checkbox is restored from preferences before its change listener exists, so startup neither
	 * shows a toast nor rewrites the preference.
	 */
	private void initViews(){
		goHomeOnBackPressed = false;
		customeTitleBarResId = -1;
    	setContentView(R.layout.main_more);
    	
    	initTitleBar();
		currentUserBtn = (ViewGroup) findViewById(R.id.main_more_settings_currentUserBtn);
		msgToneChkBox = (CheckBox) this.findViewById(R.id.sms_block_info_switch);
		msgToneBtn = (Button) findViewById(R.id.main_more_settings_recordLoginNameBtn);
		exitBtn = (Button) this.findViewById(R.id.main_more_settings_exitSystemBtn);
        exitBtn1 = (Button) this.findViewById(R.id.main_more_settings_exitSystemBtn1);
		serviceItemBtn = (Button) this.findViewById(R.id.main_more_settings_service_law_btn);
		privatePolicyBtn = (Button) this.findViewById(R.id.main_more_settings_yinsiBtn);
		officialWebBtn = (Button) this.findViewById(R.id.main_more_settings_web_Btn);
		viewlocalUserAvatar = (ImageView) this.findViewById(R.id.main_more_settings_avatarView);
		versionBtn = (Button) this.findViewById(R.id.main_more_settings_currentVersionBtn);
    	
		// 初始化消息提示音界面Checkbox按钮的初始选中状态
    	msgToneChkBox.setChecked(PreferencesToolkits.isAPPMsgToneOpen(this));
	}
	
	/**
	 * Hides the standard title view and shows the middle title instead; the left back button
	 * simply finishes this activity.
	 */
	private void initTitleBar()	{		
		CustomeTitleBar titleBar = (CustomeTitleBar)this.findViewById(R.id.main_more_titleBar);
        titleBar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
		titleBar.getLeftBackButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		titleBar.getTitleView().setVisibility(View.GONE);
		titleBar.getMiddleTitle().setVisibility(View.VISIBLE);
		titleBar.getMiddleTitle().setText( getString(R.string.moyu_mine_shezhi));
	}
	
	private void initListeners() {
		// 显示用户大头像
    	viewlocalUserAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// 获取本地用户信息
		    	RosterElementEntity localUserInfo = MyApplication.getInstance(MoreActivity.this).getIMClientManager().getLocalUserInfo();
		    	// User info is read again on each tap rather than cached, so a tap made while it
		    	// is null is ignored.
		    	if(localUserInfo != null)
		    		AvatarHelper.showAvatarImage(MoreActivity.this, localUserInfo.getUser_uid(), null);
			}});
		
		// 点击后跳转到用户信息界面UserActivity
    	currentUserBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent(MoreActivity.this, UserActivity.class);
		    	// The result comes back through onActivityResult with this request code.
		    	startActivityForResult(intent, REQUEST_CODE_FOR_GO_TO_USER$ACTIVITY);
			}});

        // The second exit button only shows a toast; the literal 0 equals Toast.LENGTH_SHORT.
        exitBtn1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Toast.makeText(MoreActivity.this,"已经申请注销账号，进入审核环节",0).show();
            }
        });

		// 显示确认对话框：确认后执行真正的退出操作
    	exitBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Logout runs only from the positive button. The negative button has a null
				// listener, so it just closes the dialog.
				new AlertDialog.Builder(MoreActivity.this)
				.setTitle($$(R.string.general_are_u_sure))
				.setMessage($$(R.string.main_more_msg_tone_exit_to_login))
				.setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener(){
					/* 用户确认后执行“退出”操作 */
					@Override
					public void onClick(DialogInterface dialog, int which){
						// 执行退出重置
				    	LoginActivity.doLogoutNoConfirm(MyApplication.getInstance2(), false
								// 异步执行完成的回调
								, new Observer(){
								// Called once the asynchronous logout completes. Auto-login is
								// switched off first so that the login screen does not sign the
								// user straight back in.
								@Override
								public void update(Observable o, Object arg){
									// 允许自动登录标识重置
									PreferencesToolkits.setAutoLogin(MoreActivity.this , false);
									// The application context is used here instead of this
									// activity. Starting an activity from a non-Activity context
									// requires FLAG_ACTIVITY_NEW_TASK, which is set below.
									final Context context2 = MyApplication.getInstance2();
									// 跳转到登陆界面
									Intent intent = IntentFactory.createLoginIntent(context2);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context2.startActivity(intent);
								}});
				}}).setNegativeButton($$(R.string.general_cancel), null).show();
			}
		});
    	
		// 进入应用服务条款介绍界面
    	serviceItemBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
				// Chooses the Chinese or English agreement URL from the current language. Passing
				// true asks IntentFactory to add its extra parameters to the URL.
				String url = LaguageHelper.isChinese_SimplifiedChinese()?
						MyApplication.RBCHAT_REGISTER_AGREEMENT_CN_URL:
						MyApplication.RBCHAT_REGISTER_AGREEMENT_EN_URL;
    			startWebAcvitity(url, $$(R.string.main_about_terms_conditions), true);
    		}});

    	// 点击切换消息提示音开关
    	msgToneBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Toggling the checkbox fires its change listener, so the row button and the
    			// checkbox share one save-and-toast path.
    			msgToneChkBox.setChecked(!msgToneChkBox.isChecked());
    		}});
    	
		// 设置消息提示音开关Checkbox
    	msgToneChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            	// Each change writes the preference and shows a matching toast. This also fires
            	// when msgToneBtn toggles the box.
            	if(isChecked){
            		PreferencesToolkits.setAPPMsgToneOpen(MoreActivity.this, true);
                    WidgetUtils.showToast(MoreActivity.this, $$(R.string.main_more_msg_tone_opend_hint), WidgetUtils.ToastType.OK);
            	}else{
            		PreferencesToolkits.setAPPMsgToneOpen(MoreActivity.this, false);
            		WidgetUtils.showToast(MoreActivity.this, $$(R.string.main_more_msg_tone_closed_hint), WidgetUtils.ToastType.OK);
            	}
            }});
		
		// 进入隐私权介绍界面
    	privatePolicyBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			String url = LaguageHelper.isChinese_SimplifiedChinese()?
						MyApplication.RBCHAT_PRIVACY_CN_URL:
						MyApplication.RBCHAT_PRIVACY_EN_URL;
    			startWebAcvitity(url, $$(R.string.main_about_privacy_policy), true);
    		}});

		// 进入官网地址(弹窗选复制、使用浏览器打开)
		officialWebBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is rebuilt on every click and kept in menuWindow so that the item
				// listener can dismiss it before it acts.
				menuWindow = new ProfileAvatarChangePopWindow(MoreActivity.this, new View.OnClickListener(){
					@Override
					public void onClick(View v){
						menuWindow.dismiss();
						switch (v.getId()){
							// The popup reuses the avatar-change layout, so the take_photo id is
							// the copy-URL button and the pick_photo id is the open-in-browser
							// button, as initContentViewComponents assigns them.
							case R.id.main_more_change_avatar_dialog_btn_take_photo:
								// 复制官网地址到剪切板
								ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								// "Label" is the clip's description label, not the copied text.
								ClipData clip = ClipData.newPlainText("Label", "http://www.chatapp.example");
								// 将ClipData内容放到系统剪贴板里。
								cm.setPrimaryClip(clip);
								Toast.makeText(MoreActivity.this, getString(R.string.moyu_recommend_weibo_copy_success), Toast.LENGTH_SHORT).show();
								break;
							case R.id.main_more_change_avatar_dialog_btn_pick_photo:
								Intent intent = new Intent();
								// An ACTION_VIEW intent with an http Uri lets the system choose an
								// app that can open the page.
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse("http://www.chatapp.example");
								intent.setData(content_url);
								startActivity(intent);
								break;
						}
					}
				});
				//显示窗口
				menuWindow.showAtLocation((View) MoreActivity.this
						.findViewById(R.id.main_more_activity_bottom), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
			}
		});

		// 进入版本检查界面
    	versionBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// A new task is created on each click because an AsyncTask instance can be
				// executed only once.
				new VersionCheckAsyncTask().execute();
			}});
	}


	/**
	 * 填充各界面组件的数据。
	 */
    private void refreshDatas() {
    	// 获取本地用户信息，显示昵称和ID
    	RosterElementEntity localUserInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
    	// With no local user, the nickname and ID views keep their previous text. The version line
    	// below is filled in either case, in the form name(code), for example 2.1(21).
    	if (localUserInfo != null) {
			((TextView) findViewById(R.id.main_more_settings_currentUserInfoView)).setText(localUserInfo.getNickname());
			((TextView) findViewById(R.id.main_more_settings_kchatIdView)).setText("Chat ID: " + localUserInfo.getUser_uid());
    	}
    	
    	// 版本信息
		((TextView)findViewById(R.id.main_more_settings_currentVersionInfoView)).setText(
				LoginHelper.getAPKVersionName()+"("+LoginHelper.getAPKVersionCode()+")");
		
    	// After one successful download the flag turns server fetching off, so later resumes show
    	// only the cached image; until then, each resume may try the server again.
    	if(showUserAvatarWrapper != null) {
	    	// 已从服务端下载过头像则不再尝试从服务端获取
    		if(tryGetAvatarFromServer)
    			showUserAvatarWrapper.setNeedTryGerAvatarFromServer(false);
    		else
    			showUserAvatarWrapper.setNeedTryGerAvatarFromServer(true);

			// 显示缓存的头像
    		showUserAvatarWrapper.showCahedAvatar();
    	}
	}
    
    /** 
	 * 子Activity退出时会调用此方法
	 *  
	 * @param requestCode 请求码(即调用时设置的码) 
	 * @param resultCode 结果码(即返回时设置的码) 
	 * @param data 请求的Intent数据
	 */  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Cancelled or failed results return here without reaching super.onActivityResult.
		if(resultCode != RESULT_OK)
			return;

		if(requestCode == REQUEST_CODE_FOR_GO_TO_USER$ACTIVITY) {
    		RosterElementEntity localUserInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
    		if(localUserInfo != null) {
    			// A fresh wrapper with false reads only the cached copy, with no server fetch. The
    			// field wrapper and its flag are left untouched.
    			ShowUserAvatar sua =new ShowUserAvatar(MoreActivity.this, localUserInfo.getUser_uid(), viewlocalUserAvatar
    					, false , 120, 120);
    			sua.showCahedAvatar();
    		}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 启动显示系统浏览窗口的方法
	private void startWebAcvitity(String url, String title, boolean isAddSecretParamsToURL) {
		// The URL, title and parameter flag are passed through unchanged, and the resulting intent
		// is started at once.
		Intent i = IntentFactory.createCommonWebActivity2Intent(this, url, title, isAddSecretParamsToURL);
		MoreActivity.this.startActivity(i);
	}

	/**
	 * 官网地址的选择对话框(复制网址、使用浏览器打开)
	 */
	private ProfileAvatarChangePopWindow menuWindow;
	/**
	 * Two-choice popup for the official site. Both choice buttons send clicks to the same
	 * listener, which tells them apart by view id.
	 */
	private class ProfileAvatarChangePopWindow extends ChoiceItemPopWindow {
		private Button btn_copy_url;//复制网址按钮
		private Button btn_jump_to_browser;//使用浏览器打开按钮
		private Button btn_cancel;//取消按钮

		/**
		 * 每次需传入事件监听方法
		 */
		public ProfileAvatarChangePopWindow(Activity context , View.OnClickListener itemsOnClick){
			// The listener is supplied for each instance because both choice buttons route their
			// clicks to it.
			super(context, itemsOnClick, R.layout.main_more_change_avatar_dialog,R.id.main_more_change_avatar_dialog_pop_layout);
		}

		@Override
		protected void initContentViewComponents(View mMenuView) {
			// 初始化各按钮
			btn_copy_url = (Button) mMenuView.findViewById(R.id.main_more_change_avatar_dialog_btn_take_photo);
			btn_jump_to_browser = (Button) mMenuView.findViewById(R.id.main_more_change_avatar_dialog_btn_pick_photo);
			btn_cancel = (Button) mMenuView.findViewById(R.id.main_more_change_avatar_dialog_btn_cancel);

			// Replaces the shared layout's default button labels with the copy and open-in-browser
			// texts.
			btn_copy_url.setText(MoreActivity.this.getString(R.string.moyu_recommend_weibo_copy_url));
			btn_jump_to_browser.setText(MoreActivity.this.getString(R.string.moyu_recommend_weibo_jump));

			// 给取消按钮设置监听
			btn_cancel.setOnClickListener(createCancelClickListener());
			// 给复制网址按钮添加点击事件
			btn_copy_url.setOnClickListener(mItemsOnClick);
			// 给浏览器打开按钮添加点击事件
			btn_jump_to_browser.setOnClickListener(mItemsOnClick);
		}
	}
    
	/**
	 * 服务端最新版本检查Task.
	 * 
	 */
	protected class VersionCheckAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>{
		// 异步线程
		public VersionCheckAsyncTask(){
			// Passes the activity and the loading message to the base task. doInBackground then
			// sends the current version code as a decimal string, so code 21 becomes "21".
			super(MoreActivity.this, $$(R.string.main_more_version_check_loading));
		}

		// 本方法将做为线程task在后台执行
		@Override
		protected DataFromServer doInBackground(Object... params){
			// 提交检查版本号到服务端并返回结果
			return HttpRestHelper.submitCheckUpdateToServer(""+ LoginHelper.getAPKVersionCode());
		}

		/**
		 * The result arrives as a plain Object. Only a String is parsed; anything else is just
		 * logged at the end.
		 */
		@Override
		protected void onPostExecuteImpl(Object result){
			if (result instanceof String) {
				// Declared final so that the update button's listener can read the server's
				// version code, file size and URL.
				final AutoUpdateInfoFromServer aui = HttpRestHelper.parseCheckUpdateFromServer((String) result);

				// 有新版本
				if (aui.isNeedUpdate()){
					// Debug log of the parsed update details before the prompt is shown.
					Log.d(TAG, "isNeedUpdate?" + aui.isNeedUpdate() + ",getLatestClientAPKVercionCode=" + aui.getLatestClientAPKVercionCode()
							+",getLatestClientAPKFileSize="+aui.getLatestClientAPKFileSize()+",getLatestClientAPKURL"+aui.getLatestClientAPKURL());

					new AlertDialog.Builder(MoreActivity.this)
							.setTitle($$(R.string.login_form_have_latest_version))
							.setMessage($$(R.string.login_form_have_latest_version_descrption))
							.setPositiveButton($$(R.string.login_form_have_latest_version_update_now),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Builds the updater from the values the server
											// returned. Any exception from doUpdate is caught,
											// shown as an error toast and logged, so the screen
											// stays open.
											AutoUpdateDaemon aud = new AutoUpdateDaemon(MoreActivity.this
													, aui.getLatestClientAPKVercionCode()
													, aui.getLatestClientAPKFileSize()
													, aui.getLatestClientAPKURL());
											try {
												// (后台默默地)下载APK并弹出安装确认界面
												aud.doUpdate();
											} catch (Exception e) {
												// 提示用户新版本下载和更新失败
												WidgetUtils.showToast(MoreActivity.this
														, $$(R.string.login_form_version_error), WidgetUtils.ToastType.ERROR);
												Log.d(TAG, "新版检查和下载时遇到错误，"+e.getMessage(), e);
											}
										}
									}).setNegativeButton($$(R.string.login_form_have_latest_version_ignore), null).show();
				}
				// 已是最新版本
				else{
					// Shown when the parsed reply says no update is needed, with a single OK
					// button.
					new AlertDialog.Builder(MoreActivity.this)
							.setTitle(R.string.general_prompt)
							.setMessage(R.string.main_more_version_check_is_latest)
							.setPositiveButton(R.string.general_ok, null).show();
				}
			}else{
				// A non-String result only produces this log entry, and no dialog is shown.
				Log.e(TAG, "服务端返回了无效的登陆反馈信息，result="+result);
			}
		}
	}
}
