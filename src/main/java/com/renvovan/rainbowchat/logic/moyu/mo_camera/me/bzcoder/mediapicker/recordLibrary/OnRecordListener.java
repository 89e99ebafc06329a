package com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.recordLibrary;

/**
 * 录音控件的结果回调。
 */
public interface OnRecordListener {

    /**
     * 用户确认使用这段录音
     *
     * @param url 录音文件的绝对路径
     */
    void onConfirm(String url);

    /**
     * 用户放弃这段录音（录音文件已删除），可以重新录
     */
    void onCancel();

    /**
     * 无法录音（如没有录音权限、麦克风被占用）
     */
    void onError(String msg);
}
