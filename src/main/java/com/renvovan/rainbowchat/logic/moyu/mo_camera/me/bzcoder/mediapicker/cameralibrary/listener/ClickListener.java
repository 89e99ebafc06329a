/*
 * Single-method callback that MRecorderView stores and, if one is set, calls on back taps.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.cameralibrary.listener;

/**
 * 无参数的点击回调（录音界面左下角的返回按钮）。
 */
public interface ClickListener {
    void onClick();
}
