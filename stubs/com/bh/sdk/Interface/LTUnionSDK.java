package com.bh.sdk.Interface;

import android.util.Log;

import com.bh.sdk.IActivityListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/** Stand-in for the union SDK (the host that loads this plug-in): only what the plug-in and its start call. */
public class LTUnionSDK {
    private static final LTUnionSDK instance = new LTUnionSDK();

    /** Each callback that the plug-in made, in order, as "login 4  [openid=..., accessToken=...]", "pay 11 " etc. */
    public final List<String> callbacks = new ArrayList<String>();
    private IActivityListener activityCallback;

    public static LTUnionSDK getInstance() {
        return instance;
    }

    /** The host's activity forwards its lifecycle to the listener kept here. */
    public void LTsetActivityCallback(IActivityListener listener) {
        activityCallback = listener;
    }

    public IActivityListener getActivityCallback() {
        return activityCallback;
    }

    public void LTUnionSDKLoginCallBack(int code, String msg, ArrayList<NameValuePair> params) {
        keep("login " + code + " " + msg + " " + params);
    }

    public void LTUnionSDKLogoutCallBack(int code, String msg) {
        keep("logout " + code + " " + msg);
    }

    public void LTUnionSDKPayCallBack(int code, String msg) {
        keep("pay " + code + " " + msg);
    }

    private void keep(String call) {
        Log.i("LTUnionSDK", call);
        callbacks.add(call);
    }
}
