/*
 * Shows a web page inside the app, with a progress bar, an error layout and a menu of extra
 * actions. onCreate reads the URL, title and forSafe flag from the launching intent, builds the
 * views, attaches listeners and then loads the URL; this order matters because initViews uses the
 * title and initDatas uses the WebView. The inner WebViewClient keeps link navigation in the view:
 * a main-frame load error shows the error layout, the next page start hides it, and tapping it
 * reloads. When forSafe is true, the menu refuses copying and opening in the system browser. Back
 * walks the page history before closing.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.ChoiceItemPopWindow;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.WidgetUtils.ToastType;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

/**
 * 内置浏览器页面。
 */
public class CommonWebActivity2 extends ActivityRoot{
	private static final String TAG = CommonWebActivity2.class.getSimpleName();
	
	protected WebView webView;
	/**
	 * URL from the intent, used for the first load and as the fallback when the WebView has no
	 * current URL.
	 */
	protected String urlFromIntent;
	private String titleFromIntent;
	/**
	 * When true, the copy and open-with menu items only show a notice dialog instead of acting.
	 */
	private boolean forSafeFromIntent;
	private View layoutForError;
	private Button btnMore;
	/**
	 * Created on the first tap of the more button and reused afterwards, so the menu and its
	 * listener are built once.
	 */
	private MorenChoicePopWindow menuWindowForMore = null;
	
