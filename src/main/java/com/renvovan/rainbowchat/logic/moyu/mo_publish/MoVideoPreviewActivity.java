/*
 * Previews a video from the intent's URL in a VideoView that loops, toggles pause on tap and fills
 * the view by cropping. initTitleBar runs first to read the URL and the delete option, then
 * initMainUi sets the path and listeners. Leaving by back or cancel stops playback and closes the
 * screen; the delete option does the same but sets result code -999.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_publish;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.VideoView;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.renvovan.rainbowchat.R;

/**
 * @Description: 预览视频
 */
public class MoVideoPreviewActivity extends ActivityRoot implements View.OnClickListener {

    /**
     * Tracks the tap toggle in onClick; it starts false, so the first tap pauses and the second
     * resumes.
     */
    private boolean pause = false;

    /**
     * From the SUPPORT_DELETE extra; when true the bar shows cancel on the left and a red delete
     * on the right in place of the back button.
     */
    private boolean supportDelete = false;

    private VideoView videoView;

    private String videoUrl;

    private int screenWidth;
    private int screenHeight;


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
        setContentView(R.layout.mo_preview_video_activity);
        initTitleBar();
        initMainUi();
    }

    private void initMainUi() {

        this.videoView = findViewById(R.id.mo_preview_video_view);
        // A null URL skips setVideoPath; initTitleBar has already asked to finish in that case.
        if (this.videoUrl != null) {
            this.videoView.setVideoPath(this.videoUrl);
        }
        this.videoView.setOnClickListener(this);

        //加载指定的视频文件
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // When the video reports its size, the surface buffer is fixed to the video's own
                // pixel size, for example 720 by 1280, and the scaling mode set below fits that
                // buffer to the view.
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        int vw = mp.getVideoWidth();
                        int vh = mp.getVideoHeight();
                        videoView.getHolder().setFixedSize(vw, vh);
                    }
                });

                //设置视频比例：裁剪填充
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                // Playback starts only once the player is prepared, so setVideoPath alone never
                // begins it.
                videoView.start();
            }
        });

        //播放完成回调
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //循环播放
                videoView.start();
            }
        });

        //播放失败回调
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false; //这里如果返回true就表示已处理，不会出现默认的错误处理。反之会出现错误提示。
            }
        });

        //播放时信息回调
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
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
        // Both exit paths stop and suspend the VideoView before finishing; a tap on the video
        // flips pause, so false calls pause() and becomes true, then true calls start() and
        // becomes false.
        switch (view.getId()) {
            case R.id.widget_title_left_backBtn:
            case R.id.widget_title_left_textview:
                videoView.stopPlayback();
                videoView.suspend();
                finish();
                break;
            case R.id.widget_title_right_textview:
                videoView.stopPlayback();
                videoView.suspend();
                this.setResult(-999);
                finish();
                break;
            case R.id.mo_preview_video_view:
                if (pause) {
                    videoView.start();
                    pause = false;
                } else {
                    videoView.pause();
                    pause = true;
                }
                break;
            default:

        }
    }

    @Override
    public void onBackPressed() {
        // Same release as the cancel path, so a hardware back does not leave the player running
        // while the activity closes.
        videoView.stopPlayback();
        videoView.suspend();
        super.onBackPressed();
    }
}
