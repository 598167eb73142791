/*
 * Logs error messages to the Android log, always under one tag.
 */
package com.prilelor.cn_xbhy;

import android.util.Log;

/**
 * 日志工具
 */
public class AKLogUtil {

    private static final String TAG = "AKLog";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
