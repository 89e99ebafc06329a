/*
 * Shows the new account's uid and email, taken from the DTO carried in the starting intent. The go
 * button returns a login intent built from that uid and password with RESULT_OK and then finishes.
 * The registering screen passes this intent on to its own caller.
 */
package com.renvovan.rainbowchat.logic.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.UserRegisterDTO;
import com.renvovan.rainbowchat.utils.IntentFactory;

/**
 * 用户注册成功后UID和邮箱显示界面。
 */
public class RegisterSuccessActivity extends ActivityRoot
{
	private TextView uidTextView = null;
	private TextView mailTextView = null;
	private Button goButton = null;
	/**
	 * Parsed once in onCreate before initViews, since both the displayed text and the login intent
	 * built in the click handler read from it.
	 */
	private UserRegisterDTO registerData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_success);
		
		// 解析并还原服务端返回的用户注册信息
		registerData = IntentFactory.parseRegisterSuccessIntent(getIntent());
		
		initViews();
		bindListener();
	}

	private void initViews()
	{
		uidTextView = (TextView)findViewById(R.id.register_sucess_uid_text);
		mailTextView = (TextView)findViewById(R.id.register_sucess_email_text);
		
		// 注册信息为null时不显示
		if(registerData != null)
		{
			uidTextView.setText(registerData.getUser_uid());
			mailTextView.setText(registerData.getUser_mail());
		}
		
		goButton = (Button)findViewById(R.id.register_success_go_btn);
	}
	
	private void bindListener()
	{
		goButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 告诉上一界面本界面操作结果：用户成功注册，接下来将直接进入登录流程
				Intent intentData = IntentFactory.createLoginIntent(RegisterSuccessActivity.this
						, registerData.getUser_uid(), registerData.getUser_psw());
				setResult(Activity.RESULT_OK, intentData);

				finish();
			}
		});
	}
}
