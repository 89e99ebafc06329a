/*
 * Launches RecordActivity for a result once runtime permissions are granted, from either a
 * FragmentActivity or a support Fragment. Each public entry first copies the config's max sound
 * length into the static mDuration, then asks RxPermissions for a group of permissions. Only a
 * granted result leads to startActivity, which puts mDuration into the MAX_SOUND_LENGTH extra and
 * starts the screen with request code 24. The two paths ask for different sets: the activity path
 * includes MODIFY_AUDIO_SETTINGS, while the fragment path includes CAMERA.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.sound;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.config.MediaPickerConfig;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class RecordUtils {

    /**
     * The config's maximum sound length, handed to RecordActivity as its recording limit. Static,
     * so the last config passed in overwrites it for every caller.
     */
    private static int mDuration;

    public static void startRecord(Fragment fragment, MediaPickerConfig config) {
        // This must be set before the permission request, because startActivity reads mDuration
        // only after the user has answered.
        mDuration = config.getMaxSoundLength();
        startRecordActivity(fragment);
    }

    public static void startRecord(FragmentActivity fragment, MediaPickerConfig config) {
        mDuration = config.getMaxSoundLength();
        startRecordActivity(fragment);
    }

    private static void startRecordActivity(FragmentActivity fragment) {
        RxPermissions rxPermissions = new RxPermissions(fragment);
        // RxPermissions emits a single Boolean for the whole group, which is true only when every
        // listed permission is granted.
        rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                // A denial (false) does nothing: it shows no toast and starts no activity, and
                // only onError shows a message.
                if (aBoolean) {
                    startActivity(fragment);
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(fragment, "请确认开启录音，读写存储权限", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private static void startRecordActivity(Fragment fragment) {
        RxPermissions rxPermissions = new RxPermissions(fragment);
        rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    startActivity(fragment);
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(fragment.getActivity(), "请确认开启录音，相机，读写存储权限", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private static void startActivity(Activity fragment) {
        Intent intent = new Intent();
        intent.setClass(fragment, RecordActivity.class);
        intent.putExtra("MAX_SOUND_LENGTH", mDuration);
        // The result comes back to this activity's onActivityResult with request code 24, carrying
        // either RECORD_PATH or result code 103.
        fragment.startActivityForResult(intent, 24);
    }

    private static void startActivity(Fragment fragment) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), RecordActivity.class);
        intent.putExtra("MAX_SOUND_LENGTH", mDuration);
        // The screen is started through the fragment, so onActivityResult is delivered to the
        // fragment rather than only to its host activity.
        fragment.startActivityForResult(intent, 24);
    }


}
