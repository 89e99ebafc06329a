/*
 * Holds the app's server endpoints and serves as the Android Application singleton that owns the
 * long-lived managers. Every endpoint string is built once when the class loads, from system
 * properties with defaults. There are three bases: a scheme, a root host for the controller path,
 * and a second host for the "/api/..." calls. onCreate stores the instance, installs a crash
 * handler that chains to the previous default, and creates the IM client manager and the big-file
 * upload and download managers. It then builds the MallGlobal, whose callbacks read the IM
 * manager's local user, so imClientManager must exist before the mall is used.
 */
package com.renvovan.rainbowchat;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.selsatec.android.ApplicationRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.mall.MallGlobal;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileDownloadManager;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

/**
 * Implements MallGlobal.RobotimeMallProvider so mall code can reach the single MallGlobal built in
 * onCreate through getRobotimeMall.
 */
public class MyApplication extends ApplicationRoot implements MallGlobal.RobotimeMallProvider {

	// 以下为服务器配置
	/** 访问服务器的协议：https，账号、验证码和个人资料加密传输 */
	public final static String HTTP_SERVER_SCHEME = System.getProperty("HTTP_SERVER_SCHEME", "https");
	/** RainbowChat服务器面向JavaEE的http服务地址（含端口） */
	public final static String HTTP_SERVER_ROOT_URL = System.getProperty("HTTP_SERVER_ROOT_URL", "im.chat-server.example:8080");
	/** RainbowChat服务器面向PHP的http服务地址 */
	public final static String HTTP_SERVER_JQ_URL = System.getProperty("HTTP_SERVER_JQ_URL", "www.chat-server.example");
	/** RainbowChat服务器部署根路径 */
	public final static String HTTP_COMMON_CONTROLLER_URL = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_ROOT_URL + "/rainbowchat_pro/";

	public static final String RANDOM_RECOMMEND_URL = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/feeds/random";
	public static final String GET_USER_ZONE_PIC = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/user/zone";
	public static final String GET_FEEDS_HISTORY = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/user/feeds";
	public static final String GET_TAG_URL = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/tag/hotList";
	public static final String TAG_RECOMMEND_URL = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/feeds/list";
	public static final String SEARCH_PEOPLE_URL = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/search/user";
	public static final String DIAN_ZAN_URL = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/feeds/like";
	public static final String PERSON_INFO_URL = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/user/profile";
	public static final String POST_BACKGROUND_PIC = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/user/zoneSetting";
	public static final String POST_COLLECTION = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/feeds/favorite";
	public static final String POST_PUBLISH_NEWS = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/feeds/create";
	public static final String POST_USER_REGISTER = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/user/register";
	public static final String POST_USER_CERTIFICATION = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/user/certification";
	public static final String POST_FEEDS_PUBLIC = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/feeds/setPublic";
	public static final String UPDATE_PERSONAL_INFO_URL = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/user/saveProfile";
	public static final String POST_USER_SEND_CODE = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/sms/sendCode";
	public static final String POST_USER_RESET_PSW = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/user/resetPassword";
	public static final String POST_UPLOAD_FILE = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/file/upload";
	public static final String POST_DELETE_FEEDS = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/feeds/delete";
	public static final String GET_HELP_DETAIL = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/help/detail";
	public static final String GET_HELP_CENTER = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/help/list";
	public static final String POST_FEEDS_FEEDBACK = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/feeds/feedback";
	public static final String GET_COMMENT_LIST = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/comment/list";
	public static final String GET_VERIFICATION_CODE = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/common/captcha";
	public static final String GET_ALBUM = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/user/album";
	public static final String GET_LIKE_LIST = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/feeds/likeUsers";
	public static final String GET_NEWS_DETAIL = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/feeds/detail";
	public static final String GET_FEEDS_EXTENTION_HISTORY = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/feeds/historyExtension";
	public static final String GET_FEEDS_EXTENTION_CONFIG = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/feeds/extensionConfig";
	public static final String POST_DELETE_COMMENT = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/comment/delete";
	public static final String POST_ADD_COMMENT = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_JQ_URL + "/api/comment/create";
	/**
	 * The IM socket host comes from its own property and does not follow either HTTP host.
	 */
	public static final String IM_SERVER_IP = System.getProperty("IM_SERVER_IP", "im.chat-server.example");
	/**
	 * Integer.getInteger falls back to 9903 when the property is absent or cannot be parsed as an
	 * int.
	 */
	public static final int IM_SERVER_PORT = Integer.getInteger("IM_SERVER_PORT", 9903);

