package com.tencent.msdk.api;

/** Stand-in for the QQ / WeChat sign-in platform (MSDK): only what the plug-in calls. */
public class WakeupRet {
}
