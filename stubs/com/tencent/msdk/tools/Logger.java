package com.tencent.msdk.tools;

import android.util.Log;

/** Stand-in for the QQ / WeChat sign-in platform (MSDK): only what the plug-in calls. */
public class Logger {
    private static final String TAG = "MSDK";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