	//======================================================================================================= 附件相关配置
	/** 头像上传地址 */
	public final static String AVATAR_UPLOAD_CONTROLLER_URL_ROOT = HTTP_COMMON_CONTROLLER_URL + "UserAvatarUploader";
	/**
	 * HTTP_COMMON_CONTROLLER_URL already ends with "/", so each controller name here is appended
	 * with no leading slash.
	 */
	public final static String AVATAR_DOWNLOAD_CONTROLLER_URL_ROOT = HTTP_COMMON_CONTROLLER_URL + "UserAvatarDownloader";
	
	public final static String MSG$IMG_UPLOAD_CONTROLLER_URL_ROOT = HTTP_COMMON_CONTROLLER_URL + "MsgImageUploader";
	/** 语音消息上传地址 */
	public final static String VOICE$MSG_UPLOAD_CONTROLLER_URL_ROOT = HTTP_COMMON_CONTROLLER_URL + "MsgVoiceUploader";
	
	public final static String BIG_FILE_UPLOADER_CONTROLLER_URL_ROOT = HTTP_COMMON_CONTROLLER_URL + "BigFileUploader";
	
	public final static String LOCATION_PREVIEW_UPLOADER_CONTROLLER_URL_ROOT = HTTP_COMMON_CONTROLLER_URL + "LocationPreviewUuserploader";
	
	public final static String MY$PHOTO_UPLOAD_CONTROLLER_URL_ROOT = HTTP_COMMON_CONTROLLER_URL + "MyPhotoUploder";
	
	public final static String MY$VOICE_UPLOAD_CONTROLLER_URL_ROOT = HTTP_COMMON_CONTROLLER_URL + "MyVoiceUploader";

	public final static String SHORTVIDEO_UPLOADER_CONTROLLER_URL_ROOT = HTTP_COMMON_CONTROLLER_URL + "ShortVideoUploader";
	
	public final static String BIG_FILE_DOWNLOADER_CONTROLLER_URL_ROOT = HTTP_COMMON_CONTROLLER_URL + "BigFileDownloader";
	
	/**binary下载*/
	public final static String BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT = HTTP_COMMON_CONTROLLER_URL + "BinaryDownloader";
	
	public final static String SHORTVIDEO_DOWNLOADER_CONTROLLER_URL_ROOT = HTTP_COMMON_CONTROLLER_URL + "ShortVideoDownloader";
	
	public final static String SHORTVIDEO_THUMB_UPLOADER_CONTROLLER_URL_ROOT = HTTP_COMMON_CONTROLLER_URL + "ShortVideoThumbUploader";
	
	public final static String SHORTVIDEO_THUMB_DOWNLOADER_CONTROLLER_URL_ROOT = HTTP_COMMON_CONTROLLER_URL + "ShortVideoThumbDownloader";
	
	//======================================================================================================= 附件相关配置
	
	public final static String DIR_OF_MALL_GOODS_PICS_URL_ROOT = HTTP_COMMON_CONTROLLER_URL+ "temp_for_mall/";

	/**
	 * Built from the scheme and root host directly instead of from HTTP_COMMON_CONTROLLER_URL, yet
	 * it yields the same "/rainbowchat_pro/" prefix; keep the two in step if the deployment path
	 * changes.
	 */
	public final static String PAYPAL_EXPRESS_CHECK_OUT_RETURN_URL = HTTP_SERVER_SCHEME + "://" + HTTP_SERVER_ROOT_URL + "/rainbowchat_pro/paypal/result.jsp";
	/**
	 * A literal, not read from any system property, unlike the server hosts above.
	 */
	public final static String PAYPAL_EXPRESS_CHECK_OUT_ADDRESS = "https://www.paypal.com/cgi-bin/webscr";			//正式地址（非沙箱）
	/**
	 * Passed to the mall as the seller account in getPayPalExpressCheckOutConfig.
	 */
	public final static String PAYPAL_BUSINESS_SELLER_MAIL = "contact@mail.example";
	
