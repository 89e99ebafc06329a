/*
 * Lets a user reset a forgotten password by phone in two requests. The send-code button checks the
 * phone number, posts it to the send-code endpoint and starts a 60-second timer that locks and
 * relabels that button. The submit button checks phone, code and new password, then posts all
 * three to the reset endpoint. On a parsed reply the user id and new password go into preferences
 * and result code 100 is set. A five-second countdown then swaps the form for a notice and
 * finishes the activity.
 */
package com.renvovan.rainbowchat.logic.register;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoRegisterResponse;
import com.renvovan.rainbowchat.network.http.moyu.CallbackListener;
import com.renvovan.rainbowchat.network.http.moyu.HttpRequest;
import com.renvovan.rainbowchat.network.http.moyu.RequestCallBack;
import com.renvovan.rainbowchat.utils.JsonUtil;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassWordActivity extends DataLoadableActivity {

	private CustomeTitleBar forgetPasswordTitleBar;

	// 密码提示按钮
	private Button pswTipBtn;
	//发送验证码按钮
	private Button sendCheckValueBtn;
	//提交按钮
	private Button submitBtn;
	private EditText phoneEdit;

	private EditText checkvalueEdit;

	private EditText setNewPsw;
	private EditText repeatNewPsw;
	private LinearLayout moforgetpsw;
	private LinearLayout moforgetpsw1;
	private TextView motips1;
	/**
	 * Holds only the latest send-code countdown; each countDown call replaces it, and onDestroy
	 * cancels whichever timer is held here so its ticks stop touching the button.
	 */
	private CountDownTimer checkValueTimer;

	@Override
	protected void onDestroy() {
		if (checkValueTimer != null) {
			checkValueTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The id is set and the layout inflated before initTitleBar and initUi run, because both
		// look views up by id; super.initViews is called only after those views have been found.
		customeTitleBarResId = R.id.forget_password_title_bar;
		setContentView(R.layout.forget_password);
		initTitleBar();
		initUi();
		super.initViews(savedInstanceState);
	}

	private void initUi(){
		phoneEdit =(EditText)findViewById(R.id.mo_register_phone_edit);
		checkvalueEdit=(EditText)findViewById(R.id.mo_register_check_value_edit);
		setNewPsw=(EditText)findViewById(R.id.mo_register_password_edit);
		repeatNewPsw=(EditText)findViewById(R.id.mo_register_password_again_edit);

		sendCheckValueBtn = (Button)findViewById(R.id.mo_register_send_checkvalue);
		// 添加下划线样式
		sendCheckValueBtn.setText(Html.fromHtml("<u>"+getString(R.string.moyu_register_send_checkvalue)+"</u>"));

		pswTipBtn = (Button)findViewById(R.id.mo_register_password_tips);
		// 添加下划线样式
		pswTipBtn.setText(Html.fromHtml("<u>"+getString(R.string.moyu_register_password_length)+"</u>"));

		submitBtn=(Button)findViewById(R.id.moyu_forget_submit_btn);

		moforgetpsw=(LinearLayout)findViewById(R.id.mo_forget_psw);
		moforgetpsw1=(LinearLayout)findViewById(R.id.mo_forget_psw1);
		motips1=(TextView)findViewById(R.id.mo_tips1);
	}

	private void initTitleBar() {
		// 获取屏幕显示的分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		forgetPasswordTitleBar = (CustomeTitleBar) findViewById(R.id.forget_password_title_bar);

		forgetPasswordTitleBar.getLeftBackButton()
				.setBackgroundResource(R.drawable.common_title_btn_left);
		forgetPasswordTitleBar.getTitleView().setVisibility(View.GONE);
		forgetPasswordTitleBar.getMiddleTitle().setVisibility(View.VISIBLE);
		forgetPasswordTitleBar.getMiddleTitle().setText(
				getString(R.string.forget_password_title));
	}

	@Override
	protected void initListeners() {

		forgetPasswordTitleBar.getLeftBackButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ForgetPassWordActivity.this.finish();
					}
				});


		sendCheckValueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCheckValue();
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});

	}




	@Override
	protected DataFromServer queryData(String... params) {

		// Returns no data; this screen sends its requests through HttpRequest from its click
		// handlers, and refreshToView is left empty to match.
		return null;
	}

	@Override
	protected void refreshToView(Object data) {

	}

	/**
	 * Checks the form in a fixed order, showing a toast and stopping at the first failure. Every
	 * check uses trimmed text, so surrounding spaces are ignored but inner ones count.
	 */
	private void resetPassword(){

		//电话号码是否为空
		if(phoneEdit.getText().toString().trim().length() <= 0){
			Toast.makeText(ForgetPassWordActivity.this,"电话号码不能为空",Toast.LENGTH_SHORT).show();
			return;
		}

		//电话号码是否合法
		if(phoneEdit.getText().toString().trim().length() != 11){
			Toast.makeText(ForgetPassWordActivity.this,"电话号码格式错误",Toast.LENGTH_SHORT).show();
			return;
		}

		//验证码是否为空
		if(checkvalueEdit.getText().toString().trim().length() <= 0){
			Toast.makeText(ForgetPassWordActivity.this,"验证码格式错误",Toast.LENGTH_SHORT).show();
			return;
		}

		//密码是否为空
		if(setNewPsw.getText().toString().trim().length() <= 0){
			Toast.makeText(ForgetPassWordActivity.this,"新密码不能为空",Toast.LENGTH_SHORT).show();
			return;
		}

		//密码是否合法
		if(setNewPsw.getText().toString().trim().length() < 6){
			Toast.makeText(ForgetPassWordActivity.this,"密码长度不能小于6位",Toast.LENGTH_SHORT).show();
			return;
		}

		//两次密码是否一致
		if(!setNewPsw.getText().toString().trim().equals(repeatNewPsw.getText().toString().trim())){
			Toast.makeText(ForgetPassWordActivity.this,"输入的两次密码不一致",Toast.LENGTH_SHORT).show();
			return;
		}

		RequestCallBack requestCallBack = new RequestCallBack(new CallbackListener<JSONObject>() {
			@Override
			public void onSuccess(final JSONObject resData) {
				// runOnUiThread posts the parsing and view updates to the main thread, so they run
				// there whichever thread delivers the reply.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MoRegisterResponse mo ;
						try {
							// Only the "data" object of the reply is mapped. If that key is
							// missing, getJSONObject throws, mo becomes null, and the method
							// returns without saving or showing anything.
							mo = JsonUtil.StringToJson(resData.getJSONObject("data").toString() , MoRegisterResponse.class);
						}catch (JSONException e){
							e.printStackTrace();
							mo = null;
						}
						if (mo == null) {
							return;
						}
						final String phone_number=mo.getUser_uid();
						//保存用户ID
						PreferencesToolkits.saveUserInfo(ForgetPassWordActivity.this,
								"USER_INFO_USER_ID", phone_number);
						//保存重置密码
						PreferencesToolkits.saveUserInfo(ForgetPassWordActivity.this,
								"USER_INFO_PASSWORD", setNewPsw.getText().toString().trim());
						setResult(100);
						countDownshutdown();
					}
				});


			}
			@Override
			public void onError(int errorCode, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ForgetPassWordActivity.this,"获取验证码失败:"+message,Toast.LENGTH_SHORT).show();
					}
				});
			}

		});
		HttpRequest httpRequest = new HttpRequest(this);
		Map<String,String> params = new HashMap<>();
		params.put("phone",phoneEdit.getText().toString().trim());
		params.put("user_psw",setNewPsw.getText().toString().trim());
		params.put("code",checkvalueEdit.getText().toString().trim());
		httpRequest.OkHttpPostJsonWithoutTokenAndUid(MyApplication.POST_USER_RESET_PSW,params,requestCallBack);

	}

	/**
	 * Needs only a phone number that passes the same two checks as resetPassword. The success
	 * callback does nothing and an error shows a toast. countDown starts as soon as the post is
	 * issued, before any reply arrives.
	 */
	private void getCheckValue(){
		//电话号码是否为空
		if(phoneEdit.getText().toString().trim().length() <= 0){
			Toast.makeText(ForgetPassWordActivity.this,"电话号码不能为空",Toast.LENGTH_SHORT).show();
			return;
		}

		//电话号码是否合法
		if(phoneEdit.getText().toString().trim().length() != 11){
			Toast.makeText(ForgetPassWordActivity.this,"电话号码格式错误",Toast.LENGTH_SHORT).show();
			return;
		}

		RequestCallBack requestCallBack = new RequestCallBack(new CallbackListener() {
			@Override
			public void onSuccess(Object o) {

			}
			@Override
			public void onError(int errorCode, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ForgetPassWordActivity.this,"获取验证码失败，请稍后重试",Toast.LENGTH_SHORT).show();
					}
				});

			}

		});
		HttpRequest httpRequest = new HttpRequest(this);
		Map<String,String> params = new HashMap<>();
		params.put("phone",phoneEdit.getText().toString().trim());
		httpRequest.OkHttpPostJsonWithoutTokenAndUid(MyApplication.POST_USER_SEND_CODE,params,requestCallBack);
		countDown();

	}

	private void countDown(){
		// Runs 60 seconds in 1-second ticks. Each tick disables the button and shows the whole
		// seconds left by integer division, e.g. 59400 ms shows "已发送(59)". onFinish re-enables it
		// with the retry label.
		checkValueTimer = new CountDownTimer(60000,1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				sendCheckValueBtn.setEnabled(false);
				sendCheckValueBtn.setText("已发送("+(millisUntilFinished/1000)+")");
			}
			@Override
			public void onFinish() {
				sendCheckValueBtn.setEnabled(true);
				sendCheckValueBtn.setText("重新获取验证码");
			}
		}.start();
	}
private void countDownshutdown(){
		// Each tick hides the form layout, shows the notice layout and writes the seconds left
		// into it, so 4600 ms shows 4. onFinish closes the activity.
		new CountDownTimer(5000,1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				moforgetpsw.setVisibility(View.GONE);
				moforgetpsw1.setVisibility(View.VISIBLE);
				motips1.setText("\n\n\n\n密码已经重置成功！\n\n("+(millisUntilFinished/1000)+")"+"秒后将跳转至登陆页面...\n\n\n\n");
			}
			@Override
			public void onFinish() {
				ForgetPassWordActivity.this.finish();
			}
		}.start();
	}

}
