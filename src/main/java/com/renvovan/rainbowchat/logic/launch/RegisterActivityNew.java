/*
 * Registration screen. It validates a nickname, an 11-character phone number, an SMS code, a
 * password entered twice, the sex and the terms checkbox, then posts them to the register endpoint
 * and opens MoTipActivity with the nickname, password and returned uid. Requesting a code takes
 * two steps: a GET to the verification-code endpoint with a random four-digit parameter stores the
 * response's session cookie, and then a POST asks the server to send a code to the phone. The
 * second step runs whether the first succeeds or fails. A successful send starts a 60-second
 * countdown on the send button, and network callbacks return to the UI thread through
 * runOnUiThread before touching views.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.moyu.mo_common.MoTipActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoRegisterResponse;
import com.renvovan.rainbowchat.network.http.Constant;
import com.renvovan.rainbowchat.network.http.moyu.CallbackListener;
import com.renvovan.rainbowchat.network.http.moyu.HttpRequest;
import com.renvovan.rainbowchat.network.http.moyu.RequestCallBack;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.JsonUtil;
import com.renvovan.rainbowchat.utils.LaguageHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivityNew extends ActivityRoot implements View.OnClickListener {

    /**
     * Mirrors the terms checkbox as onClick toggles it; doRegister reads the checkbox itself, not
     * this field.
     */
    private boolean acceptLaw = false;
    private Button btnLookCaluse = null;

    private EditText phoneEdit;
    private EditText checkValueEdit;
    private EditText nicknameEdit;
    private EditText pswEdit;
    private EditText repeatEdit;
    private Button sendCheckValue;
    private Button passwordTip;
    private Button serviceItem;
    private CheckBox alreadyReadBtn;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private Button registerBtn;
    /**
     * Sex code sent as user_sex: 1 for male (the default), 0 for female.
     */
    private int sexType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        customeTitleBarResId = -1;
        setContentView(R.layout.mo_register_activity_new);
        initTitleBar();
        initUi();
    }

    private void initUi() {
        // 发送验证码
        sendCheckValue = (Button) findViewById(R.id.mo_register_send_checkvalue);
        // The label is wrapped in <u> and parsed with Html.fromHtml, so it shows underlined like a
        // link; the same is done for the other text buttons below.
        sendCheckValue.setText(Html.fromHtml(  "<u>"+getString(R.string.moyu_register_send_checkvalue)+"</u>" ));
        sendCheckValue.setOnClickListener(this);
        // 密码
        passwordTip = (Button) findViewById(R.id.mo_register_password_tips);
        passwordTip.setText(Html.fromHtml(  "<u>"+getString(R.string.moyu_register_password_length)+"</u>" ));
        // 服务条款
        serviceItem = (Button) findViewById(R.id.mo_register_service_item);
        serviceItem.setText(Html.fromHtml(  "<u>"+getString(R.string.moyu_register_service_item)+"</u>" ));
        serviceItem.setOnClickListener(this);
        // 我已阅读相关法律条款（并选择接受）
        alreadyReadBtn = (CheckBox)findViewById(R.id.mo_register_accept);
        alreadyReadBtn.setText(Html.fromHtml("<u>"+getString(R.string.moyu_register_already_read)+"</u>" ));
        alreadyReadBtn.setOnClickListener(this);
        // 性别
        maleRadio = (RadioButton)findViewById(R.id.register_form_manCb);
        femaleRadio = (RadioButton)findViewById(R.id.register_form_womanCb);
        maleRadio.setOnClickListener(this);
        femaleRadio.setOnClickListener(this);

        pswEdit = (EditText)findViewById(R.id.mo_register_password_edit);
        repeatEdit = (EditText)findViewById(R.id.mo_register_password_again_edit);
        checkValueEdit = (EditText)findViewById(R.id.mo_register_check_value_edit);
        nicknameEdit= (EditText)findViewById(R.id.mo_register_nickname_edit);
        phoneEdit = (EditText)findViewById(R.id.mo_register_phone_edit);
        registerBtn = (Button) findViewById(R.id.mo_tip_button);
        registerBtn.setOnClickListener(this);
    }

    private void test() {
        Intent intent = new Intent(this, MoTipActivity.class);
        intent.putExtra("TYPE", Constant.TIP_INFO_REGISTER_SUCCESS);
        intent.putExtra("NICK_NAME", "黑暗大法师");
        intent.putExtra("PASSWORD", "111111");
        intent.putExtra("ID", "400147");
        startActivity(intent);
    }


    private void initTitleBar() {
        CustomeTitleBar customeTitleBar = (CustomeTitleBar) findViewById(R.id.mo_register_titleBar);
        customeTitleBar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
        customeTitleBar.getLeftBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivityNew.this.finish();
            }
        });
        // Hides the title bar's regular title and shows the centered one.
        customeTitleBar.getTitleView().setVisibility(View.GONE);
        customeTitleBar.getMiddleTitle().setVisibility(View.VISIBLE);
        customeTitleBar.getMiddleTitle().setText(getString(R.string.moyu_tab_title_register));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_form_manCb:
                // Both radio states are set by hand along with sexType, so the UI and the sent
                // value always agree.
                sexType = 1;
                maleRadio.setChecked(true);
                femaleRadio.setChecked(false);
                break;
            case R.id.register_form_womanCb:
                sexType = 0;
                maleRadio.setChecked(false);
                femaleRadio.setChecked(true);
                break;
            case R.id.mo_register_send_checkvalue:
                // The button is disabled before any request to stop repeat sends. Phone validation
                // failures and a failed send-code request re-enable it, and a successful send
                // hands it to the countdown.
                sendCheckValue.setEnabled(false);
                getCheckCodeFromServer();
                break;
            case R.id.mo_tip_button:
                doRegister();
                break;
            case R.id.mo_register_service_item:
                // Simplified-Chinese locales get the CN agreement page, and every other locale
                // gets the EN one.
                startActivity(IntentFactory.createCommonWebActivity2Intent(this,
                        LaguageHelper.isChinese_SimplifiedChinese()
                                ? MyApplication.RBCHAT_REGISTER_AGREEMENT_CN_URLALL
                                : MyApplication.RBCHAT_REGISTER_AGREEMENT_EN_URL,
                        $$(R.string.register_form_view_look_caluse_simple), true));
                break;
            case R.id.mo_register_accept:
                // A CheckBox toggles itself before its click listener runs, and this code sets it
                // to the new value of acceptLaw. For example, starting unchecked, the click checks
                // the box, the runnable sees acceptLaw false, sets checked true and acceptLaw
                // true, so the two stay in step.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!acceptLaw) {
                            alreadyReadBtn.setChecked(true);
                            acceptLaw = true;
                        } else {
                            alreadyReadBtn.setChecked(false);
                            acceptLaw = false;
                        }
                    }
                });
                break;
        }
    }

    private void doRegister() {
        // ## 校验规则
        if (String.valueOf(nicknameEdit.getText()).trim().length() <= 0) {
            nicknameEdit.setError(getString(R.string.register_form_valid_nick_name));
            return;
        }

        // Only the trimmed length is checked; any 11 characters pass, digits or not.
        if (String.valueOf(phoneEdit.getText()).trim().length() != 11) {
            phoneEdit.setError(getString(R.string.register_form_valid_phone));
            return;
        }

        if (String.valueOf(checkValueEdit.getText()).trim().length() <= 0) {
            checkValueEdit.setError(getString(R.string.register_form_valid_checkvalue));
            return;
        }

        if (String.valueOf(pswEdit.getText()).trim().length() <= 0) {
            pswEdit.setError(getString(R.string.register_form_valid_psw));
            return;
        }

        // Length is measured after trimming, but the comparison below uses the raw text. For
        // example, " 123456" in both boxes passes and is sent as "123456".
        if (String.valueOf(pswEdit.getText()).trim().length() < 6) {
            pswEdit.setError(getString(R.string.register_form_too_short));
            return;
        }

        String psw = String.valueOf(pswEdit.getText());
        if (psw != null && !psw.equals(String.valueOf(repeatEdit.getText()))) {
            repeatEdit.setError(getString(R.string.register_form_valid_psw_not_same));
            return;
        }

        // Reads the checkbox's own state; the toast text is hard-coded Chinese rather than a
        // string resource.
        if (!alreadyReadBtn.isChecked()) {
            Toast.makeText(this,"请勾选服务条款",Toast.LENGTH_SHORT).show();
            return;
        }

        sendRegisterInfoToServer();
    }

    /**
     * 发送注册信息到服务器
     */
    private void sendRegisterInfoToServer() {
        // On success the "data" object is mapped to MoRegisterResponse. A JSONException is only
        // printed, so the user sees neither navigation nor a toast.
        CallbackListener callbackListener = new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    MoRegisterResponse moRegisterResponse = JsonUtil.StringToJson(
                            jsonObject.getJSONObject("data").toString(), MoRegisterResponse.class);
                    final String id = moRegisterResponse.getUser_uid();
                    // 注册成功后跳转到提示界面
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(RegisterActivityNew.this, MoTipActivity.class);
                            intent.putExtra("TYPE", Constant.TIP_INFO_REGISTER_SUCCESS);
                            // The nickname is passed untrimmed and the password trimmed, matching
                            // what sendRegisterInfoToServer posted.
                            intent.putExtra("NICK_NAME", nicknameEdit.getText().toString());
                            intent.putExtra("PASSWORD", pswEdit.getText().toString().trim());
                            intent.putExtra("ID", id);
                            startActivity(intent);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server's message is appended to the toast as given.
                        Toast.makeText(RegisterActivityNew.this, "注册失败:" + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        RequestCallBack back = new RequestCallBack(callbackListener);
        HttpRequest request = new HttpRequest(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("phone",phoneEdit.getText().toString().trim());
        map.put("user_psw",pswEdit.getText().toString().trim());
        map.put("code",checkValueEdit.getText().toString().trim());
        // Converts sexType to "1" or "0".
        map.put("user_sex",(""+sexType).trim());
        // The nickname alone is sent untrimmed, so surrounding spaces reach the server.
        map.put("nickname",nicknameEdit.getText().toString());
        // Posted without token and uid because the user does not have an account yet.
        request.OkHttpPostJsonWithoutTokenAndUid(MyApplication.POST_USER_REGISTER, map, back);
    }

    /**
     * 获取验证码
     * 先请求图形验证码接口，随后向服务器申请发送短信验证码
     */
    private void getCheckCodeFromServer() {
        // Repeats the phone checks of doRegister, so no request is made for an empty or
        // wrong-length number, and the send button is re-enabled.
        if (phoneEdit.getText().toString().trim().length() <=0) {
            Toast.makeText(this,"电话号码不能为空",Toast.LENGTH_SHORT).show();
            sendCheckValue.setEnabled(true);
            return;
        }
        if (phoneEdit.getText().toString().trim().length() != 11) {
            Toast.makeText(this,"电话号码格式错误",Toast.LENGTH_SHORT).show();
            sendCheckValue.setEnabled(true);
            return;
        }
        HttpRequest request = new HttpRequest(this);
        HashMap<String, String> map = new HashMap<>();
        // Four independent digits 0–9 are concatenated as text, so leading zeros survive, for
        // example "0473".
        String str = "" + new Random().nextInt(10) + new Random().nextInt(10) + new Random().nextInt(10) +
                new Random().nextInt(10);
        map.put("random",str.trim());
        // The first step of the code request: a GET whose response carries the session cookie used
        // below.
        request.OkHttpGetJsonWithoutTokenAndUserID(MyApplication.GET_VERIFICATION_CODE, map, new RequestCallBack(
                new CallbackListener<Response>() {
                    @Override
                    public void onSuccess(final Response response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (response != null) {
                                    BitmapFactory.decodeStream(response.body().byteStream());
                                    // 保存服务端返回的session cookie
                                    Headers headers = response.headers();
                                    Log.d("TAG-HTTP-GET", "header " + headers);
                                    // Only the first Set-Cookie header is used, cut at its first
                                    // ';' to keep the name=value pair. For example, "SID=abc;
                                    // Path=/" becomes "SID=abc", which is saved under the key
                                    // "COOKIES".
                                    List<String> cookies = headers.values("Set-Cookie");
                                    if (!cookies.isEmpty()) {
                                        String session = cookies.get(0);
                                        Log.d("TAG-HTTP-GET", "onResponse-size: " + cookies);
                                        String sessionId = session.substring(0, session.indexOf(";"));
                                        Log.i("TAG-HTTP-GET", "session is  :" + sessionId);
                                        PreferencesToolkits.saveCookies(RegisterActivityNew.this, "COOKIES", sessionId);
                                    }
                                    // The send-code request goes ahead whether or not a cookie was
                                    // found.
                                    getCheckValue(null);
                                } else {
                                    getCheckValue(null);
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               // A failed first step still moves on to the send-code request.
                               getCheckValue(null);
                            }
                        });
                    }
                }));
    }

    /**
     * The code argument is not read; every caller passes null.
     */
    private void getCheckValue(String code) {
        RequestCallBack callBack = new RequestCallBack(new CallbackListener() {
            @Override
            public void onSuccess(Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a successful send starts the countdown, which keeps the button
                        // disabled.
                        countDown();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RegisterActivityNew.this, "获取验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        // A failed send re-enables the button so the user can try again at once.
                        sendCheckValue.setEnabled(true);
                    }
                });
            }
        });
        HttpRequest request = new HttpRequest(this);
        HashMap<String ,String > map = new HashMap<>();
        // Only the phone number is posted.
        map.put("phone",phoneEdit.getText().toString().trim());
        request.OkHttpPostJsonWithoutTokenAndUid(MyApplication.POST_USER_SEND_CODE,map,callBack);
    }

    private void countDown() {
        // Runs for 60000 ms with a tick each 1000 ms. The label shows whole seconds left, for
        // example 59999/1000 = 59, and each tick re-disables the button.
        new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCheckValue.setEnabled(false);
                sendCheckValue.setText("已发送(" +(millisUntilFinished/1000)+")");
            }

            @Override
            public void onFinish() {
                // When the countdown ends the button is enabled again and its label changes to a
                // plain-text retry prompt, without the underline.
                sendCheckValue.setEnabled(true);
                sendCheckValue.setText("重新获取验证码");
            }
        }.start();
    }
}