	//======================================================================================================= 通告相关配置
	public static final String RBCHAT_QNA_EN_URL = HTTP_COMMON_CONTROLLER_URL + "clause/qna.html";
	/**
	 * The clause pages come in EN and CN pairs under the same controller root; the caller chooses
	 * which variant to open.
	 */
	public static final String RBCHAT_QNA_CN_URL = HTTP_COMMON_CONTROLLER_URL + "clause/qna_cn.html";
	
	public static final String RBCHAT_REGISTER_AGREEMENT_EN_URL = HTTP_COMMON_CONTROLLER_URL + "clause/agreement.html";
	public static final String RBCHAT_REGISTER_AGREEMENT_CN_URL = HTTP_COMMON_CONTROLLER_URL + "clause/agreement_cn.html";
	public static final String RBCHAT_REGISTER_AGREEMENT_CN_URLALL = HTTP_COMMON_CONTROLLER_URL + "clause/privacyandagreement_cn.html";
	//rainbowChat的隐私声明
	public final static String RBCHAT_PRIVACY_EN_URL = HTTP_COMMON_CONTROLLER_URL + "clause/privacy.html";
	public final static String RBCHAT_PRIVACY_CN_URL = HTTP_COMMON_CONTROLLER_URL + "clause/privacy_cn.html";
	//官方信息
	public final static String RBCHAT_OFFICAL_WEBSITE = "http://www.im-community.example";
	public static final String RBCHAT_OFFICAL_MAIL = "contact@mail.example";
	//======================================================================================================= 通告相关配置
		
	//======================================================================================================= 其它设置
	/** 是否不提供实时音视频服务 */
	public static final boolean NO_REAL_TIME_VOICE$VEDIO_SERVICE = false;
	//======================================================================================================= 其它设置

	/** 全局const配置对象 */
	public final Const _const = new Const();

	/**
	 * Set only in onCreate, so getInstance2 returns null for any caller that runs before the
	 * Application is created.
	 */
	private static MyApplication self = null;


	/** mall全局上下文 */
	private MallGlobal robotimeMall = null;

	static {
		// The static block runs once at class load, before any instance or onCreate, so these
		// library flags are set before the SDK or widgets are used.
		WidgetUtils.toastTypeSurport = 31;
		ClientCoreSDK.DEBUG = false;
	}

	@Override
	public void onCreate() {
		// super.onCreate runs first so ApplicationRoot finishes its own setup before the managers
		// below are built.
		super.onCreate();

		self = this;
		
		// 设置全局的未捕获异常handler
		defaultSystemUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The previous default handler is read on the line above before this one replaces it; in
		// the other order the saved handler would be this one, and its final delegation would call
		// itself.
		Thread.setDefaultUncaughtExceptionHandler(rainbowChatUncaughtExceptionHandler);
		
		// Created before the mall because the MallGlobal callbacks dereference imClientManager on
		// every call.
		imClientManager = new IMClientManager(this);
		bigFileUploadManager = new BigFileUploadManager(this);
		bigFileDownloadManager = new BigFileDownloadManager(this);

		// mall全局上下文
		this.robotimeMall = this.createRobotimeMall();
	}
		
	/**
	 * Field initializers run during construction, before the framework calls onCreate, so this
	 * null is replaced there and never overwrites a live manager.
	 */
	private BigFileUploadManager bigFileUploadManager = null;

	public BigFileUploadManager getBigFileUploadManager() {
		return bigFileUploadManager;
	}
	
	private BigFileDownloadManager bigFileDownloadManager = null;

	public BigFileDownloadManager getBigFileDownloadManager() {
		return bigFileDownloadManager;
	}

	private IMClientManager imClientManager = null;

	public IMClientManager getIMClientManager() {
		return imClientManager;
	}

