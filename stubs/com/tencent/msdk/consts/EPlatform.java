package com.tencent.msdk.consts;

/** Stand-in for the QQ / WeChat sign-in platform (MSDK): only what the plug-in calls. */
public enum EPlatform {
    ePlatform_None(0), ePlatform_Weixin(1), ePlatform_QQ(2);

    private final int val;

    EPlatform(int val) {
        this.val = val;
    }

    public int val() {
        return val;
    }

    public static EPlatform getEnum(int val) {
        for (EPlatform p : values()) {
            if (p.val == val) {
                return p;
            }
        }
        return ePlatform_None;
    }
}
