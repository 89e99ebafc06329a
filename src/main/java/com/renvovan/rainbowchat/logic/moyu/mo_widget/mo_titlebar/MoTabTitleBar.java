/*
 * Profile-page title bar that inflates its layout into itself and then sizes its texts and images.
 * The avatar and QR image scale with the screen width, while the arrow gets a fixed 20 converted
 * by MoDisplayUtil.dip2px. All views are looked up once in the constructor and handed out through
 * getters for callers to fill.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_titlebar;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoDisplayUtil;

/**
 * 我的页面标题栏
 *
 */
public class MoTabTitleBar extends LinearLayout {

    private TextView nickname;
    private TextView moYuId;
    private ImageView avatar;
    private AppCompatImageView qrImage;
    private AppCompatImageView qrArrow;

    public MoTabTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.mo_widget_mine_title_bar, this, true);
        int width = getScreenWidth();
        //昵称
        nickname = findViewById(R.id.mo_mine_title_bar_nickname);
        // Single-argument setTextSize is in sp, so these sizes follow the user's font scale.
        nickname.setTextSize(22);
        //用户id
        moYuId = findViewById(R.id.mo_mine_title_bar_id);
        moYuId.setTextSize(16);
        //头像
        avatar = findViewById(R.id.mo_mine_title_bar_avatar);
        // Equal max and min widths pin the image width, and adjusting view bounds lets its height
        // follow the drawable's aspect ratio.
        avatar.setAdjustViewBounds(true);
        // On a screen 1080 pixels wide, this gives 180 pixels.
        avatar.setMaxWidth(width / 6);
        avatar.setMinimumWidth(width / 6);
        //二维码
        qrImage = findViewById(R.id.mo_mine_title_bar_qr_img);
        qrImage.setAdjustViewBounds(true);
        // On a screen 1080 pixels wide, this gives 40 pixels.
        qrImage.setMaxWidth(width / 27);
        qrImage.setMinimumWidth(width / 27);
        //二维码向右箭头
        qrArrow = findViewById(R.id.mo_mine_title_bar_arrow);
        qrArrow.setAdjustViewBounds(true);
        // Unlike the other images, this size does not depend on the screen width.
        qrArrow.setMaxWidth(MoDisplayUtil.dip2px(context, 20.0F));
        qrArrow.setMinimumWidth(MoDisplayUtil.dip2px(context, 20.0F));
    }

    /**
     * 获取屏幕宽度
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // This is the full width of the default display in pixels, not the width of this view.
        return metrics.widthPixels;
    }

    public TextView getNickname() {
        return nickname;
    }

    public TextView getMoYuId() {
        return moYuId;
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public ImageView getQrImage() {
        return qrImage;
    }

    public ImageView getQrArrow() {
        return qrArrow;
    }
}
