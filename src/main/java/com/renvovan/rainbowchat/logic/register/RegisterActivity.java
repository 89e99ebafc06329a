/*
 * Collects nickname, email, password with confirmation, sex and consent to the agreement, then
 * registers the account on the server in a background task. Submit runs fireSave, whose checks
 * mark the first failing field with setError. When all checks pass, RegisterSubmitAsyncTask reads
 * the form through getFormData and sends it; on success it opens the success screen with request
 * code 3. When that screen returns RESULT_OK, onActivityResult hands its data to this activity's
 * own caller and finishes, so the login details travel back up the chain.
 */
package com.renvovan.rainbowchat.logic.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.UserRegisterDTO;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.LaguageHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

public class RegisterActivity extends DataLoadableActivity
{
	private TextView txtNickname = null;
	private TextView txtEmail = null;
	private TextView txtPassword = null;
	private TextView txtConformPassword = null;
	private RadioButton cbMan = null;
	private RadioButton cbWomen = null;
	private CheckBox cbAgreeLisence = null;
	private Button btnLookCaluse = null;
	private Button btnSubmit = null;
	private Button btnCancel = null;
	
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.register_form_titleBar;
		setContentView(R.layout.register_form);
		this.setTitle(R.string.register_form_title);

		this.setLoadDataOnCreate(false);
		
