/*
 * Runs a search screen whose title bar holds a text field. Typing into the field shows or hides a
 * result row that echoes the trimmed-nonempty input. Tapping that row sends the echoed text to a
 * QueryFriendInfo lookup, as an email or as an ID. A separate button opens a friend list filtered
 * by online status and gender, read from two radio groups. One onClick handles the cancel text and
 * the three result rows by view id.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_publish;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_titlebar.MoInputTitleBar;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

/**
 * 搜索页
 */
public class MoSearchActivity  extends ActivityRoot implements View.OnClickListener {
    /**
     * Display width in pixels, set in initMainUi and used to size the result rows.
     */
    private int screenWidth;
    private CustomeTitleBar findFriendTitlebar;
    private MoInputTitleBar moInputTitleBar;
    private RelativeLayout moyuIdSearchRl;
    private RelativeLayout moyuGroupSearchRl;
    private RelativeLayout moyuDongtaiSearchRl;
    private TextView moyuIdSearchTextView;
    private TextView moyuGroupTextView;
    private TextView moyuDongtaiTextView;

    /**
     * Separator under the ID row; onTextChanged shows and hides it together with that row.
     */
    private RelativeLayout moyuDongtaiSearchRline1;
    private RelativeLayout moyuDongtaiSearchRline2;
    private RelativeLayout moyuDongtaiSearchRline3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    /**
     * 被onCreate()方法调用的初始化方法。
     *
     * @param savedInstanceState
     */
    private void init(Bundle savedInstanceState) {
        initViews(savedInstanceState);
    }

    /**
     * 被init()方法调用，用于初始化ui等界面元素。
     *
     * @param savedInstanceState
     */
    private void initViews(Bundle savedInstanceState) {
        super.customeTitleBarResId = -1;
        setContentView(R.layout.mo_search_activity);
        // initTitleBar runs first, but its text listener only fires after the user types, by which
        // point initMainUi has filled in the row fields it touches.
        this.initTitleBar();
        this.initMainUi();
    }

    private ViewGroup randomSearchLL = null;
    private RadioButton randomSearchRadio = null;
    private RadioButton randomStatusALLRadio = null;
    private RadioButton randomOnlineRadio = null;
    private RadioButton randomOfflineRadio = null;
    private RadioButton randomSexALLRadio = null;
    private RadioButton randomMaleRadio = null;
    private RadioButton randomFemaleRadio = null;
    private Button searchBtn = null;

    /**
     * 被initViews()调用的辅助UI初始化方法。
     */
    private void initMainUi() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        // One params object is shared by all three rows: the full screen width and an eighth of it
        // as height, so a 1080 px wide screen gives 135 px tall rows.
        LinearLayout.LayoutParams rlVGParams = new LinearLayout.LayoutParams(
                screenWidth, screenWidth / 8);

        moyuIdSearchTextView = (TextView) findViewById(R.id.mo_search_moyu_id_tx);
        moyuGroupTextView = (TextView) findViewById(R.id.mo_search_moyu_group_tx);
        moyuDongtaiTextView = (TextView) findViewById(R.id.mo_search_dongtai_tx);

        moyuIdSearchTextView.setSingleLine(true);
        moyuGroupTextView.setSingleLine(true);
        moyuDongtaiTextView.setSingleLine(true);

        moyuIdSearchRl = findViewById(R.id.mo_search_moyu_id_ly);
        moyuIdSearchRl.setLayoutParams(rlVGParams);
        moyuIdSearchRl.setOnClickListener(this);

        moyuGroupSearchRl = findViewById(R.id.mo_search_moyu_group_ly);
        moyuGroupSearchRl.setLayoutParams(rlVGParams);
        moyuGroupSearchRl.setOnClickListener(this);

        moyuDongtaiSearchRl = findViewById(R.id.mo_search_dongtai_ly);
        moyuDongtaiSearchRl.setLayoutParams(rlVGParams);
        moyuDongtaiSearchRl.setOnClickListener(this);

        moyuDongtaiSearchRline1 = findViewById(R.id.mo_search_dongtai_lyline1);
        moyuDongtaiSearchRline2 = findViewById(R.id.mo_search_dongtai_lyline2);
        moyuDongtaiSearchRline3 = findViewById(R.id.mo_search_dongtai_lyline3);

