/*
 * Shows a confirmation screen whose content depends on the TYPE intent extra. For feedback success
 * it shows a thank-you message and a button that closes the screen. For register success it shows
 * the new nickname, ID and password, and TimeHandler counts down five seconds on the button before
 * logging in with those credentials; pressing the button logs in at once. Any other TYPE sets no
 * tip text, and onDestroy cancels any pending countdown tick.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginHelper;
import com.renvovan.rainbowchat.network.http.Constant;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class MoTipActivity extends ActivityRoot {
    /**
     * Read from the TYPE extra; it must be present, because onCreate, initTitleBar and initUi all
     * call equals on it.
     */
    String type = null;


    private TextView tips1;
    private TextView tips2;
    private Button button;
    /**
     * Seconds left before the automatic login; TimeHandler lowers it by one per tick and calls
     * Login once it has reached zero.
     */
    private int waitTime = 5;
    private String nickname;
    private String id;
    private String password;
    private TimeHandler timeHandler;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("TYPE");
        // Credentials are read only for the register type; for feedback they stay null.
        if(type.equals(Constant.TIP_INFO_REGISTER_SUCCESS)){
            nickname = getIntent().getStringExtra("NICK_NAME");
            id = getIntent().getStringExtra("ID");
            password = getIntent().getStringExtra("PASSWORD");
        }
        init(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if(timeHandler != null){
            // Clears every pending tick, so the countdown cannot call Login after the screen is
            // gone.
            timeHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void init(Bundle savedInstanceState) {
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState){
        this.customeTitleBarResId = -1;
        setContentView(R.layout.mo_tip_activity);
        initTitleBar();
        initUi();

    }

    private void initUi(){
        tips1 = (TextView) findViewById(R.id.mo_tips1);
        tips2 = (TextView) findViewById(R.id.mo_tips2);
        button = (Button) findViewById(R.id.mo_tip_button);
        if(type.equals(Constant.TIP_INFO_FEEDBACK_SUCCESS)){
            tips1.setText("\n\n\n反馈成功，我们会尽快处理！\n\n\n");
            tips1.setGravity(Gravity.CENTER);
            button.setText("点 击 返 回");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

        }else if(type.equals(Constant.TIP_INFO_REGISTER_SUCCESS)){
            // The nickname is shown in orange, and the text promises a jump after five seconds,
            // matching the starting waitTime of 5.
            tips1.setText(Html.fromHtml("<br><br>&emsp &emsp 恭喜！[<font color=\"#ff8c00\">"+nickname+"</font> ]成功注册魔遇，以下橙色部分资料请妥善保管，5秒钟后自动跳转到登陆页面，马上开始您的魔遇之旅吧！"));
            tips2.setText(Html.fromHtml("<font color=\"#ff8c00\">&emsp &emsp 魔遇昵称："+nickname+"<br>&emsp &emsp 魔遇ID：" + id+"<br>&emsp &emsp 魔遇密码："+password+"<br> </font>"));
            button.setText("立即登录("+waitTime+")");
            timeHandler = new TimeHandler();
            // The first tick comes after 1000 ms; message code 1 is the only one TimeHandler acts
            // on.
            timeHandler.sendEmptyMessageDelayed(1, 1000);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The countdown is stopped first, so the automatic Login does not also run
                    // after this manual one.
                    timeHandler.removeCallbacksAndMessages(null);
                    Login(id,password);
                }
            });

        }
    }



    private void initTitleBar(){
        CustomeTitleBar titleBar = (CustomeTitleBar) findViewById(R.id.mo_tip_titleBar);
        titleBar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
        titleBar.getLeftBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.getTitleView().setVisibility(View.GONE);
        titleBar.getMiddleTitle().setVisibility(View.VISIBLE);
        if(type.equals(Constant.TIP_INFO_REGISTER_SUCCESS)){
            titleBar.getRightGeneralButton().setVisibility(View.GONE);
            // Register success hides both side buttons, so the title bar offers no way back from
            // this screen.
            titleBar.getLeftBackButton().setVisibility(View.GONE);
            titleBar.getMiddleTitle().setText(getString(R.string.moyu_protal_activity_register_success_tip));

        }else if(type.equals(Constant.TIP_INFO_FEEDBACK_SUCCESS)){
            titleBar.getMiddleTitle().setText(getString(R.string.moyu_protal_activity_feedback_success_tip));
        }
    }
    /**
     * Created on the main thread in initUi, so its messages run on the UI thread and the
     * runOnUiThread calls inside run immediately. With waitTime 5, the button reads 4, 3, 2, 1 and
     * 0 on successive one-second ticks. The sixth tick, about six seconds after start, finds zero
     * and calls Login.
     */
    public class TimeHandler extends Handler{
        WeakReference<MoTipActivity> moTipActivityWeakReference = new WeakReference<>(MoTipActivity.this);
        @Override
        public void handleMessage( Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(waitTime!=0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    waitTime--;
                                    button.setText("立即登录("+waitTime+")");
                                }
                            });
                            sendEmptyMessageDelayed(1, 1000);
                        }else{
                            Login(id,password);
                        }
                    }
                });

            }
        }
    }
    private void Login(String account,String password){
        // The account must be exactly six characters long; anything else, including null, shows an
        // error toast and returns before the login task is built.
        if(account == null || account.length()!=6){
            Toast.makeText(MoTipActivity.this, "账号异常！", Toast.LENGTH_SHORT).show();
            return;
        }

        // 正式开始登陆访问
        Observer observer = new Observer() {
            @Override
            public void update(Observable obserable, Object data) {
                // Hands this activity to LoginHelper.afterLoginIMServerSucess; when update is
                // called is decided by the login task.
                LoginHelper.afterLoginIMServerSucess(MoTipActivity.this);
            }
        };

        LoginHelper.Login$CheckUpdateAsyc task = new LoginHelper.Login$CheckUpdateAsyc(
                MoTipActivity.this
                , LoginHelper.constructLoginInfo(this, account, password), null, observer);
        task.execute();
    }
}
