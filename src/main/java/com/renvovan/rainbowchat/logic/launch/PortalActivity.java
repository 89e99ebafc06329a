/*
 * Hosts the app's main four-tab screen. On create it first runs a health check: if the application
 * flag marks a broken state, it relaunches the package's launcher activity, calls
 * LoginActivity.systemExit and finishes without building anything. Otherwise it registers with
 * AppManager, builds tabs that each host their own activity, and binds GeniusService through the
 * application context. While resumed it puts two observers for incoming video and real-time voice
 * requests on the IM client's data listener, and it clears them on pause. The back key calls
 * LoginActivity.doLogout instead of the default finish, and onDestroy unbinds and deregisters.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selsatec.android.AppManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.moyu.mo_discovery.MoDiscoveryActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_mine.MoMineActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.MoRecommendActivity;
import com.renvovan.rainbowchat.service.GeniusService;

import java.util.Observer;

/**
 * 应用启动的主界面.
 * 
 * 程序的主入口在这个tab主界面里头，目前是：首页、消息、发现、我的四个tab.
 */
public class PortalActivity extends TabActivity {

	/** 日志标识 */
	private final String TAG = PortalActivity.class.getSimpleName();
	
	/** 主界面tab标签切换控件 */
	private TabHost tabNavigator;
	/** 与GeniusService间的关联对象 */
	private GeniusService boundService;
	
