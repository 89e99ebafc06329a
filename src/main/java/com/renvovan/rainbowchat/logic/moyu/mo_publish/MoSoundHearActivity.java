/*
 * Plays one audio clip, local or remote, in a loop while two icons blink, then returns to the
 * caller either plainly or with a delete result. onCreate first reads the intent in initTitleBar,
 * then finds the icons, starts the handler's blink cycle and finally builds the player from the
 * URL, and that order must hold. A remote source is prepared asynchronously and starts in the
 * prepared callback, while a local file is prepared by create() and started in onResume. The
 * endPlay flag records that the player was released, so onPause and onDestroy leave it alone.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_publish;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.renvovan.rainbowchat.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * @Description: 试听音频
 */
public class MoSoundHearActivity extends ActivityRoot implements View.OnClickListener {

    /**
     * Message codes for SoundHandler; each one shows one icon and schedules the other, so the two
     * alternate until onDestroy clears the queue.
     */
    private static final int CHANGE_TO_GREEN = 1;

    private static final int CHANGE_TO_WHITE = 2;

    private boolean pause = false;

    /**
     * Set from the SUPPORT_DELETE extra; chooses the cancel and delete title bar instead of a
     * plain back button.
     */
    private boolean supportDelete = false;

    /**
     * True once stopPlay or onDestroy has released the player; it keeps later lifecycle calls from
     * pausing or releasing a released player.
     */
    private boolean endPlay = false;

    private String soundUrl;

    private MediaPlayer mediaPlayer;

    private SoundHandler soundHandler;

    /**
     * From the IS_LOCAL_FILE extra; true means the URL is a file path opened through a file Uri,
     * false means a network source passed to setDataSource.
     */
    private boolean isLocalFile = false;

    /**
     * True once the player accepts start, pause and stop: set at once for a local file, and in
     * onPrepared for a remote one.
     */
    private boolean prepared = false;

    private int screenWidth;

    public AppCompatImageView greenHear;

