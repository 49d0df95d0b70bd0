package com.tencent.msdk.remote.api;

/** Stand-in for the QQ / WeChat sign-in platform (MSDK): only what the plug-in calls. */
public class RelationRet {
}
