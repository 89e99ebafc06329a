/*
 * Runs a full-screen, portrait-locked screen around an MRecorderView and reports the recording
 * back to the caller through the activity result. The recording limit comes from the
 * MAX_SOUND_LENGTH extra. A confirmed recording returns RESULT_OK with its path, and a recorder
 * error returns result code 103. The left button and Back close the screen with no result set, and
 * every exit goes through finishActivityWithAnim.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.sound;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.cameralibrary.listener.ClickListener;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.recordLibrary.MRecorderView;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.recordLibrary.OnRecordListener;

import java.util.ArrayList;

public class RecordActivity extends AppCompatActivity {
    private MRecorderView mRecorderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.mo_record_layout);
        mRecorderView = (MRecorderView) findViewById(R.id.m_recorder_view);
        mRecorderView.setFeatures(258);
        mRecorderView.setTip("长按录音");
        // Milliseconds; when the extra is absent this falls back to 60 * 1000 = 60000, one minute.
        mRecorderView.setMaxDuration(getIntent().getIntExtra("MAX_SOUND_LENGTH", 60 * 1000));
        mRecorderView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onConfirm(String url) {
                // The path is wrapped in a one-element list, so RECORD_PATH arrives as an
                // ArrayList<String> holding exactly this path.
                ArrayList<String> paths = new ArrayList<String>(1);
                paths.add(url);
                Intent intent = new Intent();
                intent.putExtra("RECORD_PATH", paths);
                setResult(Activity.RESULT_OK, intent);
                finishActivityWithAnim();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String msg) {
                Intent intent = new Intent();
                // Result code 103 with an empty intent lets the caller tell an error apart from
                // RESULT_OK and from the default RESULT_CANCELED of a plain close.
                setResult(103, intent);
                finishActivityWithAnim();
            }
        });
        mRecorderView.setOnLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finishActivityWithAnim();
            }
        });

    }

    @Override
    public void onBackPressed() {
        finishActivityWithAnim();
    }

    private void finishActivityWithAnim() {
        // finish() comes before the transition override, so the exit plays no enter animation and
        // slides this screen out with camera_push_bottom_out.
        finish();
        overridePendingTransition(0, R.anim.camera_push_bottom_out);
    }
}
