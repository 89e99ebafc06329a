/*
 * Builds its whole UI in code: a tip line, a round record button, a back button and a hidden pair
 * of re-record and confirm buttons. Pressing the button starts a MediaRecorder into a new cache
 * file and a once-per-second ticker; releasing, cancelling or reaching the maximum duration stops
 * it. A take that failed to stop or ran under one second is deleted. Otherwise the confirm pair
 * replaces the button, and the listener gets the file path on confirm, onCancel on re-record, or
 * onError when recording cannot start.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.recordLibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.cameralibrary.listener.ClickListener;

import java.io.File;
import java.io.IOException;

/**
 * 录音控件（深色底）：按住中间的圆形按钮录音，松开结束；录好后可“重录”或“确定”。
 * 左下角是返回按钮。录音用MediaRecorder录成AAC（.m4a），存在应用的缓存目录。
 */
public class MRecorderView extends FrameLayout {

    /** 按钮功能：只录制（按住录音），与相机库的取值一致 */
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;

    /** 最长录音时长（毫秒），到时自动结束 */
    private int mMaxDuration = 60 * 1000;
    /** 短于此时长的录音不保留 */
    private static final int MIN_DURATION = 1000;

    private TextView mTipView;
    private View mRecordButton;
    private GradientDrawable mRecordButtonBg;
    private TextView mLeftButton;
    private LinearLayout mConfirmLayout;

    /**
     * Touch handling requires every bit of BUTTON_STATE_ONLY_RECORDER to be set; with any other
     * value the button ignores touches.
     */
    private int mFeatures = BUTTON_STATE_ONLY_RECORDER;
    private String mTip = "";
    private OnRecordListener mOnRecordListener;
    private ClickListener mOnLeftClickListener;

    /**
     * mRecorder is non-null only while recording, which guards startRecord, stopRecord and setTip.
     * mRecordFile names the take being recorded or awaiting confirmation.
     */
    private MediaRecorder mRecorder;
    private File mRecordFile;
    private long mStartTime;

