/*
 * Shows a form for finding new contacts in one of two modes, random matching or exact lookup,
 * chosen by two radio buttons that each swap which filter panel is visible. initViews binds every
 * widget and fills a hint with the local user's friend limit, and initListeners then wires the
 * mode toggles and the search button. In random mode a search opens a result list screen with the
 * online and gender filters encoded as strings. In exact mode it validates the typed uid or email
 * and hands it to an asynchronous QueryFriendInfo task. Nothing is loaded when the screen is
 * created, so queryData and refreshToView do no work.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;

/**
 * “查找新朋友”界面实现（形式）.
 *
 */
public class FindFriendFormActivity extends DataLoadableActivity
{
	// 基本UI
	private CustomeTitleBar findFriendTitlebar = null;
	/**
	 * Filter panels for the two modes; the listeners in initListeners keep one visible and hide
	 * the other.
	 */
	private ViewGroup randomSearchLL = null;
	private ViewGroup strictSearchLL = null;
	private RadioButton randomSearchRadio = null;
	private RadioButton strictSearchRadio = null;
	// 随机交友过滤条件
	private RadioButton randomStatusALLRadio = null;
	/**
	 * Each filter group has an "all" choice plus two specific ones; the search click reads them to
	 * build the "-1", "1" or "0" codes sent to the result screen.
	 */
	private RadioButton randomOnlineRadio = null;
	private RadioButton randomOfflineRadio = null;
	private RadioButton randomSexALLRadio = null;
	private RadioButton randomMaleRadio = null;
	private RadioButton randomFemaleRadio = null;
	// 精确查找交友过滤条件
	private EditText uidEditText = null;
	private Button searchBtn = null;
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{	
		// 重要：先设置本界面要使用的自定义标题栏（以便后面代码中初始化其中各种UI的挂接）
		this.customeTitleBarResId = -1;
		
		// 设置本Activity自己的View
		this.setContentView(R.layout.sns_find_friend_form_all);
		// 初始化标题栏
		this.initTitlebar();

		// 基本UI
		this.randomSearchLL = (ViewGroup)this.findViewById(R.id.sns_add_friend_form_random_search_LL);
		this.strictSearchLL = (ViewGroup)this.findViewById(R.id.sns_add_friend_form_strict_search_LL);
		this.randomSearchRadio = (RadioButton)this.findViewById(R.id.sns_add_friend_form_random_search_radio);
		this.strictSearchRadio = (RadioButton)this.findViewById(R.id.sns_add_friend_form_strict_search_radio);
		// 随机交友过滤条件
		this.randomStatusALLRadio = (RadioButton)this.findViewById(R.id.sns_add_friend_form_random_search_isonline_all_radio);
		this.randomOnlineRadio = (RadioButton)this.findViewById(R.id.sns_add_friend_form_random_search_online_radio);
		this.randomOfflineRadio = (RadioButton)this.findViewById(R.id.sns_add_friend_form_random_search_offline_radio);
		this.randomSexALLRadio = (RadioButton)this.findViewById(R.id.sns_add_friend_form_random_search_gender_all_radio);
		this.randomMaleRadio = (RadioButton)this.findViewById(R.id.sns_add_friend_form_random_search_male_radio);
		this.randomFemaleRadio = (RadioButton)this.findViewById(R.id.sns_add_friend_form_random_search_female_radio);
		// 精确查找交友过滤条件
		this.uidEditText = (EditText)this.findViewById(R.id.sns_add_friend_form_strict_uidEdit);
		// A single button serves both modes; which branch it takes depends only on the mode radio
		// checked at click time.
		this.searchBtn = (Button)this.findViewById(R.id.sns_add_friend_form_search_btn);
		
		// 重置为不在初始化时自动加载数据
		this.setLoadDataOnCreate(false);
		
		// 当前登陆的IM用户信息
		RosterElementEntity localUserInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		// 显示必要的提示信息
		((TextView)this.findViewById(R.id.sns_add_friend_form_random_hintView)).setText(
				MessageFormat.format(this.$$(R.string.sns_find_firend_form_random_search_hint)
						, localUserInfo == null ? "1" : localUserInfo.getMaxFriend()));
	}
	
