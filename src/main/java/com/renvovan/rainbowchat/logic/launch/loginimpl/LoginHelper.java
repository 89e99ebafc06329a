/*
 * Takes a login from the HTTP credential check through to the long-lived IM connection.
 * Login$CheckUpdateAsyc submits a LoginInfo2 built by constructLoginInfo. When the credentials are
 * accepted, it stores the token and user id, may offer an upgrade, and passes the authenticated
 * user to doLoginIMServer. doLoginIMServer sends the IM login. If the send succeeds, it shows the
 * shared progress dialog, arms a retry prompt for the timeout, and registers an observer that
 * closes the dialog and runs the caller's success observer when the server reports code 0. The APK
 * version is read once when the class loads and is used both in the request and in the
 * forced-upgrade check.
 */
package com.renvovan.rainbowchat.logic.launch.loginimpl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selsatec.android.AutoUpdateDaemon;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.selsatec.framework.dto.LoginInfo2;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VVP2PProvider;
import com.renvovan.rainbowchat.logic.chat_root.meta.BusinessIntelligence;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.UserInfo;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.moyu.CallbackListener;
import com.renvovan.rainbowchat.network.http.moyu.HttpRequest;
import com.renvovan.rainbowchat.network.http.moyu.RequestCallBack;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.JsonUtil;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆相关操作的动作类。
 */
public class LoginHelper
{
	/** Log TAG */
	public final static String TAG = LoginHelper.class.getSimpleName();
	
	// 版本号
	private static int versionCode;
	private static String versionName = ""; 
	
	// 程序启动时加载版本号
	static
	{
		// 读取本程序的版本信息
		initProgrammVersion();
	}
	
