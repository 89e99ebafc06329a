/*
 * Entry point that turns builder settings into one picking flow. The Builder fills a fresh
 * MediaPickerConfig, and build wraps it together with the activity. show either starts recording
 * through RecordUtils for SOUND, or shows a two-item dialog whose choice launches
 * MediaPickerActivity for the camera or the album. The chosen request code comes back through the
 * activity's onActivityResult, where getResultData uses it to pick which extra key to read.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.config.MediaPickerConfig;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.config.MediaPickerEnum;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.sound.RecordUtils;
import com.selsatec.android.widget.alert.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体选择器：拍照/拍视频、从相册选图片/视频，或者录音。
 * <p>
 * 用法：SmartMediaPicker.builder(activity).withXxx(..).build().show()，
 * 结果回到activity的onActivityResult，再用{@link #getResultData}取出文件路径：
 * 相册的请求码为{@link #REQUEST_CODE_CHOOSE}，拍摄为{@link #REQUEST_CODE_CAMERA}，录音为24（见RecordUtils）。
 */
public class SmartMediaPicker {

    /** 从相册选择的请求码 */
    public static final int REQUEST_CODE_CHOOSE = 23;
    /** 拍照/拍视频的请求码 */
    public static final int REQUEST_CODE_CAMERA = 101;
    /** 录音的请求码（RecordUtils启动录音界面时用的） */
    public static final int REQUEST_CODE_RECORD = 24;

    /** 录音界面返回的文件路径列表（见RecordActivity） */
    private static final String EXTRA_RECORD_PATH = "RECORD_PATH";

    private Activity activity;
    private MediaPickerConfig config;

    private SmartMediaPicker(Activity activity, MediaPickerConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public static Builder builder(Activity activity) {
        return new Builder(activity);
    }

    /**
     * 打开选择：录音直接进录音界面；否则先让用户选“拍摄”还是“从相册选择”。
     */
    public void show() {
        if (config.getMediaPickerType() == MediaPickerEnum.SOUND) {
            // The cast requires the activity passed to builder to be a FragmentActivity whenever
            // the type is SOUND; otherwise it throws ClassCastException.
            RecordUtils.startRecord((FragmentActivity) activity, config);
            return;
        }
        // This is the same rule MediaPickerActivity applies, so the dialog label matches what will
        // be captured: a maximum image count of 0 means video.
        boolean video = config.getMaxImageSelectable() == 0;
        String[] items = {video ? "拍摄视频" : "拍照", "从相册选择"};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the capture item and index 1 the album item, so which == 0
                        // selects the camera.
                        startPicker(which == 0);
                    }
                })
                .show();
    }

    private void startPicker(boolean camera) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(MediaPickerActivity.EXTRA_CONFIG, config);
        intent.putExtra(MediaPickerActivity.EXTRA_CAMERA, camera);
        // The config travels as a Serializable extra. The request code depends on the camera flag
        // so getResultData can recognise both paths.
        activity.startActivityForResult(intent, camera ? REQUEST_CODE_CAMERA : REQUEST_CODE_CHOOSE);
    }

    /**
     * 从onActivityResult的结果里取出所选（或录制）文件的绝对路径。
     *
     * @return 路径列表；取消、出错或不是选择器的请求时返回null
     */
    public static List<String> getResultData(Activity activity, int requestCode, int resultCode, Intent data) {
        // resultCode and data are checked first, so a cancelled pick returns null whatever the
        // request code.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE:
            case REQUEST_CODE_CAMERA:
                // Album and camera share one extra key, both filled by MediaPickerActivity; a
                // missing extra also yields null.
                return data.getStringArrayListExtra(MediaPickerActivity.EXTRA_RESULT_PATHS);
            case REQUEST_CODE_RECORD:
                return data.getStringArrayListExtra(EXTRA_RECORD_PATH);
            default:
                return null;
        }
    }

    public static class Builder {

        private Activity activity;
        /**
         * Each Builder starts from the MediaPickerConfig defaults, so only the with-calls actually
         * made change anything. build hands over this same instance, so later with-calls still
         * reach the built picker.
         */
        private MediaPickerConfig config = new MediaPickerConfig();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** 最多选几张图片；为0时选的是视频 */
        public Builder withMaxImageSelectable(int maxImageSelectable) {
            // Setting 0 switches both the dialog label and MediaPickerActivity into video mode.
            config.setMaxImageSelectable(maxImageSelectable);
            return this;
        }

        /** 最多选几个视频 */
        public Builder withMaxVideoSelectable(int maxVideoSelectable) {
            config.setMaxVideoSelectable(maxVideoSelectable);
            return this;
        }

        /** 是否给选中的图片标序号：系统相册自己显示选中状态，此项不用 */
        public Builder withCountable(boolean countable) {
            return this;
        }

        /** 视频最长时长（毫秒） */
        public Builder withMaxVideoLength(int maxVideoLength) {
            // MediaPickerActivity divides this by 1000 for the camera extra and compares it
            // unchanged with the video's metadata duration.
            config.setMaxVideoLength(maxVideoLength);
            return this;
        }

        /** 视频最大（M） */
        public Builder withMaxVideoSize(int maxVideoSize) {
            // Converted with 1024 * 1024 both when checking file length and when setting the
            // camera's byte limit.
            config.setMaxVideoSize(maxVideoSize);
            return this;
        }

        /** 图片最大高度（像素） */
        public Builder withMaxHeight(int maxHeight) {
            config.setMaxHeight(maxHeight);
            return this;
        }

        /** 图片最大宽度（像素） */
        public Builder withMaxWidth(int maxWidth) {
            config.setMaxWidth(maxWidth);
            return this;
        }

        /** 图片最大（M） */
        public Builder withMaxImageSize(int maxImageSize) {
            config.setMaxImageSize(maxImageSize);
            return this;
        }

        /** 前置摄像头是否镜像：拍摄用的是系统相机，此项由相机自己决定 */
        public Builder withIsMirror(boolean isMirror) {
            return this;
        }

        /** 缩略图加载引擎：系统相册自己显示缩略图，此项不用 */
        public Builder withImageEngine(Glide4Engine imageEngine) {
            return this;
        }

        /** 录音最长时长（毫秒） */
        public Builder withMaxSoundLength(int maxSoundLength) {
            config.setMaxSoundLength(maxSoundLength);
            return this;
        }

        /** 录音最大（M）：录音已按时长限定，此项不用 */
        public Builder withMaxSoundSize(int maxSoundSize) {
            return this;
        }

        public Builder withMediaPickerType(MediaPickerEnum mediaPickerType) {
            config.setMediaPickerType(mediaPickerType);
            return this;
        }

        public SmartMediaPicker build() {
            return new SmartMediaPicker(activity, config);
        }
    }
}
