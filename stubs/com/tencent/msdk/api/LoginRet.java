package com.tencent.msdk.api;

import java.util.ArrayList;

/** Stand-in for the QQ / WeChat sign-in platform (MSDK): only what the plug-in calls. */
public class LoginRet {
    public int flag;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    public ArrayList<TokenRet> token = new ArrayList<TokenRet>();
}