    // 录音中每秒刷新一次提示里的秒数
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            // Seconds come from integer division of elapsed milliseconds, so the first run, posted
            // right after start, shows 0 and 1999 ms still shows 1. The ticker reschedules itself
            // until removeCallbacks stops it.
            mTipView.setText("正在录音 " + (SystemClock.elapsedRealtime() - mStartTime) / 1000 + "秒");
            postDelayed(this, 1000);
        }
    };

    public MRecorderView(Context context) {
        this(context, null);
    }

    public MRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        mTipView = new TextView(getContext());
        mTipView.setTextColor(Color.WHITE);
        mTipView.setTextSize(16);
        LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tipParams.bottomMargin = dp(170);
        addView(mTipView, tipParams);

        mRecordButtonBg = new GradientDrawable();
        mRecordButtonBg.setShape(GradientDrawable.OVAL);
        mRecordButtonBg.setColor(Color.WHITE);
        mRecordButton = new View(getContext());
        mRecordButton.setBackground(mRecordButtonBg);
        LayoutParams buttonParams = new LayoutParams(dp(80), dp(80), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = dp(60);
        addView(mRecordButton, buttonParams);
        mRecordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((mFeatures & BUTTON_STATE_ONLY_RECORDER) != BUTTON_STATE_ONLY_RECORDER) {
                    return false;
                }
                // Returning true consumes ACTION_DOWN, which Android requires for the view to
                // receive the later UP or CANCEL. CANCEL stops recording too, so a gesture taken
                // over by a parent still ends it.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord();
                        break;
                }
                return true;
            }
        });

        mLeftButton = newTextButton("返回");
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        leftParams.leftMargin = dp(40);
        leftParams.bottomMargin = dp(85);
        addView(mLeftButton, leftParams);
        mLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLeftClickListener != null) {
                    mOnLeftClickListener.onClick();
                }
            }
        });

        // 录好后显示：重录、确定
        mConfirmLayout = new LinearLayout(getContext());
        mConfirmLayout.setGravity(Gravity.CENTER);
        mConfirmLayout.setVisibility(GONE);
        TextView cancelButton = newTextButton("重录");
        TextView confirmButton = newTextButton("确定");
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        mConfirmLayout.addView(cancelButton, itemParams);
        // Both buttons have width 0 and weight 1, so they split the row equally; the second gets
        // its own copy of the params instead of sharing one object.
        mConfirmLayout.addView(confirmButton, new LinearLayout.LayoutParams(itemParams));
        LayoutParams confirmParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        confirmParams.bottomMargin = dp(85);
        addView(mConfirmLayout, confirmParams);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-record deletes the pending take, returns to the waiting state with the stored
                // tip, then notifies onCancel.
                if (mRecordFile != null) {
                    mRecordFile.delete();
                    mRecordFile = null;
                }
                showRecordState(mTip);
                if (mOnRecordListener != null) {
                    mOnRecordListener.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm leaves the file in place and the confirm pair visible. Nothing happens
                // if there is no take or no listener.
                if (mOnRecordListener != null && mRecordFile != null) {
                    mOnRecordListener.onConfirm(mRecordFile.getAbsolutePath());
                }
            }
        });
        showRecordState(mTip);
    }

    private TextView newTextButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(18);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(16), dp(10), dp(16), dp(10));
        return button;
    }

    private int dp(int value) {
        // Converts dp to pixels using the display density, truncating the result; at density 3,
        // dp(80) is 240.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 按钮功能，见{@link #BUTTON_STATE_ONLY_RECORDER}
     */
    public void setFeatures(int features) {
        mFeatures = features;
    }

    /**
     * 等待录音时显示的提示文字
     */
    public void setTip(String tip) {
        mTip = tip;
        // The visible tip is refreshed only when idle and not showing the confirm pair. Otherwise
        // the text is stored and shown by the next showRecordState.
        if (mRecorder == null && mConfirmLayout.getVisibility() != VISIBLE) {
            mTipView.setText(tip);
        }
    }

    /**
     * 最长录音时长（毫秒）
     */
    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        mOnRecordListener = onRecordListener;
    }

    public void setOnLeftClickListener(ClickListener onLeftClickListener) {
        mOnLeftClickListener = onLeftClickListener;
    }

    private void startRecord() {
        if (mRecorder != null) {
            return;
        }
        mRecordFile = new File(getContext().getCacheDir(), "record_" + System.currentTimeMillis() + ".m4a");
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: audio source, then output format, then encoder and
            // output file, all before prepare and start. Out-of-order calls throw
            // IllegalStateException, which the catch below treats as a start failure.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mRecordFile.getAbsolutePath());
            mRecorder.setMaxDuration(mMaxDuration);
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // When the recorder reports the maximum duration, stopRecord runs and clears
                    // mRecorder, so the later finger lift finds nothing to stop.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecord();
                    }
                }
            });
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            // 没有录音权限或麦克风被占用
            releaseRecorder();
            // The partial file is removed so a failed start leaves no take behind.
            mRecordFile.delete();
            mRecordFile = null;
            if (mOnRecordListener != null) {
                mOnRecordListener.onError("无法录音，请确认已开启录音权限");
            }
            return;
        }
        // Timing starts only after start succeeds, so the measured duration excludes prepare.
        mStartTime = SystemClock.elapsedRealtime();
        mRecordButtonBg.setColor(Color.RED);
        mLeftButton.setVisibility(INVISIBLE);
        post(mTicker);
    }

    private void stopRecord() {
        if (mRecorder == null) {
            return;
        }
        removeCallbacks(mTicker);
        // Duration is measured before stop, so the time stop itself takes is not counted.
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        boolean saved = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就松开时还没有录到数据，stop会失败
            saved = false;
        }
        releaseRecorder();
        mRecordButtonBg.setColor(Color.WHITE);
        mLeftButton.setVisibility(VISIBLE);
        // Example: releasing after 800 ms gives a duration below MIN_DURATION of 1000, so the file
        // is deleted and the tip becomes the too-short prefix followed by mTip.
        if (!saved || duration < MIN_DURATION) {
            mRecordFile.delete();
            mRecordFile = null;
            showRecordState("录音时间太短，" + mTip);
            return;
        }
        mRecordButton.setVisibility(GONE);
        mLeftButton.setVisibility(GONE);
        mConfirmLayout.setVisibility(VISIBLE);
        // Whole seconds again: a 2500 ms take shows 2.
        mTipView.setText("已录音 " + duration / 1000 + "秒");
    }

    private void showRecordState(String tip) {
        mConfirmLayout.setVisibility(GONE);
        mRecordButton.setVisibility(VISIBLE);
        mLeftButton.setVisibility(VISIBLE);
        mTipView.setText(tip);
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 录音中离开界面：停止并丢弃
        if (mRecorder != null) {
            removeCallbacks(mTicker);
            releaseRecorder();
            mRecordFile.delete();
            mRecordFile = null;
        }
    }
}