        this.randomSearchLL = (ViewGroup) findViewById(R.id.sns_add_friend_form_random_search_LL);

        this.randomSearchRadio = (RadioButton) findViewById(R.id.sns_add_friend_form_random_search_radio);

        this.randomStatusALLRadio = (RadioButton) findViewById(R.id.sns_add_friend_form_random_search_isonline_all_radio);
        this.randomOnlineRadio = (RadioButton) findViewById(R.id.sns_add_friend_form_random_search_online_radio);
        this.randomOfflineRadio = (RadioButton) findViewById(R.id.sns_add_friend_form_random_search_offline_radio);

        this.randomSexALLRadio = (RadioButton) findViewById(R.id.sns_add_friend_form_random_search_gender_all_radio);
        this.randomMaleRadio = (RadioButton) findViewById(R.id.sns_add_friend_form_random_search_male_radio);
        this.randomFemaleRadio = (RadioButton) findViewById(R.id.sns_add_friend_form_random_search_female_radio);

        this.searchBtn = (Button) findViewById(R.id.sns_add_friend_form_search_btn);

        // "开始搜索"按钮
        this.searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each radio group becomes a code: "-1" when the all option is checked, "1" for
                // online or male, and otherwise "0". For example, online plus the all-genders
                // option sends "1" and "-1".
                startActivity(IntentFactory.createFriendInfoListIntent(
                        MoSearchActivity.this
                        , ((randomStatusALLRadio.isChecked()) ? "-1" : (randomOnlineRadio.isChecked()) ? "1" : "0")
                        , ((randomSexALLRadio.isChecked()) ? "-1" : (randomMaleRadio.isChecked()) ? "1" : "0")
                ));
            }
        });
    }

    private void initTitleBar() {
        moInputTitleBar = (MoInputTitleBar) findViewById(R.id.mo_search_view_titleBar);
        // The cancel text shares this activity's onClick and is matched there by R.id.cancel_tx.
        moInputTitleBar.getCancelText().setOnClickListener(this);
        moInputTitleBar.getSearchEdit().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the trimmed length decides visibility, so input of just spaces hides the
                // row; the row text itself keeps the untrimmed input.
                int count = charSequence.toString().trim().length();
                if (count > 0) {
                    moyuIdSearchRl.setVisibility(View.VISIBLE);
                    moyuDongtaiSearchRline1.setVisibility(View.VISIBLE);
                    // This row text is the sole source moyuIdSearch reads from.
                    moyuIdSearchTextView.setText(charSequence.toString());
                } else {
                    moyuIdSearchRl.setVisibility(View.GONE);
                    moyuDongtaiSearchRline1.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Focus is requested and the keyboard forced visible so the user can type at once when the
        // screen opens.
        moInputTitleBar.getSearchEdit().setFocusable(true);
        moInputTitleBar.getSearchEdit().setFocusableInTouchMode(true);
        moInputTitleBar.getSearchEdit().requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 墨宇号搜索
     */
    private void moyuIdSearch() {
        // The row text is trimmed again here because onTextChanged copied the raw input.
        String inputOret = String.valueOf(moyuIdSearchTextView.getText()).trim();
        boolean isEmailInput = ToolKits.isEmail(inputOret);
        new QueryFriendInfo(this).execute(isEmailInput, isEmailInput ? inputOret : "", isEmailInput ? "" : inputOret);
    }

    /**
     * 墨宇群搜索
     */
    private void moyuGroupSearch() {

    }

    /**
     * 墨宇动态搜索
     */
    private void moyuDongtaiSearch() {

    }

    @Override
    public void onClick(View view) {
        // Dispatch uses view ids, so any new view passed this listener needs its own case here.
        switch (view.getId()) {
            case R.id.cancel_tx: {
                finish();
            }
            break;
            case R.id.mo_search_moyu_id_ly: {
                moyuIdSearch();
            }
            break;
            case R.id.mo_search_moyu_group_ly: {
                moyuGroupSearch();
            }
            break;
            case R.id.mo_search_dongtai_ly:
                moyuDongtaiSearch();
                break;
        }
    }
}
