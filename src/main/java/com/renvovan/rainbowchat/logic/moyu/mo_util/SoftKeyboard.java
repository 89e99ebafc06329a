/*
 * Hides the soft keyboard for an activity's focused view, through a lazily created singleton that
 * keeps no state.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具。
 */
public class SoftKeyboard {

    private static SoftKeyboard instance;

    private SoftKeyboard() {
    }

    public static synchronized SoftKeyboard getInstance() {
        if (instance == null) {
            instance = new SoftKeyboard();
        }
        return instance;
    }

    /**
     * 收起软键盘（界面上有获得焦点的控件时）
     */
    public void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so the call does nothing.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
