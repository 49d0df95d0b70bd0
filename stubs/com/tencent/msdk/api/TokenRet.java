package com.tencent.msdk.api;

/** Stand-in for the QQ / WeChat sign-in platform (MSDK): only what the plug-in calls. */
public class TokenRet {
    public int type;
    public String value;

    public TokenRet(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
