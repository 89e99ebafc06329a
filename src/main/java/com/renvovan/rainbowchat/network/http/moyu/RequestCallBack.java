/*
 * Holds the listener a request reports to; release() clears it after delivery, so later
 * getListener() calls return null.
 */
package com.renvovan.rainbowchat.network.http.moyu;

public class RequestCallBack {
    private CallbackListener mListener;

    public RequestCallBack(CallbackListener mListener) {
        this.mListener = mListener;
    }

    public void release() {

        mListener = null;

    }

    public void setListener(CallbackListener listener) {
        mListener = listener;
    }

    public CallbackListener getListener() {
        return mListener;
    }
}
