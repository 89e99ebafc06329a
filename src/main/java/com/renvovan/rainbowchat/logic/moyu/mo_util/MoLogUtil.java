/*
 * Gates Android logging by category through four public static flags that any caller may switch at
 * runtime; each method writes through Log.i, so the categories differ only in which flag controls
 * them.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_util;

import android.util.Log;

public final class MoLogUtil {

    public static boolean DEBUG_FLAG = true;

    public static boolean ERROR_FLAG = true;

    public static boolean EXCEPTION_FLAG = true;

    public static boolean INFO_FLAG = true;

    public static void info(String TAG, String msg) {
        if (INFO_FLAG) {
            Log.i(TAG, msg);
        }
    }

    public static void debug(String TAG, String msg) {
        if (DEBUG_FLAG) {
            Log.i(TAG, msg);
        }
    }

    public static void error(String TAG, String msg) {
        if (ERROR_FLAG) {
            Log.i(TAG, msg);
        }
    }

    public static void exception(String TAG, String msg) {
        if (EXCEPTION_FLAG) {
            Log.i(TAG, msg);
        }
    }
}
