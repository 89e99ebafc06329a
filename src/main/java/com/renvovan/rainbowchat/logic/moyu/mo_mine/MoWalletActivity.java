/*
 * Shows a wallet screen built on the gift layout. The layout is inflated once and its views are
 * handed to a GiftsToolsUIWraper, which loads gift metadata and package contents asynchronously. A
 * charge button opens a confirmation dialog. Setup runs in a fixed order: content view, then the
 * title bar lookup, then the data load that needs the wrapper. onDestroy pauses the wrapper that
 * loadData resumed.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsToolsUIWraper;

/**
 * 钱包
 */
public class MoWalletActivity extends ActivityRoot {
    /**
     * Created in initUi and used by loadData and onDestroy; onDestroy checks for null in case
     * initUi never ran.
     */
    private GiftsToolsUIWraper scensesToolsWrapper = null;
    private View mMenuView;

    /**
     * Passed unchanged to the wrapper constructor, and nothing in this class reassigns it or
     * userForPackageOnly, so the wrapper always gets a null friend UID and package-only mode.
     */
    private String parentFriendUID = null;
    private boolean userForPackageOnly = true;

    /**
     * Text put on the clipboard when the charge dialog's confirm button is pressed.
     */
    private String chargeWechat = "example_wechat";
    private String tip = "充值功能暂未开放！";

    private Button chargeBtn;// 充值按钮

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
        // 不使用通用标题栏
        customeTitleBarResId = -1;

        // initUi must run first: initTitleBar needs the content view, and loadData needs the
        // wrapper, which would otherwise still be null and throw.
        initUi();
        initTitleBar();
        loadData();
    }

    /**
     * 加载数据，这里就是异步去加载礼物列表数据。
     */
    private void loadData() {
        // Resumed before loading; onDestroy makes the matching onParentPause call.
        scensesToolsWrapper.onParentResume();
        scensesToolsWrapper.loadAllDataAsync(
                GiftsProvider.getIntance().getGiftsMeta(false),
                GiftsProvider.getIntance().getGiftInPackageMeta(false, this));
    }

    private void initUi() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent so the same view serves as the content view and as the root for
        // every id lookup the wrapper makes.
        mMenuView = inflater.inflate(R.layout.moyu_chatting_gift_main, null);
        this.setContentView(mMenuView);

        // The anonymous subclass sends the wrapper's view lookups to the inflated layout; closeUI
        // does nothing here, so the wrapper cannot close this screen itself.
        scensesToolsWrapper = new GiftsToolsUIWraper(userForPackageOnly, this, parentFriendUID) {
            @Override
            protected View findViewById(int resId) {
                return mMenuView.findViewById(resId);
            }

            @Override
            protected void closeUI() {
            }
        };


        // The button sits in the same inflated layout, so it is looked up through mMenuView.
        chargeBtn = (Button) mMenuView.findViewById(R.id.mo_wallet_chongzhi_btn);
        chargeBtn.setOnClickListener((View v) -> {
            DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // 获取系统剪贴板
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", chargeWechat);
                    // 把数据集设置（复制）到剪贴板
                    clipboard.setPrimaryClip(clip);
                }
            };
            // The negative button has no listener, so cancelling only dismisses the dialog; the
            // copy happens on confirm alone.
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(R.string.general_prompt).setMessage(tip)
                    .setPositiveButton("确定", okButtonListener).setNegativeButton("取消", null).show();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.scensesToolsWrapper != null) {
            this.scensesToolsWrapper.onParentPause();
        }
    }

    private void initTitleBar() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // Found through the activity's content view, which initUi must have set before this runs.
        CustomeTitleBar findFriendTitlebar = findViewById(R.id.mo_wallet_titleBar);
        findFriendTitlebar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
        findFriendTitlebar.getLeftBackButton().setOnClickListener((View v) -> finish());
        findFriendTitlebar.getTitleView().setVisibility(View.GONE);
        findFriendTitlebar.getMiddleTitle().setVisibility(View.VISIBLE);
        findFriendTitlebar.getMiddleTitle().setText(getString(R.string.moyu_mine_qianbao));
    }
}
