/*
 * Callback run by ImageViewerPopupViewWithDelete when its delete button is pressed.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop;

public interface OnImageOperation {
    void onDelete();
}
