/*
 * Shows a screen whose only configured element is its title bar. onCreate runs init, which calls
 * setContentView and then sets up the bar; findViewById finds the bar only because the layout is
 * set first. The activity listens for its own clicks and finishes when the back button is pressed.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_discovery.mo_quanfa;

import android.os.Bundle;
import android.view.View;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.renvovan.rainbowchat.R;

public class MoGroupSendActivity extends ActivityRoot implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    /**
     * 初始化. 设置Activity布局,设置TitleBar控件,启动TitleBar控件,初始化主界面
     *
     * @param savedInstanceState
     */
    private void init(Bundle savedInstanceState) {
        initViews(savedInstanceState);
    }

    /**
     * 初始化Activity UI界面. 设置Activity布局,设置TitleBar控件,启动TitleBar控件,初始化主界面
     */
    private void initViews(Bundle savedInstanceState) {
        this.customeTitleBarResId = -1;

        setContentView(R.layout.mo_group_send_activity);

        initTitleBar();

        initMainUi();

    }

    /**
     * 初始化TitleBar UI控件
     */
    private void initTitleBar() {
        CustomeTitleBar titleBar = (CustomeTitleBar) findViewById(R.id.mo_common_titleBar);
        titleBar.getLeftBackButton().setBackgroundResource(R.drawable.common_title_btn_left);
        // Back-button clicks reach onClick below, which handles only widget_title_left_backBtn.
        titleBar.getLeftBackButton().setOnClickListener(this);
        // The default title view is hidden and the middle title shown instead, so the string set
        // next is the visible heading.
        titleBar.getTitleView().setVisibility(View.GONE);
        titleBar.getMiddleTitle().setVisibility(View.VISIBLE);
        titleBar.getMiddleTitle().setText(getString(R.string.moyu_group_send_title));
    }

    /**
     * 初始化界面主体.
     */
    private void initMainUi() {


    }


    @Override
    public void onClick(View v) {
        // Ids other than widget_title_left_backBtn fall through the switch without effect.
        switch (v.getId()) {
            case R.id.widget_title_left_backBtn:
                finish();
                break;
        }

    }
}