	/**
	 * 读取程序的版本信息
	 */
	private static void initProgrammVersion()
	{
		// This runs only from the static initializer. If MyApplication.getInstance2() returns null
		// at class load, versionCode stays 0 and versionName keeps its initial value for the life
		// of the process.
		try
		{
			Context ccme = MyApplication.getInstance2();
			if(ccme != null)
			{
				// Flags 0 asks for no extra package data, since only versionCode and versionName
				// are read.
				PackageInfo packageInfo = ccme.getPackageManager().getPackageInfo(ccme.getPackageName(), 0);
				versionCode = packageInfo.versionCode;
				versionName = packageInfo.versionName;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.d(TAG, "读程序版本信息时出错,"+e.getMessage(), e);
		}
	}
	
	/**
	 * Returns the code captured at class load. A 0 here makes the forced-upgrade check treat this
	 * build as older than any positive required version.
	 */
	public static int getAPKVersionCode()
	{
		return  versionCode;
	}
	
	public static String getAPKVersionName()
	{
		return versionName;
	}
	
	/**
	 * fireAfterSendLogin reports only whether the local socket send worked. The server's verdict
	 * arrives later through loginOkObserver, which the IM client's base event listener calls. The
	 * same user id, token and success observer are kept so that a retry can resend exactly the
	 * same login.
	 */
	private static void doLoginIMServer(final Activity parentActivity
			, final String loginUserId, final String loginToken
			, final Observer afterLoginIMServerSucessObs)
	{
		new LocalUDPDataSender.SendLoginDataAsync(parentActivity, loginUserId, loginToken)
		{
			// Resolves string resources against parentActivity, which the dialogs below need.
			private String $$(int strRes){
				return parentActivity.getResources().getString(strRes);
			}
			
			// Code 0 means the login packet left the socket. Any other value means it could not be
			// sent, and no server reply should be awaited.
			@Override
			protected void fireAfterSendLogin(int code)
			{
				// 底层socket的发送成功了
				if(code == 0)
				{
					// * 存放一些将来当登录时（且成功连接上了服务器时）需要用到的观察者对象
					Observer retryObserver = new Observer()
					{
						// Runs when the dialog's delayed timer fires before any result has closed
						// it. Retry calls doLoginIMServer again recursively. Cancel closes the
						// dialog, which also clears this observer and removes the pending timer.
						@Override
						public void update(Observable observable, Object data)
						{
							// 提示用户是否重试
							new AlertDialog.Builder(parentActivity)
									.setTitle($$(R.string.login_form_connect_to_chatserver_timeout_title))
									.setMessage($$(R.string.login_form_connect_to_chatserver_timeout_content))
									.setPositiveButton($$(R.string.login_form_connect_to_chatserver_timeout_retry), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											// 用户要求重试，此处重试仍然用原来的登录信息
											doLoginIMServer(parentActivity, loginUserId, loginToken, afterLoginIMServerSucessObs);
										}
									})
									.setNegativeButton($$(R.string.general_cancel), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											// 用户要求取消，正在显示的“连接服务器...”之进度条此时可以关闭
											OnLoginIMServerDialogProgress.getInstance(parentActivity).showProgressDialogForPairing(false);
										}
									}).show();
						}};
					
					// * 跳转登录成功后要到达的目标页面
					Observer loginOkObserver = new Observer()
					{
						// Closing the dialog first removes the pending timer and clears the retry
						// observer, so the retry prompt cannot appear after a result. data carries
						// the server's result as an Integer, where 0 means success. For example, a
						// reply of 0 runs afterLoginIMServerSucessObs, while a reply of 5 shows
						// the error dialog with the text "(5)".
						@Override
						public void update(Observable observable, Object data)
						{
							// 登录（成功连接）IM长连接服务器的指令已成功发出，那么此时所谓的“连接服务器”的进度条就可以关闭了
							OnLoginIMServerDialogProgress.getInstance(parentActivity).showProgressDialogForPairing(false);
							
							int errCode = ((Integer)data).intValue();
							//////// 登录成功
							if(errCode == 0)
							{
								// * 启动之前挂空在这里的进登录成功后的下一个页面的动作
								if(afterLoginIMServerSucessObs != null)
									afterLoginIMServerSucessObs.update(null, null);
							}
							//////// 登录失败
							else
							{
								// 显示通用的提示信息给用户
								new AlertDialog.Builder(parentActivity).setTitle(R.string.general_error)
										.setMessage("Connected to chat server failure("+errCode+")")
										.setPositiveButton(R.string.general_ok, null).show();
							}
						}};
					
					////////////////////////////////////////////////////////////////////////////////////////////////
					// * 正式执行登录IM服务器动作
					OnLoginIMServerDialogProgress.getInstance(parentActivity).showProgressDialogForPairing(true);
					// Every call here passes the same parentActivity, so getInstance returns the
					// one dialog instance that showing just armed. The delayed runnable reads
					// retryObsrver only when it fires, RETRY_DELAY later, so storing the observer
					// right after show is early enough.
					OnLoginIMServerDialogProgress.getInstance(parentActivity).setRetryObsrver(retryObserver);
					// Hands loginOkObserver to the IM client's base event listener, which calls it
					// when the server's login response arrives.
					MyApplication.getInstance(parentActivity).getIMClientManager().getBaseEventListener()
							.setLoginOkForLaunchObserver(loginOkObserver);
					Log.d(LoginHelper.TAG, "登陆IM长连接服务器的指令已成功发出！");
				}
				// 底层socket发送失败
				else
				{
					// 显示通用的提示信息给用户
					WidgetUtils.showToast(context, "socket长连接失败，请检查您的网络！", WidgetUtils.ToastType.ERROR);
					
					// The dialog was never shown on this path. Hiding it still removes any timer
					// and clears the retry observer held by the shared instance.
					OnLoginIMServerDialogProgress.getInstance(parentActivity).showProgressDialogForPairing(false);
				}

			}
			
		}.execute();
	}
	
	/**
	 * Fetches the user's profile with a GET keyed by the stored user id, opens the portal, logs
	 * into VVP2PProvider, then finishes the login activity. The profile is handled only inside the
	 * callback, which writes each field into preferences through parentActivity.
	 */
	public static void afterLoginIMServerSucess(final Activity parentActivity)
	{
		// 获取当前用户信息
		System.out.println("IM 通讯成功，尝试获取个人信息");
		RequestCallBack cast=new RequestCallBack(new CallbackListener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					// getJSONObject throws JSONException when the reply has no "data" object. The
					// catch below then swallows it, and nothing is saved.
					UserInfo info= JsonUtil.StringToJson(jsonObject.getJSONObject("data").toString(),UserInfo.class);
					System.out.println("182-777:"+jsonObject.getJSONObject("data").toString());
					// A field is written only when it is non-null, so an absent field leaves
					// whatever value that preference key already held. Most values are turned into
					// strings with +"". user_desc and qq are passed as they are.
					if(info!=null){
						if(info.getUser_uid()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity, "USER_INFO_USER_ID", info.getUser_uid()+"");
						if(info.getNickname()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_USER_NICKNAME",info.getNickname()+"");
						if(info.getUser_sex()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_USER_SEX",info.getUser_sex()+"");
						if(info.getUser_avatar_file_name()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_USER_AVATAR",info.getUser_avatar_file_name()+"");
						if(info.getPhone()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_USER_PHONE",info.getPhone()+"");
						if(info.getUser_desc()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_MOTTO",info.getUser_desc());
						if(info.getLevel()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_USER_LEVEL",info.getLevel()+"");
						if(info.getVip()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_VIP",info.getVip()+"");
						if(info.getPoints()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_POINTS",info.getPoints()+"");
						if(info.getCoins()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_COINS",info.getCoins()+"");
						if(info.getIs_auth()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_IS_AUTH",info.getIs_auth()+"");
						if(info.getAuth_type()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_AUTH_TYPE",info.getAuth_type()+"");
						if(info.getProvince_code()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_PROVINCE_ID",info.getProvince_code()+"");
						if(info.getCity_code()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_CITY_ID",info.getCity_code()+"");
						if(info.getSort()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_SORT",info.getSort()+"");
						if(info.getBirthday()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_BIRTHDAY",info.getBirthday()+"");
						if(info.getConstellation()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_CONSTELLATION",info.getConstellation()+"");
						if(info.getZodiac()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_ZODIAC",info.getZodiac()+"");
						if(info.getUser_mail()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_EMAIL",info.getUser_mail()+"");
						if(info.getNet_age()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_NET_AGE",info.getNet_age()+"");
						if(info.getBlood_group()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_BLOOD_GROUP",info.getBlood_group()+"");
						if(info.getHometown()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_HOMETOWN",info.getHometown()+"");
						if(info.getProfession()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_PROFESSION",info.getProfession()+"");
						if(info.getCreate_time()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_CREATE_TIME",info.getCreate_time()+"");
						if(info.getUpdate_time()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_UPDATE_TIME",info.getUpdate_time()+"");
						if(info.getZodiac_name()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_ZODIAC_NAME",info.getZodiac_name()+"");
						if(info.getConstellation_name()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_CONSTELLATION_NAME",info.getConstellation_name()+"");
						if(info.getQq()!=null)
							PreferencesToolkits.saveUserInfo(parentActivity,"USER_INFO_QQ",info.getQq());
					}else{
						System.out.println("个人信息获取失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int errorcode, String error) {
				System.out.println("个人信息获取错误。 ERRORCODE:"+errorcode+"MESSAGE:"+error);
			}
		});

		// This user id is the one Login$CheckUpdateAsyc saved after the HTTP login was accepted.
		String loginUserId = PreferencesToolkits.getUserId(parentActivity);

		HttpRequest httpRequest=new HttpRequest(parentActivity);
		HashMap<String,String> params=new HashMap<>();
		params.put("user_uid",loginUserId);
		httpRequest.OkHttpGetJson(MyApplication.PERSON_INFO_URL, params, cast);

		parentActivity.startActivity(IntentFactory.createPortalIntent(parentActivity));

		try {
			// Uses the local user info that was set before doLoginIMServer ran. Any exception is
			// only printed, so the login screen still finishes.
			VVP2PProvider.getInstance(MyApplication.getInstance(parentActivity)).login(MyApplication.getInstance(parentActivity).getIMClientManager().getLocalUserInfo().getUser_uid());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 关闭登陆界面
		parentActivity.finish();
	}

	/**
	 * Ignores c. It opens the portal and finishes, without the profile fetch or the VVP2PProvider
	 * login.
	 */
	public static void afterLoginIMServerSucess(final Activity parentActivity,Class c)
	{
		parentActivity.startActivity(IntentFactory.createPortalIntent(parentActivity));
		// 关闭登陆界面
		parentActivity.finish();
	}

	/** 
	 * 构建loginfo对象。
	 * 
	 * @param activity
	 * @param loginName
	 * @param loginPsw
	 * @return
	 */
	public static LoginInfo2 constructLoginInfo(Activity activity, String loginName, String loginPsw)
	{
		// 取得当前移动设备的相关数据
		String deviceInfo = JSON.toJSONString(new BusinessIntelligence(activity), true);
		// deviceInfo is the BusinessIntelligence snapshot serialized by fastjson with pretty
		// formatting on. The client version is sent as the decimal string of the APK version code,
		// for example 12 becomes "12".
		LoginInfo2 loginInfo = new LoginInfo2();
		loginInfo.setLoginName(loginName);
		loginInfo.setLoginPsw(loginPsw);
		loginInfo.setClientVersion(getAPKVersionCode()+"");
		loginInfo.setDeviceInfo(deviceInfo);
		loginInfo.setOsType("0");// 0:Android 1:ios
		return loginInfo;
	}
	
	/**
	 * 进行登录的异步Task。
	 */
	public static class Login$CheckUpdateAsyc extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		private String $$(int strRes) {
			return context.getResources().getString(strRes);
		}
		
		/**
		 * loginInfo is submitted to the server and, once accepted, saved as the default login name
		 * and password. afterLoginHttpServerFailObs runs when the credentials are rejected or the
		 * task fails. afterLoginIMServerSucessObs is passed on to doLoginIMServer.
		 */
		private LoginInfo2 loginInfo = null;
		private Observer afterLoginHttpServerFailObs = null;
		private Observer afterLoginIMServerSucessObs = null;
		
		public Login$CheckUpdateAsyc(Activity parentActivity
				, LoginInfo2 loginInfo
				, Observer afterLoginHttpServerFailObs
				, Observer afterLoginIMServerSucessObs)
		{
			// The loading text is resolved from parentActivity before the superclass is built.
			super(parentActivity, parentActivity.getResources().getString(R.string.login_form_loading_login));
			this.loginInfo = loginInfo;
			this.afterLoginHttpServerFailObs = afterLoginHttpServerFailObs;
			this.afterLoginIMServerSucessObs = afterLoginIMServerSucessObs;
		}

		/**
		 * Returns the server reply unchanged. onPostExecuteImpl expects a JSON string in it.
		 */
		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// 网络访问向服务端提交登陆请求
			return HttpRestHelper.submitLoginToServer(loginInfo);
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// Only a String result is parsed. It should hold the keys update_info and authed_info,
			// and a missing authed_info means the credentials were rejected. Any other result type
			// is only logged.
			if(result instanceof String)
			{
				com.alibaba.fastjson.JSONObject jsonTmp = com.alibaba.fastjson.JSONObject.parseObject((String)result);
				
				String updateInfoJson = jsonTmp.getString("update_info");
				String authedInfoJson = jsonTmp.getString("authed_info");
				
				System.out.println("服务端返回>>updateInfoJson="+updateInfoJson+", userInfoJson="+authedInfoJson);
				
				//**用户身份通过服务端验证
				if(authedInfoJson != null)
				{
					// 登陆成功后把用户成功输入帐号信息的信息保存起来
					if(loginInfo != null) 
						PreferencesToolkits.saveDefaultLoginName(context, 
								new LoginInfoToSave(loginInfo.getLoginName(), loginInfo.getLoginPsw()));
					
					//** 先读取服务端反馈的APP参数设置（以便用来判断是否要自动升级等）
					final AutoUpdateInfoFromServer updateInfo = new Gson().fromJson(updateInfoJson, AutoUpdateInfoFromServer.class);
					// 再读取服务端反馈的登陆验证成功的用户信息
					final RosterElementEntity userAuthedInfo = HttpRestHelper.parseLoginFromServer(authedInfoJson);
					
					// 服务端身份验证通过后就存放好此token了，将来聊天时就要用它哟
					PreferencesToolkits.saveToken(context, userAuthedInfo.getToken());

					// 服务端身份验证通过后就存放好此userId了，将来聊天时就要用它哟
					PreferencesToolkits.saveUserId(context, userAuthedInfo.getUser_uid());
					
					// 如果在APP参数设置中指示有新版本，就提示用户升级
					if(updateInfo != null && updateInfo.isNeedUpdate())
					{
						// The token and user id are already saved before this dialog appears. The
						// IM connection continues only from the ignore button, so choosing update
						// now starts AutoUpdateDaemon and never connects.
						Log.d(LoginHelper.TAG, "isNeedUpdate?"+updateInfo.isNeedUpdate()+",getLatestClientAPKVercionCode="+updateInfo.getLatestClientAPKVercionCode()+",getLatestClientAPKFileSize="+updateInfo.getLatestClientAPKFileSize()+",getLatestClientAPKURL"+updateInfo.getLatestClientAPKURL());
						// 弹出升级信息要求用户选择是否要升级
						new AlertDialog.Builder(context).setTitle($$(R.string.login_form_have_latest_version))
								.setMessage($$(R.string.login_form_have_latest_version_descrption))
								.setPositiveButton($$(R.string.login_form_have_latest_version_update_now), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										// The activity may be gone by the time the button is
										// tapped. In that case no download is started.
										Activity parentActivity = getParentActivity();
										if(parentActivity != null)
										{
											AutoUpdateDaemon aud = new AutoUpdateDaemon(parentActivity, updateInfo.getLatestClientAPKVercionCode()
													, updateInfo.getLatestClientAPKFileSize(), updateInfo.getLatestClientAPKURL());
											try
											{
												aud.doUpdate();
											}
											catch (Exception e)
											{
												// A failure to start the download is shown as a
												// toast and logged. The login does not continue.
												WidgetUtils.showToast(context, $$(R.string.login_form_version_error), WidgetUtils.ToastType.ERROR);
												
												Log.d(LoginHelper.TAG, "新版下载时遇到错误，"+e.getMessage(), e);
											}
										}
									}
								})
								.setNegativeButton($$(R.string.login_form_have_latest_version_ignore), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										//** 先尝试看看服务端的要求是否用户必须强制升级了
										if(userAuthedInfo != null && userAuthedInfo.getMustVersion4A() != null)
										{
											// For example, mustVersion 12 with an APK versionCode
											// of 10 shows the "must update" dialog and returns
											// without an IM login. A versionCode of 12 or more
											// falls through to connect.
											int mustVersion = CommonUtils.getIntValue(userAuthedInfo.getMustVersion4A());
											String mustVersionDesc = userAuthedInfo.getMustVersionDesc4A();

											// 有新版本时可以选择忽略不升级，但如果当前APP的版本已经低于了服务端指定的必须升级的版本号，
											// 就弹出一个提示且不继续登录
											if(LoginHelper.getAPKVersionCode() < mustVersion)
											{
												Activity parentActivity = getParentActivity();
												if(parentActivity != null)
												{
													new AlertDialog.Builder(parentActivity).setTitle("您必须更新此版本")
															.setMessage(mustVersionDesc)
															.setPositiveButton("确认", null)
															.show();
												}
												return;
											}
										}
										
										////////////////////////////////////////////////////////////////////////////////////
										// * 读取服务端反馈的登陆验证成功的用户信息后再保存下来
										MyApplication.getInstance(context).getIMClientManager().setLocalUserInfo(userAuthedInfo);
										
										// * 开始登陆IM服务器（连接）
										doLoginIMServer(getParentActivity(), userAuthedInfo.getUser_uid(), userAuthedInfo.getToken(), afterLoginIMServerSucessObs);
									}
								}).show();
					}
					//** 没有升级的执行完成后的后续跳转操作（服务端没返回新版本信息即视为没有）
					else
					{
						////////////////////////////////////////////////////////////////////////////////////
						// * 读取服务端反馈的登陆验证成功的用户信息后再保存下来
						MyApplication.getInstance(context).getIMClientManager().setLocalUserInfo(userAuthedInfo);
						
						// * 开始登陆IM服务器（连接）
						doLoginIMServer(getParentActivity(), userAuthedInfo.getUser_uid(), userAuthedInfo.getToken(), afterLoginIMServerSucessObs);
					}
				}
				//** 用户身份没通过服务端验证
				else
				{
					// The prompt and the fail observer run only while the activity is alive and
					// not finishing. Otherwise neither runs.
					Activity parentActivity = getParentActivity();
					// 判断界面是否要被关闭（因为本Task执行期间用户可能按了后退键导致要跳转到别的页面了，在那种情况下是无法弹出本提示信息的）
					if(parentActivity != null && !parentActivity.isFinishing())
					{
						new AlertDialog.Builder(context).setTitle(R.string.login_form_error_psw_tip)
								.setMessage(R.string.login_form_error_psw_message)
								.setPositiveButton(R.string.general_ok, null).show();
						
						if(afterLoginHttpServerFailObs != null)
							afterLoginHttpServerFailObs.update(null, null);
					}
				}
			}
			else
			{
				// Only logged. Neither observer is called on this path.
				Log.e(LoginHelper.TAG, "服务端返回了无效的登陆反馈信息，result="+result);
			}
		}

		@Override
		protected void onPostExecuteFailImpl(Object result)
		{
			// Notifies the caller's fail observer, if one was given, with null arguments, the same
			// as on a rejected password.
			if(afterLoginHttpServerFailObs != null)
				afterLoginHttpServerFailObs.update(null, null);
		}
		
	}
}
