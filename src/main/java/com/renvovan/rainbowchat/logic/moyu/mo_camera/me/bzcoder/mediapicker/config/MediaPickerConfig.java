/*
 * Serializable set of picking limits with defaults, filled by SmartMediaPicker.Builder and read by
 * MediaPickerActivity after it travels in an Intent extra. maxImageSelectable doubles as the
 * image/video switch. The setters store any value without checks.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.config;

import java.io.Serializable;

/**
 * 媒体选择的设置（由SmartMediaPicker.Builder填写，随Intent传给选择界面）。
 * 时长单位为毫秒，文件大小单位为M。
 */
public class MediaPickerConfig implements Serializable {

    /**
     * BOTH makes show() offer the capture/album dialog; SOUND goes straight to recording.
     */
    private MediaPickerEnum mediaPickerType = MediaPickerEnum.BOTH;
    // 最多选几张图片，为0时选的是视频
    private int maxImageSelectable = 9;
    private int maxVideoSelectable = 1;
    /**
     * Image and video limits are in megabytes; 30 becomes 31457280 bytes once multiplied by 1024 *
     * 1024.
     */
    private int maxImageSize = 30;
    private int maxVideoSize = 30;
    /**
     * 30 seconds; the camera receives 30 after division by 1000.
     */
    private int maxVideoLength = 30 * 1000;
    /**
     * Pixel bounds compared with the decoded image's width and height.
     */
    private int maxWidth = 10000;
    private int maxHeight = 10000;
    /**
     * 60000 ms, one minute.
     */
    private int maxSoundLength = 60 * 1000;

    public MediaPickerEnum getMediaPickerType() {
        return mediaPickerType;
    }

    public void setMediaPickerType(MediaPickerEnum mediaPickerType) {
        this.mediaPickerType = mediaPickerType;
    }

    public int getMaxImageSelectable() {
        return maxImageSelectable;
    }

    public void setMaxImageSelectable(int maxImageSelectable) {
        this.maxImageSelectable = maxImageSelectable;
    }

    public int getMaxVideoSelectable() {
        return maxVideoSelectable;
    }

    public void setMaxVideoSelectable(int maxVideoSelectable) {
        this.maxVideoSelectable = maxVideoSelectable;
    }

    public int getMaxImageSize() {
        return maxImageSize;
    }

    public void setMaxImageSize(int maxImageSize) {
        this.maxImageSize = maxImageSize;
    }

    public int getMaxVideoSize() {
        return maxVideoSize;
    }

    public void setMaxVideoSize(int maxVideoSize) {
        this.maxVideoSize = maxVideoSize;
    }

    public int getMaxVideoLength() {
        return maxVideoLength;
    }

    public void setMaxVideoLength(int maxVideoLength) {
        this.maxVideoLength = maxVideoLength;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMaxSoundLength() {
        return maxSoundLength;
    }

    public void setMaxSoundLength(int maxSoundLength) {
        this.maxSoundLength = maxSoundLength;
    }
}