	/** 视频聊天请求的观察者对象 */
	private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);
	/** 实时语音聊天请求的观察者对象(该Observer只能使用在非聊天界面里) */
	private Observer realTimeVoiceChatRequestForNotIntChatUIObserver = new ObserverProvider.RealTimeVoiceChatRequestForNotIntChatUIObserver(this);
	
	/** 短按手机后退键退出APP时的退出逻辑处理 */
	@Override
	public void onBackPressed() {
		// 注销当前登录
		LoginActivity.doLogout(this, true, null);
	}
	
	/**
	 * 自定义与Service的Bind实现类.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
		    // The cast works only while GeniusService returns its LocalBinder from onBind;
		    // boundService is non-null only between connect and disconnect.
		    boundService = ((GeniusService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Android calls this when the service's process is lost, not on a normal unbind, so
			// clearing here stops use of a dead reference.
			boundService = null;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// APP异常现场的检查和处理逻辑
		if(this.appHearthCheckInvalid())
			return; 
		
		// 将当前activity存入管理类
		AppManager.getAppManager().addActivity(this);		
		
		// This line is reached only when the health check passed; on the failure path the activity
		// has already called finish() and nothing below runs.
		this.init();
		
		// 绑定GNS服务
		doBindService();
	}
	
	/**
	 * Registering here and setting null in onPause means the listener holds these two observers
	 * only while this screen is in the foreground.
	 */
	@Override
	protected void onResume() {
		// register observer for current activity
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(viodeoChatRequestObserver);
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestForNotIntChatUIObserver(realTimeVoiceChatRequestForNotIntChatUIObserver);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// unregister observer for current activity
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(null);
		// Passing null removes this activity's observers, so requests that arrive while it is
		// paused are not delivered to it.
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestForNotIntChatUIObserver(null);
		super.onPause();
	}
	
	/**
	 * 本Activity的UI组件及相关业务的初始化由此开始.
	 */
	private void init()
	{
		// The layout must be set before getTabHost(), because TabActivity looks up the TabHost
		// inside the current content view.
		setContentView(R.layout.main_portal);

		// 主页面的tab，由java代码动态添加实现
		tabNavigator = this.getTabHost();

		// 以下四块就是对应着要增加TAB到tabhost上的数据，
		// Intent对应的就是点击这个TAB所指定要启动的Activity
		String mo_tab_id_home = this.getString(R.string.moyu_portal_activity_mo_yu);
		// The localized labels also act as tab tags, so the tag of each tab changes with the
		// device language.
		String mo_tab_id_msg = this.getString(R.string.moyu_portal_activity_message);
		String mo_tab_id_discovery = this.getString(R.string.moyu_portal_activity_discovery);
		String mo_tab_id_my = this.getString(R.string.moyu_portal_activity_mine);

		// 添加Tab到tabhost控件
		tabNavigator.addTab(getTabSpec(mo_tab_id_home, R.drawable.mo_tab_bg_home, new Intent(this, MoRecommendActivity.class)));
		// The order of addTab fixes the tab indexes: 0 recommend, 1 alarms (messages), 2 discovery
		// and 3 mine.
		tabNavigator.addTab(getTabSpec(mo_tab_id_msg, R.drawable.mo_tab_bg_message, new Intent(this, AlarmsActivity.class)));
		tabNavigator.addTab(getTabSpec(mo_tab_id_discovery, R.drawable.mo_tab_bg_discovery, new Intent(this, MoDiscoveryActivity.class)));
		tabNavigator.addTab(getTabSpec(mo_tab_id_my, R.drawable.mo_tab_bg_mine, new Intent(this, MoMineActivity.class)));

		// 设置监听器
		this.initListeners();
		// 初始化数据
		this.initDatasForSystem();
		
		setTitle(getString(R.string.portal_activity_news));

		// 先切换到第2个tab，再切回第1个tab
		tabNavigator.setCurrentTab(1);
		// Adding the first tab already selects index 0, so selecting 1 and then 0 makes TabHost
		// create the messages tab's activity at startup instead of on its first tap, and the
		// screen then shows the home tab.
		tabNavigator.setCurrentTab(0);
	}
	
	/**
	 * 构造以给定参数的TabSpec实例.<br>
	 * 用于指定以给参数值所指定的icon、label和点击后将被打开的Activity.
	 * 
	 * @param tagNameAndLabel 本参数既作为该tab上显示的Label文本，又作为TabSpec的tag参数标识
	 * @param iconResID 该tab上显示的Icon对应的资源ID
	 * @param target 当前tab被激活时应该被打开的Activity来从显示
	 * @return 构造好的TabSpec实例引用
	 */
	private TabHost.TabSpec getTabSpec(final String tagNameAndLabel, final int iconResID, final Intent target)
	{
		// The same string is both tag and indicator label, so two tabs with identical label text
		// would get the same tag.
		TabHost.TabSpec ts = tabNavigator.newTabSpec(tagNameAndLabel)
				.setIndicator(getTabItemView(iconResID, tagNameAndLabel))
				.setContent(target);
		return ts;
	}
	
	/**
	 * 提供给要显示为一个tab标签框的xml布局组件.<br>
	 * TabItem就是tabhost中从左至又有那几个"标签框"。<br>
	 * Tab标签中包括图标(icon)、文本(label/tagName)和将被打开的Activity组成.
	 * 
	 * @param iconResID 该tabItem要显示什么样的图标
	 * @param labelString 该tabItem显示的文本(label)
	 * @return 构造好的view实例引用
	 */
	private View getTabItemView(final int iconResID, final String labelString)
	{
		// Inflating with a null parent drops the root's layout params, and TabWidget supplies its
		// own when it adds the indicator.
		View localView = LayoutInflater.from(this).inflate(R.layout.main_portal_tab_item, null);
		
	    // 设置Icon图标
	    ImageView iconView = (ImageView)localView.findViewById(R.id.main_portal_tab_item_iconView);
	    // The null checks let the tab item layout omit the icon or the text view without crashing.
	    if(iconView != null)
	    {
	    	iconView.setImageResource(iconResID);
	    }
	    
	    // 设置Tab上显示的文本(通常为tab页的标识作用)
	    TextView textView = (TextView)localView.findViewById(R.id.main_portal_tab_item_textView);
	    if(textView != null)
	    {
	    	textView.setText(labelString);
	    }
	    
	    return localView;	
	}
	
	// ============================================== 以下是关于本Activity中功能按钮的事件监听器实现代码
	
	private void initListeners()
	{
	}
	
	/**
     * 初始化系统级数据.
     */
	private void initDatasForSystem()
	{
	}
	 
	/**
	 * APP异常现场的检查和处理逻辑.
	 * 
	 * @return true表示当前APP有异常、否则为false（即：当前APP将正常启动）
	 */
	private boolean appHearthCheckInvalid()
	{		
		// Any exception in the check is logged and counts as "healthy", so startup continues
		// normally.
		try 
		{
			// 本Activity的简单类名
			String currentActivityName = this.getClass().getSimpleName();
			
			// Only the value -1 means an abnormal state, and every other flag value lets the
			// portal start.
			boolean invalid = MyApplication.appHearthCheckFlag == -1;
			if(invalid) 
			{
				Log.w(TAG, "【APP异常现场检查-主】"
						+"已在"+currentActivityName+"中检测到APP异常现场，马上进入异常重启逻辑（即接力跳转到闪屏入口界面【第2/2步】）。。。"
						);
				
	    		// The application context is used for the restart. FLAG_ACTIVITY_NEW_TASK is
	    		// needed when starting an activity from a non-activity context, and CLEAR_TOP
	    		// drops activities above the launcher.
	    		Context ctx = MyApplication.getInstance2();
	    		// 从APP的入口Activity重新启动
	    		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(
        		ctx.getPackageName());
		    	// getLaunchIntentForPackage can return null. The resulting NullPointerException is
		    	// caught below, so the method then returns false and startup continues.
		    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	ctx.startActivity(intent);
		    	// 退出系统
		    	LoginActivity.systemExit(ctx, false);
		    	
		    	// 结束当前已无意义的Activity
		    	finish();
				// Returning true makes onCreate return at once, skipping AppManager registration,
				// the tab setup and the service binding.
				return true;
			}
			else
			{
				Log.d(TAG, "【APP异常现场检查-主】"
						+"在"+currentActivityName+"中未检测到APP异常现场，什么也不需要做！（MyApplication.appHearthCheckFlag="+MyApplication.appHearthCheckFlag+"）");
				
				return false;
			}
		} 
		catch (Exception e)
		{
			Log.w(TAG, e);
			return false;
		}
	}
	
	/**
	 * The binding is made on the application context, so the unbind in doUnbindService must use
	 * the same context and the same connection object.
	 */
	protected void doBindService()
	{
		// 绑定GNS服务
		this.getApplicationContext().bindService(
				new Intent(this.getApplicationContext(), GeniusService.class)
				, serviceConnection
				, Context.BIND_AUTO_CREATE);
	}
	protected void doUnbindService()
	{
		// unbindService throws IllegalArgumentException when the connection is not bound, for
		// example after onCreate returned early from the health check, and that exception is
		// swallowed here.
		try
		{
			this.getApplicationContext().unbindService(serviceConnection);
		} 
		catch (Exception e) {}
	}
	
	@Override
	protected void onDestroy() 
	{

		// The unbind and AppManager removal also run when onCreate returned early, so both must
		// tolerate never having been set up.
		super.onDestroy();
		
		doUnbindService();
		
		// 将当前activity移出管理类
		AppManager.getAppManager().removeActivity(this);		
	}
}