	protected ProgressBar progressView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.initDataFromIntent();
		this.initViews();
		this.initListeners();
		this.initDatas();
	}
	
	protected void initDataFromIntent()
	{
		// Values are read by position as URL, title and flag; the cast to boolean unboxes, so a
		// missing or null third value throws.
		ArrayList<Object> intentValues = IntentFactory.parseCommonWeb2Intent(this.getIntent());
		urlFromIntent = (String)intentValues.get(0);
		titleFromIntent = (String)intentValues.get(1);
		forSafeFromIntent = (boolean)intentValues.get(2);
	}
	
	private void initViews() {
		this.customeTitleBarResId = R.id.common_web_view_activity_titleBar;
		setContentView(R.layout.common_web_view_activity);
		this.setTitle(titleFromIntent);

		// 更多按钮的初始化
		btnMore = this.getCustomeTitleBar().getRightGeneralButton();
		// The text is cleared so that only the more icon, set as the background, shows on the
		// title bar button.
		btnMore.setVisibility(View.VISIBLE);
		btnMore.setText("");
		btnMore.setBackgroundResource(R.drawable.common_title_btn_more);
		
		webView = (WebView) this.findViewById(R.id.common_web_view2_webview);
		progressView = (ProgressBar)this.findViewById(R.id.common_web_view_activity_progressbar);
		layoutForError = this.findViewById(R.id.common_web_view_activity_errorLL);
		
		// 支持javascript
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);

		settings.setDefaultZoom(ZoomDensity.FAR);
		// Routes link clicks and load callbacks through mWebViewClient below, which keeps
		// navigation in this view.
		webView.setWebViewClient(new mWebViewClient());
		
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// At 100 the bar is hidden; any lower value, for example 40, makes it visible
				// again and sets its progress to 40, so a later load shows it anew.
				if(newProgress == 100)
					progressView.setVisibility(View.GONE);
				else
				{
					progressView.setVisibility(View.VISIBLE);
					progressView.setProgress(newProgress);
				}
				
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	
	private void initListeners() {
		btnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonWebActivity2.this.showMoreMenu();
			}
		});
		
		// The error layout doubles as a retry button; reloading fires onPageStarted, which hides
		// it again.
		layoutForError.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CommonWebActivity2.this.reloadPage();
			}

		});
	}

	private void initDatas() {
		webView.loadUrl(urlFromIntent);
	}
	
	private void showErrorHint(boolean isShow)
	{
		if(isShow)
		{
			if(layoutForError.getVisibility() != View.VISIBLE)
				layoutForError.setVisibility(View.VISIBLE);
		}
		else
		{
			layoutForError.setVisibility(View.GONE);
		}
	}

	/**
	 * 重新加载页面
	 */
	private void reloadPage()
	{
		webView.reload();
	}
	
	/**
	 * 更多菜单打开事件处理.
	 */
	private void showMoreMenu() {
		// 实例化MorenChoicePopWindow
		if (menuWindowForMore == null) {
			// 为弹出窗口实现监听类
			OnClickListener itemsOnClick = new OnClickListener() {
				public void onClick(View v) {
					// The popup is dismissed before the item is handled, so it closes even when
					// the action below throws.
					menuWindowForMore.dismiss();
					
					// Failures while copying or launching an external browser are logged and
					// reported with a general error dialog instead of ending the screen.
					try 
					{
						switch (v.getId()) 
						{
							case R.id.common_web_activity_more_dialog_btn_pick_copy:
								if(forSafeFromIntent)
									WidgetUtils.showWithDialog(CommonWebActivity2.this
											, $$(R.string.general_prompt)
											, $$(R.string.common_web_activity_more_choice_safe_hint));
								else
								{
									// Copies the URL of the page currently shown, or the starting URL
									// if none is known yet.
									ToolKits.copyTextToClipborad(CommonWebActivity2.this, webView.getUrl() != null ? webView.getUrl() : urlFromIntent);
									WidgetUtils.showToast(CommonWebActivity2.this
											, $$(R.string.common_web_activity_more_choice_copy_ok_hint)
											, ToastType.OK);
								}
								break;
							// Reload is not gated by forSafe.
							case R.id.common_web_activity_more_choice_dialog_btn_reload:
								CommonWebActivity2.this.reloadPage();
								break;
							case R.id.common_web_activity_more_dialog_btn_pick_openwith:
								if(forSafeFromIntent)
									WidgetUtils.showWithDialog(CommonWebActivity2.this
											, $$(R.string.general_prompt)
											, $$(R.string.common_web_activity_more_choice_safe_hint));
								else
									ToolKits.openWithSystemBrowsers(CommonWebActivity2.this, webView.getUrl() != null ? webView.getUrl() : urlFromIntent);
								break;
							default:
								break;
						}
					}
					catch (Exception e)
					{
						Log.w(TAG, e);
						
						WidgetUtils.showWithDialog(CommonWebActivity2.this
								, $$(R.string.general_prompt)
								, $$(R.string.general_error));
					}
				}
			};

			// 实例化MorenChoicePopWindow
			menuWindowForMore = new MorenChoicePopWindow(CommonWebActivity2.this
					, itemsOnClick);
		}

		// 显示窗口
		menuWindowForMore.showAtLocation(btnMore, Gravity.BOTTOM
				| Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
	}
	
	/**
	 * 按返回键时的事件处理。
	 * 如果webView可以goBack就goBack，否则就关闭整个界面。
	 */
	@Override
	public void onBackPressed()
	{
		// For example, after following two links, Back steps back twice through the history before
		// a third press closes the activity.
		if(webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	/**
	 * 实现一个<code>Pop-up</code>菜单（注意：底部弹出显示）显示更多选择，目前包括：刷新、复制链接到粘贴板、在系统浏览器中打开。
	 * 
	 */
	private static class MorenChoicePopWindow extends ChoiceItemPopWindow
	{
		/**
		 * Filled in initContentViewComponents from the inflated popup layout.
		 */
		private Button btn_copy, btn_openwith, btn_cancel, btn_reload;
		
		public MorenChoicePopWindow(Activity context
				, OnClickListener itemClickListener)
		{
			// Passes the popup layout and the id of its pop area to the base class, along with the
			// item listener from the activity.
			super(context, itemClickListener
					, R.layout.common_web_activity_more_choice_dialog
					, R.id.common_web_activity_more_choice_dialog_pop_layout);

			// 让键盘不要将PopupWindow盖住
			this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			// 软键盘弹出时调整窗口大小
			this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		/**
		 * Reload, copy and open-with share the activity's listener, which tells them apart by view
		 * id; cancel gets the base class's own listener instead.
		 */
		@Override
		protected void initContentViewComponents(View contentView)
		{
			// 获得引用
			this.btn_reload = (Button) contentView.findViewById(R.id.common_web_activity_more_choice_dialog_btn_reload);
			this.btn_copy = (Button) contentView.findViewById(R.id.common_web_activity_more_dialog_btn_pick_copy);
			this.btn_openwith = (Button) contentView.findViewById(R.id.common_web_activity_more_dialog_btn_pick_openwith);
			this.btn_cancel = (Button) contentView.findViewById(R.id.common_web_activity_more_dialog_btn_cancel);

			// 设置按钮监听:取消
			this.btn_cancel.setOnClickListener(this.createCancelClickListener());

			// 设置按钮监听:刷新
			this.btn_reload.setOnClickListener(this.mItemsOnClick);
			// 设置按钮监听:复制
			this.btn_copy.setOnClickListener(this.mItemsOnClick);
			// 设置按钮监听:在系统浏览器中打开
			this.btn_openwith.setOnClickListener(this.mItemsOnClick);
		}
	}

	private class mWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every clicked link in this view rather
			// than handing it to another app.
			view.loadUrl(url);
			return true;
		}

		/**
		 * Older callback; it shows the error layout for any error it reports.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.e(TAG, "WEB【onReceivedError1】errorCode="+errorCode+"， description="+description);
			showErrorHint(true);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		/**
		 * HTTP error statuses are only logged, so a server error page stays visible without the
		 * retry layout.
		 */
		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			Log.e(TAG, "WEB【onReceivedHttpError】getStatusCode=" + errorResponse.getStatusCode());
			super.onReceivedHttpError(view, request, errorResponse);
		}

		@RequiresApi(api = Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// From API 23 this overload also fires for failed subresources, so the error layout
			// is shown only for main-frame failures.
			Log.e(TAG, "WEB【onReceivedError2】getErrorCode="+error.getErrorCode());
			if(request.isForMainFrame())
				showErrorHint(true);
			super.onReceivedError(view, request, error);
		}
		
		/**
		 * Hiding the error layout on every page start clears it after a retry; if that load fails
		 * again, onReceivedError shows it once more.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			Log.e(TAG, "WEB【onPageStarted】");
			showErrorHint(false);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			Log.e(TAG, "WEB【onPageFinished】");
		}
	}
}