	private void initTitlebar()
	{
		// Must run after setContentView, because findViewById searches the layout installed there.
		this.findFriendTitlebar =(CustomeTitleBar)this.findViewById(R.id.sns_add_friend_form_random_titleBar);
		// 返回按钮的初始化及事件处理
		this.findFriendTitlebar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
		this.findFriendTitlebar.getLeftBackButton().setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){finish();}
		});
		// 标题栏title的初始化
		this.findFriendTitlebar.getTitleView().setVisibility(View.GONE);
		this.findFriendTitlebar.getMiddleTitle().setVisibility(View.VISIBLE);
		this.findFriendTitlebar.getMiddleTitle().setText(this.getString(R.string.sns_find_firend_form_title));
	}
	
	@Override
	protected void initListeners()
	{
		// 随机交友单选按钮被选中
		this.randomSearchRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Acts only when this radio becomes checked; a callback with false leaves the
				// panels as they are.
				if(isChecked)
				{
					randomSearchLL.setVisibility(View.VISIBLE);
					strictSearchLL.setVisibility(View.GONE);
				}
			}});
		
		// 精确交友单选按钮被选中
		this.strictSearchRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					randomSearchLL.setVisibility(View.GONE);
					strictSearchLL.setVisibility(View.VISIBLE);
				}
			}});
		
		// “开始交友”按钮点击时
		this.searchBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// If neither mode radio is checked, the click does nothing.
				if(FindFriendFormActivity.this.randomSearchRadio.isChecked())
				{
					// Each filter group becomes a string: the "all" radio gives "-1", online or
					// male gives "1", anything else gives "0". For example, online-only with
					// female-only yields ("1", "0"), passed status first, then gender.
					FindFriendFormActivity.this.startActivity(IntentFactory.createFriendInfoListIntent(FindFriendFormActivity.this
							, FindFriendFormActivity.this.randomStatusALLRadio.isChecked() ? "-1":(FindFriendFormActivity.this.randomOnlineRadio.isChecked() ? "1":"0")
							, FindFriendFormActivity.this.randomSexALLRadio.isChecked() ? "-1":(FindFriendFormActivity.this.randomMaleRadio.isChecked() ? "1":"0") ));
				}
				else if(FindFriendFormActivity.this.strictSearchRadio.isChecked())
				{
					// String.valueOf on the field's text, then trim, so leading or trailing spaces
					// are neither flagged as errors nor sent in the query.
					String uid$mail_str = String.valueOf(uidEditText.getText()).trim();
					//** 新手提示：如果要对更复杂的输入格式进行校验，用正则表达式再合适不过了
					if(CommonUtils.isStringEmpty(uid$mail_str))
					{
						uidEditText.setError(FindFriendFormActivity.this.$$(R.string.sns_find_firend_form_check_text_empty));
					}					
					else if(uid$mail_str.matches("^[0-9_]+$") || ToolKits.isEmail(uid$mail_str))
					{
						boolean is_mail = ToolKits.isEmail(uid$mail_str);
						
						QueryFriendInfo qfi = new QueryFriendInfo(FindFriendFormActivity.this);
						qfi.execute(is_mail?true:false // 是否按邮箱查找
								, is_mail?uid$mail_str:"" // 按邮箱查找时为邮箱，否则为空串
								, is_mail?"":uid$mail_str); // 按uid查找时为uid，否则为空串
					}
					else
					{
						// Input that is neither all digits and underscores nor an email gets the
						// mail-format error on the field, and no query runs.
						uidEditText.setError(FindFriendFormActivity.this.$$(R.string.sns_find_firend_form_check_mail_format));
					}
				}
			}});
	}
	
	
	/**
	 * 本界面不在创建时加载数据，本方法直接返回null.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{ return null; }

	/**
	 * Empty because this screen never loads data through the base class.
	 */
	@Override
	protected void refreshToView(Object datas)
	{}
}