	/**
	 * 系统默认的未捕获异常handler。
	 */
	private Thread.UncaughtExceptionHandler defaultSystemUncaughtExceptionHandler = null;
	/**
	 * 正常业务代码的异常处理。
	 */
	private Thread.UncaughtExceptionHandler rainbowChatUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler(){

		// Logs the throwable, shuts the app down through LoginActivity.systemExit, and only then
		// hands the same thread and throwable to the saved system handler.
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {

			// The null check guards only the logging; the exit and the delegation still run.
			if(ex != null)
				Log.e("_unCaughtExHandler", ex.getMessage(), ex);

			// 退出程序
			LoginActivity.systemExit(MyApplication.this, true);

			// 交给系统默认的handler处理
			defaultSystemUncaughtExceptionHandler.uncaughtException(thread, ex);
		}
		
	};
    
    /** 照片列表是否需要刷新的标志 */
    private boolean needRefreshPhotoListForUpdate = false;
	
	/**
	 * A plain unsynchronized flag that keeps its value until a caller sets it again; nothing here
	 * resets it automatically.
	 */
	public boolean isNeedRefreshPhotoListForUpdate(){
		return needRefreshPhotoListForUpdate;
	}
	public void setNeedRefreshPhotoListForUpdate(boolean v){
		this.needRefreshPhotoListForUpdate = v;
	}
	
	/** App启动后心跳检查动作标志 */
	public static int appHearthCheckFlag = -1;

	/**
	 * Callbacks in the anonymous subclass read current state on each call, so login and logout are
	 * reflected without rebuilding the mall.
	 */
	private MallGlobal createRobotimeMall() {
		return new MallGlobal(HTTP_COMMON_CONTROLLER_URL
				, DIR_OF_MALL_GOODS_PICS_URL_ROOT)
		{
			@Override
			public String getLoginedUserUid() {
				// Returns null when no local user info is held, so mall code sees a logged-out
				// user as a null uid; getUser_mail below follows the same rule.
				return imClientManager.getLocalUserInfo() != null?imClientManager.getLocalUserInfo().getUser_uid():null;
			}

			@Override
			public String getLoginedUserMail() {
				return imClientManager.getLocalUserInfo() != null?imClientManager.getLocalUserInfo().getUser_mail():null;
			}

			@Override
			public String getGoodPicsCachedDirPath() {
				// Stays null when external storage is missing or absent, and callers must handle
				// that.
				String result = null;

				File sdCardDir = Environment.getExternalStorageDirectory();
				if(sdCardDir != null && sdCardDir.exists())
				{
					// For example, a storage root of /sdcard gives
					// "/sdcard/.rainbowchatx_pro/mall/". The leading dot hides the folder on
					// Unix-style listings, and the trailing slash lets callers append file names
					// directly.
					result = sdCardDir.getAbsolutePath()
										+"/.rainbowchatx_pro/mall/";
				}

				return result;
			}

			@Override
			public Map<String, String> getPayPalExpressCheckOutConfig() {
				// A new map is built on each call, so a caller that changes it does not affect
				// later calls.
				Map<String, String> config = new HashMap<>();

				config.put("__seller_acount__", PAYPAL_BUSINESS_SELLER_MAIL);
				config.put("__express_check_out_url__", PAYPAL_EXPRESS_CHECK_OUT_ADDRESS);
				config.put("__express_check_out_return_url__", PAYPAL_EXPRESS_CHECK_OUT_RETURN_URL);

				return config;
			}

			@Override
			public void doExit(Activity ac) {
				// Leaving from the mall performs a full logout through LoginActivity rather than
				// just closing the mall screen.
				LoginActivity.doLogout(ac, true, null);
			}
		};
	}

	/** mall全局上下文 */
	@Override
	public MallGlobal getRobotimeMall() {
		// Null until onCreate has run createRobotimeMall.
		return robotimeMall;
	}

	public static MyApplication getInstance(Context ctx)
    {
        // Works from any Context because it goes through the application context; the cast fails
        // if the manifest's Application class is not MyApplication.
        return ((MyApplication) ctx.getApplicationContext());
    }

    public static MyApplication getInstance2()
    {
        // Needs no Context, but depends on onCreate having already stored self.
        return self;
    }
}
