/*
 * Builds the about screen: it shows the app's version name and code and wires each button to an
 * action. The mail button opens SendMailActivity. The Facebook, Twitter and Tumblr buttons share
 * one plain-text send chooser. The terms, privacy and website buttons open CommonWebActivity2
 * through startWebAcvitity. onCreate must call initViews before initListeners, because the
 * listeners are attached to buttons that exist only after the layout is set.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.LaguageHelper;

public class AboutActivity extends ActivityRoot{
	private Button termsBtn = null;
	private Button privacyBtn = null;
	private Button websiteBtn = null;
	private Button mailBtn = null;
	private Button facebookBtn = null;
	private Button twitterBtn = null;
	private Button tumblrBtn = null;
	private TextView versionView = null;

	// 分享功能
	OnClickListener shareOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "The email subject text");
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Choose Share Client"));
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initListeners();
		initDatas();
	}

	private void initViews() {
		// Assigned before setContentView, the same order CommonWebActivity2 uses for its own title
		// bar id.
		this.customeTitleBarResId = R.id.main_about_titleBar;
		setContentView(R.layout.main_about);

		termsBtn = (Button) this.findViewById(R.id.main_about_terms_conditions);
		privacyBtn = (Button) this.findViewById(R.id.main_about_privacy_policy);
		facebookBtn = (Button) this.findViewById(R.id.main_about_facebook);
		twitterBtn = (Button) this.findViewById(R.id.main_about_twitter);
		tumblrBtn = (Button) this.findViewById(R.id.main_about_tumblr);
		websiteBtn = (Button) this.findViewById(R.id.main_about_official_website);
		mailBtn = (Button) this.findViewById(R.id.main_about_mail);
		versionView = (TextView) this.findViewById(R.id.main_about_versionView);

		// 显示版本信息
		versionView.setText(LoginHelper.getAPKVersionName() + "(" + LoginHelper.getAPKVersionCode() + ")");

		this.setTitle(R.string.main_about_title);
	}

	private void initListeners() {
		mailBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.startActivity(
						new Intent(AboutActivity.this, SendMailActivity.class));
			}
		});

		facebookBtn.setOnClickListener(shareOnClickListener);
		twitterBtn.setOnClickListener(shareOnClickListener);
		tumblrBtn.setOnClickListener(shareOnClickListener);

		/**
		 * 显示服务条款，注意，此url改成你实际项目的域名
		 */
		termsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Simplified Chinese gets the CN agreement URL and every other language the EN
				// one; passing true makes the web page refuse to copy the link or open it in the
				// system browser.
				startWebAcvitity(LaguageHelper.isChinese_SimplifiedChinese()
						? MyApplication.RBCHAT_REGISTER_AGREEMENT_CN_URL
						: MyApplication.RBCHAT_REGISTER_AGREEMENT_EN_URL
						, $$(R.string.main_about_terms_conditions), true);
			}
		});

		/**
		 * 显示隐私政策，注意，此url改成你实际项目的域名
		 */
		privacyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startWebAcvitity(LaguageHelper.isChinese_SimplifiedChinese()
								? MyApplication.RBCHAT_PRIVACY_CN_URL
								: MyApplication.RBCHAT_PRIVACY_EN_URL
						, $$(R.string.main_about_privacy_policy), true);
			}
		});

		websiteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes false, so this page allows copying its link and opening it in the system
				// browser.
				startWebAcvitity("http://www.site.example", $$(R.string.main_about_official_website), false);
			}
		});
	}

	private void initDatas() {
	}
	
	/**
	 * 启动内置浏览器打开指定url.
	 * 
	 * @param url 要打开的url地址
	 * @param title 页面标题
	 * @param forSafe 是否禁止复制链接和在系统浏览器中打开
	 */
	private void startWebAcvitity(String url, String title, boolean forSafe) {
		// 启动内置浏览器打开
		startActivity(
				IntentFactory.createCommonWebActivity2Intent(AboutActivity.this
						, url, title, forSafe));
	}
}
