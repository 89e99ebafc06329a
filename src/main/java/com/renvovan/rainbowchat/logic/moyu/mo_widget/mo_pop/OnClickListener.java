/*
 * No-argument callback, run by CustomAttachPopup when its tv_zan view is clicked.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop;

public interface OnClickListener {
    void onClickEvent();
}
