package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for Tencent's Unipay billing: only what the plug-in calls. */
public class UnipayPlugTools {
    public UnipayPlugTools(Context context) {
    }

    public void setUrlForTest() {
        Log.d("UnipayPlugTools", "test environment");
    }
}
