/*
 * Lets the user write a subject and message and hands them to an installed email app, addressed to
 * a fixed official address. The send button requires a non-blank body, builds a mailto intent, and
 * closes this screen only after an email app has been found and started.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;

/**
 * 给官方发邮件（联系我们）：填写主题和内容后，交给系统的邮件程序发送到官方邮箱。
 */
public class SendMailActivity extends ActivityRoot
{
	private EditText subjectEdit = null;
	private EditText contentEdit = null;
	private Button sendBtn = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.customeTitleBarResId = R.id.send_mail_titleBar;
		setContentView(R.layout.send_mail);
		this.setTitle(R.string.send_mail_title);

		((TextView)findViewById(R.id.send_mail_toView)).setText(getString(R.string.send_mail_to, MyApplication.RBCHAT_OFFICAL_MAIL));
		subjectEdit = (EditText)findViewById(R.id.send_mail_subjectEdit);
		contentEdit = (EditText)findViewById(R.id.send_mail_contentEdit);
		sendBtn = (Button)findViewById(R.id.send_mail_sendBtn);

		sendBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doSend();
			}
		});
	}

	private void doSend()
	{
		// Only the body is required: an all-whitespace body trims to length 0 and gets an inline
		// error, while an empty subject is allowed.
		String content = String.valueOf(contentEdit.getText()).trim();
		if(content.length() == 0)
		{
			contentEdit.setError($$(R.string.send_mail_content_empty));
			return;
		}

		// ACTION_SENDTO with a mailto: URI matches only apps that handle email; subject and body
		// travel as the standard extras.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + MyApplication.RBCHAT_OFFICAL_MAIL));
		intent.putExtra(Intent.EXTRA_SUBJECT, String.valueOf(subjectEdit.getText()).trim());
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// 手机上没有可以发邮件的程序
		if(intent.resolveActivity(getPackageManager()) == null)
		{
			WidgetUtils.showToast(this, $$(R.string.send_mail_no_client), WidgetUtils.ToastType.WARN);
			return;
		}

		startActivity(intent);
		// On a validation or no-client failure the screen stays open and the typed text is kept;
		// it closes only after handing off.
		finish();
	}
}
