/*
 * Single no-argument callback, named for notice of a popup's dismissal.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop;

public interface AttachListPopupViewOnDismissListener {
    void onDIsmissListener();
}