    public AppCompatImageView whiteHear;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        initViews(savedInstanceState);
    }

    /**
     * initTitleBar fills soundUrl and isLocalFile, which initMediaPlayer reads, and initMainUi
     * must find the icons before the handler's first message shows them.
     */
    private void initViews(Bundle savedInstanceState) {
        customeTitleBarResId = -1;
        setContentView(R.layout.mo_sound_hear_activity);
        initTitleBar();
        initMainUi();
        initHandler();
        initMediaPlayer(soundUrl);
    }

    private void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Builds the player and wires its listeners; an empty or blank URL leaves mediaPlayer null,
     * and every later use checks for null.
     */
    private void initMediaPlayer(String url) {

        if (url == null || url.trim().length() == 0) {
            return;
        }

        if (isLocalFile) {
            //本地语音
            mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(url)));
            // create() returns an already prepared player, or null on failure.
            prepared = mediaPlayer != null;
        } else {
            try {
                mediaPlayer = new MediaPlayer();
                // 在网络上获取音频文件，所以如此操作
                mediaPlayer.setDataSource(url);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed setDataSource frees the half-built player and nulls it, so the null
                // check below skips listener setup.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        if (mediaPlayer == null) {
            return;
        }

        // 为MedaiPlayer设置错误事件监听器
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the completion listener does not
                // fire; the screen closes instead.
                Toast.makeText(MoSoundHearActivity.this, "播放错误！", Toast.LENGTH_SHORT).show();
                finish();
                return true;
            }
        });

       // 为MediaPlayer设置播放完成事件监听器
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
               // Restarting on completion loops the clip until the user leaves.
               mediaPlayer.start();
            }
        });

        /**
         * 设置准备播放的事件监听器。
         * 如果在播放时有必须要处理的事件就可以在这个接口里实现。
         */
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
               // For a remote source playback begins here; for a local file, create() prepared the
               // player before this listener was set, so onResume starts it instead.
               prepared = true;
               play();
            }
        });
        if (!isLocalFile) {
            // prepareAsync() buffers a remote source off the UI thread; onPrepared starts playback.
            mediaPlayer.prepareAsync();//进行缓冲
        }
    }

    /**
     * The first switch shows the white icon after 1000 ms, then each message schedules the other,
     * so each icon stays visible for 1 s in a 2 s cycle.
     */
    private void initHandler() {
        soundHandler = new SoundHandler(this);
        soundHandler.sendEmptyMessageDelayed(CHANGE_TO_WHITE, 1000);
    }

    private void initMainUi() {
        greenHear = findViewById(R.id.mo_sound_hear_img);
        whiteHear = findViewById(R.id.mo_sound_hear_img2);
    }

    /**
     * Besides the title bar, this reads the intent extras; a missing URL finishes the activity,
     * and initMediaPlayer then returns early on the null URL.
     */
    private void initTitleBar() {

        Intent i = getIntent();
        if (i != null) {
            //初始化URL
            this.soundUrl = i.getStringExtra("URL");
            if (soundUrl == null) {
                //处理数据不合法
                finish();
            }
            this.supportDelete = i.getBooleanExtra("SUPPORT_DELETE", false);
            this.isLocalFile = i.getBooleanExtra("IS_LOCAL_FILE", false);
        }

        DisplayMetrics dm = new DisplayMetrics();
        MoSoundHearActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;

        CustomeTitleBar titleBar = findViewById(R.id.mo_hear_sound_titleBar);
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
            titleBar.getMiddleTitle().setText(getString(R.string.moyu_hear_sound_title));

        } else {
            titleBar.getLeftBackButton().setBackgroundResource(R.drawable.common_title_btn_left);
            titleBar.getLeftBackButton().setOnClickListener(this);
            titleBar.getTitleView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Back and cancel close with no result set; the delete text closes with result code -999,
        // so the caller can tell a delete from a cancel.
        switch (view.getId()) {
            case R.id.widget_title_left_backBtn:
            case R.id.widget_title_left_textview:
                stopPlay();
                finish();
                break;
            //删除
            case R.id.widget_title_right_textview:
                stopPlay();
                this.setResult(-999);
                finish();
                break;
            default:

        }
    }


    @Override
    public void onBackPressed() {
        stopPlay();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once stopPlay has released the player, calling isPlaying on it would throw
        // IllegalStateException, so endPlay skips the check.
        if (!endPlay){
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a prepared local file and resumes audio paused in onPause.
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()){
            mediaPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears pending blink messages so the handler no longer touches the icons after the
        // activity is gone.
        soundHandler.removeCallbacksAndMessages(null);
        // If stopPlay already released the player, endPlay prevents a second release.
        if (mediaPlayer != null && !endPlay) {
            endPlay = true;
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    private void stopPlay(){
        if (mediaPlayer != null){
            endPlay = true;
            // A remote source may still be buffering, and pause and stop throw before prepared.
            if (prepared) {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
            // 最后通过调用release释放掉MediaPlayer占用的资源 为了不影响后面的播放
            mediaPlayer.release();
        }
    }

    /**
     * Created in onCreate without a looper argument, so it runs on the main thread's looper, and
     * it reaches the icons through the outer activity.
     */
    class SoundHandler extends Handler {

        private WeakReference<MoSoundHearActivity> weakReference;

        public SoundHandler(MoSoundHearActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_TO_GREEN:
                    MoSoundHearActivity.this.greenHear.setVisibility(View.VISIBLE);
                    MoSoundHearActivity.this.whiteHear.setVisibility(View.GONE);
                    this.sendEmptyMessageDelayed(CHANGE_TO_WHITE, 1000);
                    break;
                case CHANGE_TO_WHITE:
                    MoSoundHearActivity.this.greenHear.setVisibility(View.GONE);
                    MoSoundHearActivity.this.whiteHear.setVisibility(View.VISIBLE);
                    this.sendEmptyMessageDelayed(CHANGE_TO_GREEN, 1000);
                    break;
                default:

            }
        }


    }


}
