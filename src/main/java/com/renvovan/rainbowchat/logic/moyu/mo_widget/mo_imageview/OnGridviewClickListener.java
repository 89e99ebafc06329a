/*
 * Callback that reports a click by the position of the clicked item.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_imageview;

public interface OnGridviewClickListener {
    public void onClickListener(int position);
}
