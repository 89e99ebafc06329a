/*
 * Callback contract used by MoQueryDataWorder: query does the background fetch, while onLoading,
 * onSuccess and onException report its progress and outcome.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_common;

import android.content.Context;

import com.selsatec.framework.dto.DataFromServer;

public interface MoQueryEventManager {
    DataFromServer query(Context context, String... params);
    void onSuccess(Object result);
    void onException(String exceptionMsg);
    void noSuccessOnPostExecuteImpl(Object result);
    void onLoading();
}
