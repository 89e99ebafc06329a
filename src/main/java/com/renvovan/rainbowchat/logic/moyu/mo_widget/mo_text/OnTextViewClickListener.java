/*
 * Single-method callback invoked when a text control is clicked.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_text;

public interface OnTextViewClickListener {
    /**
     * 控件被点击
     */
    public void onClicked();
}
