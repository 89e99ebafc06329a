/*
 * Receives a request's outcome: a result on success, or a code and message.
 */
package com.renvovan.rainbowchat.network.http.moyu;

public interface CallbackListener<T> {

    void onSuccess(T t);

    void onError(int code, String msg);
}
