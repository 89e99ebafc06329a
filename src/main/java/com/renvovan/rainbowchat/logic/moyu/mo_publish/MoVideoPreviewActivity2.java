/*
 * Previews a video with the JZVideoPlayer standard widget, loading a thumbnail through Glide from
 * the same URL and starting playback at once. initTitleBar must run before initMainUi because it
 * fills videoUrl. An accelerometer listener from the library is registered while the activity is
 * resumed and removed on pause, where all library players are also released. Back and title-bar
 * presses first go to the player, and if it consumes them the screen stays open.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_publish;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.renvovan.rainbowchat.R;

/**
 * @Description: 预览视频2
 */
public class MoVideoPreviewActivity2 extends ActivityRoot implements View.OnClickListener {

    private boolean pause = false;

    private boolean supportDelete = false;

    private boolean localVideo = false;

    private VideoView videoView;

    /**
     * The library's listener reacts to accelerometer readings; it receives them only between
     * onResume and onPause.
     */
    private JZVideoPlayer.JZAutoFullscreenListener jzAutoFullscreenListener;

    private SensorManager sensorManager;

    private String videoUrl;

    private int screenWidth;
    private int screenHeight;

    private JZVideoPlayerStandard jzVideoPlayerStandard;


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
        setContentView(R.layout.mo_preview_video_activity2);
        initTitleBar();
        initMainUi();
    }

    private void initMainUi() {

        this.jzVideoPlayerStandard = findViewById(R.id.jz_video);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        jzAutoFullscreenListener = new JZVideoPlayer.JZAutoFullscreenListener();


        // Glide loads the thumbnail image from the video URL itself, center-cropped into the
        // player's thumbnail view.
        ImageView imageView = jzVideoPlayerStandard.thumbImageView;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(this)
                .load(videoUrl)
                .apply(new RequestOptions().centerCrop())
                .into(imageView);

        JZVideoPlayer.setVideoImageDisplayType(1);
        // This is a static field, so it changes every JZVideoPlayerStandard in the process, not
        // only this one.
        JZVideoPlayerStandard.TOOL_BAR_EXIST = false;

        // 这里是视频路径
        jzVideoPlayerStandard.setUp(this.videoUrl, 1, "你就说我美不美吧");

        // Playback begins straight away instead of waiting for the user to press play.
        jzVideoPlayerStandard.startVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(jzAutoFullscreenListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(jzAutoFullscreenListener);
        // Stops and frees every library player whenever the activity leaves the foreground, so no
        // video keeps playing behind other screens.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player handled the press, such as by leaving full
        // screen; the activity then stays open.
        if (JZVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    private void initTitleBar() {

        Intent i = getIntent();

        if (i != null) {
            //初始化URL
            this.videoUrl = i.getStringExtra("URL");
            if (videoUrl == null) {
                //处理数据不合法
                finish();
            }
            this.supportDelete = i.getBooleanExtra("SUPPORT_DELETE", false);
            this.localVideo = i.getBooleanExtra("LOCAL_VIDEO",false);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;

        CustomeTitleBar titleBar = findViewById(R.id.mo_preview_video_titleBar);
        if (supportDelete) {
            titleBar.getLeftBackButton().setVisibility(View.GONE);
            titleBar.getLeftTextView().setVisibility(View.VISIBLE);
            titleBar.getLeftTextView().setText(getString(R.string.cancel));
            titleBar.getLeftTextView().setTextSize(20);
            titleBar.getLeftTextView().setOnClickListener(this);
            titleBar.getRightTextView().setVisibility(View.VISIBLE);
            titleBar.getRightTextView().setText(getString(R.string.moyu_preview_video_delete));
            titleBar.getRightTextView().setTextSize(20);
            titleBar.getRightTextView().setTextColor(Color.RED);
            titleBar.getRightTextView().setOnClickListener(this);
            titleBar.getTitleView().setVisibility(View.GONE);
            titleBar.getMiddleTitle().setVisibility(View.VISIBLE);
            titleBar.getMiddleTitle().setText(getString(R.string.moyu_preview_video_title));

        } else {
            titleBar.getLeftBackButton().setBackgroundResource(R.drawable.common_title_btn_left);
            titleBar.getLeftBackButton().setOnClickListener(this);
            titleBar.getTitleView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Mirrors onBackPressed for the title bar: a press the player consumes keeps the screen,
        // otherwise cancel closes plainly and delete closes with result code -999.
        switch (view.getId()) {
            case R.id.widget_title_left_backBtn:
            case R.id.widget_title_left_textview:
                if (JZVideoPlayerStandard.backPress()) {
                    return;
                }
                finish();
                break;
            case R.id.widget_title_right_textview:
                if (JZVideoPlayerStandard.backPress()) {
                    return;
                }
                this.setResult(-999);
                finish();
                break;
            default:

        }
    }
}
