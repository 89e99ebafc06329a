package com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.config;

/**
 * 媒体选择的方式。
 */
public enum MediaPickerEnum {
    /** 拍摄或从相册选择，由用户在弹出的菜单里选 */
    BOTH,
    /** 录音 */
    SOUND
}
