package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;

/**
 * Stand-in for the QQ / WeChat sign-in platform (MSDK): only what the plug-in calls. WGLogin hands over to the
 * platform's app; its answer comes back as an intent (through onNewIntent or onActivityResult) whose extras are
 * named below, and is kept as the login record when its flag is 0.
 */
public class WGPlatform {
    public static final String FLAG = "msdk.flag";
    public static final String PLATFORM = "msdk.platform";
    public static final String OPEN_ID = "msdk.open_id";
    public static final String PF = "msdk.pf";
    public static final String PF_KEY = "msdk.pf_key";
    /** int[] of token types and String[] of their values, pair by pair. */
    public static final String TOKEN_TYPES = "msdk.token_types";
    public static final String TOKEN_VALUES = "msdk.token_values";
    /** boolean: the game was started from the platform's hall. */
    public static final String HALL = "msdk.hall";
    /** The flag of an answer when no login record is kept. */
    public static final int FLAG_NO_RECORD = -1;

    private static Activity activity;
    private static MsdkBaseInfo baseInfo;
    private static int permission;
    private static WGPlatformObserver observer;
    private static LoginRet record;

    public static void Initialized(Activity context, MsdkBaseInfo info) {
        activity = context;
        baseInfo = info;
    }

    public static MsdkBaseInfo getBaseInfo() {
        return baseInfo;
    }

    public static void WGSetPermission(int permissions) {
        permission = permissions;
    }

    public static void WGSetObserver(WGPlatformObserver platformObserver) {
        observer = platformObserver;
    }

    /** Starts the QQ or WeChat app with this game's app id of that platform. */
    public static void WGLogin(EPlatform platform) {
        boolean qq = platform == EPlatform.ePlatform_QQ;
        activity.startActivity(new Intent(Intent.ACTION_MAIN)
                .setPackage(qq ? "com.tencent.mobileqq" : "com.tencent.mm")
                .putExtra("appid", qq ? baseInfo.qqAppId : baseInfo.wxAppId));
    }

    public static boolean wakeUpFromHall(Intent intent) {
        return intent != null && intent.getBooleanExtra(HALL, false);
    }

    /** Reads a login answer from the intent; an intent without one changes nothing. */
    public static void handleCallback(Intent intent) {
        if (intent == null || !intent.hasExtra(FLAG)) {
            return;
        }
        LoginRet ret = new LoginRet();
        ret.flag = intent.getIntExtra(FLAG, FLAG_NO_RECORD);
        ret.platform = intent.getIntExtra(PLATFORM, EPlatform.ePlatform_None.val());
        ret.open_id = intent.getStringExtra(OPEN_ID);
        ret.pf = intent.getStringExtra(PF);
        ret.pf_key = intent.getStringExtra(PF_KEY);
        int[] types = intent.getIntArrayExtra(TOKEN_TYPES);
        String[] values = intent.getStringArrayExtra(TOKEN_VALUES);
        for (int i = 0; types != null && i < types.length; i++) {
            ret.token.add(new TokenRet(types[i], values[i]));
        }
        if (ret.flag == 0) {
            record = ret;
        }
        observer.OnLoginNotify(ret);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleCallback(data);
    }

    public static void WGGetLoginRecord(LoginRet ret) {
        if (record == null) {
            ret.flag = FLAG_NO_RECORD;
            return;
        }
        ret.flag = record.flag;
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.token.addAll(record.token);
    }

    /** Answers OnLoginNotify later on the main thread, from the kept record. */
    public static void WGLoginWithLocalInfo() {
        final LoginRet ret = new LoginRet();
        WGGetLoginRecord(ret);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observer.OnLoginNotify(ret);
            }
        });
    }

    /**
     * Both profile queries answer at once, on the caller's thread, with an empty RelationRet in
     * this stub; MSDK's own queries fetch the profile over the network and call OnRelationNotify
     * later with the user's data.
     */
    public static void WGQueryQQMyInfo() {
        observer.OnRelationNotify(new RelationRet());
    }

    public static void WGQueryWXMyInfo() {
        observer.OnRelationNotify(new RelationRet());
    }

    public static void WGLogout() {
        record = null;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onStop() {
    }

    public static void onRestart() {
    }

    public static void onDestory(Activity context) {
    }
}