		txtNickname = (TextView)findViewById(R.id.resigter_form_nicknameEdit);
		txtEmail = (TextView)findViewById(R.id.register_form_emailEdit);
		txtPassword = (TextView)findViewById(R.id.register_form_passwordEdit);
		txtConformPassword = (TextView)findViewById(R.id.register_form_conformPswEdit);
		cbMan = (RadioButton)findViewById(R.id.register_form_manCb);
		cbWomen = (RadioButton)findViewById(R.id.register_form_womanCb);
		cbAgreeLisence = (CheckBox)findViewById(R.id.register_form_agreeLisenseCb);
		btnLookCaluse = (Button)findViewById(R.id.register_form_to_clause);
		btnSubmit = (Button)findViewById(R.id.register_form_submitBtn);
		btnCancel = (Button)findViewById(R.id.register_form_cancelBtn);
	}

	@Override
	protected void initListeners()
	{
		// 查看用户使用规范条款按钮事件
		btnLookCaluse.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The Chinese agreement page is picked only when isChinese_SimplifiedChinese
				// returns true; every other case gets the English page.
				String inAppH5WebPageURL = LaguageHelper.isChinese_SimplifiedChinese()
						?MyApplication.RBCHAT_REGISTER_AGREEMENT_CN_URL
						:MyApplication.RBCHAT_REGISTER_AGREEMENT_EN_URL;

				Intent intent = IntentFactory.createCommonWebActivity2Intent(RegisterActivity.this
						, inAppH5WebPageURL
						, $$(R.string.register_form_view_look_caluse_simple), true);
				startActivity(intent);
			}
		});

		// 提交按钮事件
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fireSave();
			}
		});

		// 取消按钮事件
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	/**
	 * Builds the DTO sent to the server. The email is lower-cased, the password trimmed, and the
	 * nickname left as typed. Sex is "1" only when the man button is checked, otherwise "0",
	 * including when neither button is checked.
	 */
	public UserRegisterDTO getFormData()
	{
		UserRegisterDTO data = new UserRegisterDTO();
		
		data.setNickname(String.valueOf(txtNickname.getText()));
		data.setUser_mail(String.valueOf(txtEmail.getText()).toLowerCase());
		data.setUser_psw(String.valueOf(txtPassword.getText()).trim());
		data.setUser_sex(cbMan.isChecked() ? "1":"0");
		
		return data;
	}
	
	/**
	 * Checks run in this order: nickname, email present, email format, password, confirmation,
	 * agreement. Each failure marks that field and returns, so one press shows only the first
	 * problem.
	 */
	private void fireSave()
	{
		// 昵称非空验证
		if(String.valueOf(txtNickname.getText()).trim().length() <= 0)
		{
			txtNickname.setError($$(R.string.register_form_valid_nick_name));
			return;
		}
		// 邮件非空验证
		else if(String.valueOf(txtEmail.getText()).trim().length() <= 0)
		{
			txtEmail.setError($$(R.string.register_form_valid_mail));
			return;
		}
		// 邮件合法性验证
		else if(!ToolKits.isEmail(String.valueOf(txtEmail.getText()).trim()))
		{
			txtEmail.setError($$(R.string.general_invild));
			return;
		}
		// 密码非空验证
		else if(String.valueOf(txtPassword.getText()).trim().length() <= 0)
		{
			txtPassword.setError($$(R.string.register_form_valid_psw));
			return;
		}
		// 验证两次输入密码是否相同
		else if(String.valueOf(txtPassword.getText()) != null && !String.valueOf(txtPassword.getText()).equals(String.valueOf(txtConformPassword.getText())))
		{
			txtConformPassword.setError($$(R.string.register_form_valid_psw_not_same));
			return;
		}
		// 认证协议协议条款是否已阅读并同意
		else if(!cbAgreeLisence.isChecked())
		{
			cbAgreeLisence.setError($$(R.string.register_form_valid_agree_role));
			return ;
		}
		
		new RegisterSubmitAsyncTask().execute();
	}

	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 3 is the code used to start the success screen. Any other result, or a
		// cancelled return, leaves this form open.
		if(requestCode == 3 && resultCode == Activity.RESULT_OK) 
		{
			// 把用户注册信息返回上一层界面
			setResult(Activity.RESULT_OK, data);
			// 注册界面退出
			finish();
		}
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}
	@Override
	protected void refreshToView(Object data)
	{}
	
	// 异步提交
	protected class RegisterSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer>
	{
		/**
		 * Filled in doInBackground and read in onPostExecuteImpl, which runs afterwards, so the
		 * success branch attaches the new uid to the same data that was sent.
		 */
		private UserRegisterDTO registerData = null;

		public RegisterSubmitAsyncTask()
		{
			super(RegisterActivity.this, $$(R.string.general_submitting));
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// 禁用界面元素（防止按钮等被重复点击）
			btnSubmit.setEnabled(false);
		}

		@Override
		protected DataFromServer doInBackground(String... params)
		{
			// 获得用户输入的最新的表单数据
			registerData = getFormData();
			// 向服务端发送注册请求
			return HttpRestHelper.submitRegisterToServer(registerData);
		}

		@Override
		protected void onPostExecute(DataFromServer result)
		{
			super.onPostExecute(result);

			// 恢复界面元素（可继续重入操作）
			btnSubmit.setEnabled(true);
		}

		@Override
		protected void onPostExecuteImpl(Object o)
		{
			// A null payload and an empty parsed uid both show the generic error. The uid "0"
			// means the email is already registered. Any other value is taken as the new account's
			// uid.
			if(o != null)
			{
				String registedUid = HttpRestHelper.parseRegisterFromServer((String)o);
				
				// 可能有的注册情况
				// 1）用户正常注册成功
				// 2）用户注册的Email已存在
				
				// 注册失败
				if(CommonUtils.isStringEmpty(registedUid))
				{
					new AlertDialog.Builder(RegisterActivity.this).setTitle(R.string.general_error)
					.setMessage(R.string.register_form_error_message)
					.setPositiveButton(R.string.general_ok, null)
					.setNegativeButton(R.string.general_cancel, null).show();
				}
				// 因邮箱已存在而注册失败
				else if("0".equals(registedUid))
				{
					new AlertDialog.Builder(RegisterActivity.this).setTitle(R.string.general_error)
					.setMessage(R.string.register_form_error_mail_exist)
					.setPositiveButton(R.string.general_ok, null)
					.setNegativeButton(R.string.general_cancel, null).show();
				}
				// 注册成功
				else
				{
					registerData.setUser_uid(registedUid);

					// 弹转到注册成功界面
					Intent intent = IntentFactory.createRegisterSuccessIntent(RegisterActivity.this, registerData);
					// Request code 3 links the success screen's result to onActivityResult above.
					RegisterActivity.this.startActivityForResult(intent, 3);
				}
			}
			else
			{
				new AlertDialog.Builder(RegisterActivity.this).setTitle(R.string.general_error)
				.setMessage(R.string.register_form_error_message)
				.setPositiveButton(R.string.general_ok, null)
				.setNegativeButton(R.string.general_cancel, null).show();
			}
		}
	}
}
