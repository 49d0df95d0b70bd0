package com.tencent.msdk.api;

import com.tencent.msdk.remote.api.RelationRet;

/** Stand-in for the QQ / WeChat sign-in platform (MSDK): only what the plug-in calls. */
public interface WGPlatformObserver {
    void OnLoginNotify(LoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(RelationRet relationRet);
}
