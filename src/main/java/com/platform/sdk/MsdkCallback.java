/*
 * Receives the MSDK observer callbacks for login, wake-up and relation queries. A login result
 * with flag 0 becomes a new TenNote in PlatformSDK.tennote, and a profile query is then started on
 * the matching platform. That query's answer arrives in OnRelationNotify, which forwards the
 * stored openid and access token to LTUnionSDK as the login result. Any other login flag only
 * shows a toast. The Activity used for those toasts sits in a static field that each constructor
 * call overwrites, so the most recently constructed instance decides where toasts appear.
 */
package com.platform.sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.bh.sdk.Interface.LTUnionSDK;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 监听平台相关功能的回调
 */
public class MsdkCallback implements WGPlatformObserver {
    public final static String LOCAL_ACTION = "com.example.wegame";
    public static Activity activity;

    MsdkCallback(Activity gameactivity) {
        activity = gameactivity;
    }

    /**
     * 登陆回调（正版应用宝登陆，微信登陆，QQ登陆）
     */
    @Override
    public void OnLoginNotify(LoginRet ret) {
        //取消等待中对话框
        PlatformSDK.stopWaiting();
        Log.e("OnLoginNotify", ret.flag + "");
        // Flag 0 is the only case that stores credentials. The QQ and Weixin blocks differ only in
        // toast text, and 1004/1005 and 2002/2003 share a message by falling through. An unlisted
        // flag, e.g. 1006, reaches default and shows the generic failure text.
        switch (ret.flag) {
            case 0:
                // 保存登录凭证
                setNote(ret);
                break;

            /********************** QQ Start **************************/
            case 1000:
                Toast.makeText(activity, "eFlag_QQ_NoAcessToken", Toast.LENGTH_SHORT).show();
                break;
            case 1001:
                Toast.makeText(activity, "登录取消，请重新授权", Toast.LENGTH_SHORT).show();
                break;
            case 1002:
                Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
                break;
            case 1003:
                Toast.makeText(activity, "登录失败，请检查您的网络连接", Toast.LENGTH_SHORT).show();
                break;
            case 1004:
            case 1005:
                Toast.makeText(activity, "QQ版本过低，请安装最新版本手机QQ", Toast.LENGTH_SHORT).show();
                break;
            /********************** QQ End ************************/

            /********************* Weixin Start **********************/
            case 2000:
                Toast.makeText(activity, "登录失败，请安装最新版本微信", Toast.LENGTH_SHORT).show();
                break;
            case 2001:
                Toast.makeText(activity, "微信版本过低，请安装最新版本微信", Toast.LENGTH_SHORT).show();
                break;
            case 2002:
            case 2003:
                Toast.makeText(activity, "登录取消，请重新授权", Toast.LENGTH_SHORT).show();
                break;
            /********************* Weixin End ***********************/
            default:
                Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * A new note replaces the old one before the platform is checked. If ret.platform matches
     * neither branch, the result is a non-null note with no fields set.
     */
    private void setNote(LoginRet ret) {
        PlatformSDK.tennote = new TenNote();
        if (ret.platform == EPlatform.ePlatform_QQ.val()) {
            PlatformSDK.tennote.setLogintype("qq");
            PlatformSDK.tennote.setOpenid(ret.open_id);
            PlatformSDK.tennote.setPf(ret.pf);
            PlatformSDK.tennote.setPf_key(ret.pf_key);
            PlatformSDK.tennote.setSessionId("openid");
            PlatformSDK.tennote.setSessionType("kp_actoken");
            // Tokens are matched by their type field. Type 1 fills the access token, and type 2
            // fills both pay token and open key. Other types are ignored, and if a type appears
            // twice the later entry wins.
            for (int i = 0; i < ret.token.size(); ++i) {
                if (ret.token.get(i).type == 1) {
                    PlatformSDK.tennote.setAccesstoken(ret.token.get(i).value);
                } else if (ret.token.get(i).type == 2) {
                    PlatformSDK.tennote.setPay_token(ret.token.get(i).value);
                    PlatformSDK.tennote.setOpenKey(ret.token.get(i).value);
                }
            }
            // Starts the profile query whose result comes back through OnRelationNotify, which
            // completes the login toward LTUnionSDK.
            WGPlatform.WGQueryQQMyInfo();
        } else if (ret.platform == EPlatform.ePlatform_Weixin.val()) {
            PlatformSDK.tennote.setLogintype("wx");
            PlatformSDK.tennote.setOpenid(ret.open_id);
            PlatformSDK.tennote.setPf(ret.pf);
            PlatformSDK.tennote.setPf_key(ret.pf_key);
            PlatformSDK.tennote.setSessionId("hy_gameid");
            PlatformSDK.tennote.setSessionType("wc_actoken");
            // Only type 3 entries are used here. The same value becomes both access token and open
            // key, and pay token is set to an empty string, so pay() sends an empty pay_token for
            // this login type.
            for (TokenRet tr : ret.token) {
                switch (tr.type) {
                    case 3:
                        PlatformSDK.tennote.setAccesstoken(tr.value);
                        PlatformSDK.tennote.setPay_token("");
                        PlatformSDK.tennote.setOpenKey(tr.value);
                        break;
                    default:
                        break;
                }
            }
            WGPlatform.WGQueryWXMyInfo();
        }
    }

    /**
     * 拉起渠道回调（微信，手Q）
     */
    @Override
    public void OnWakeupNotify(WakeupRet ret) {

    }

    /**
     * 获取个人信息回调（用户头像，昵称）
     */
    @Override
    public void OnRelationNotify(RelationRet relationRet) {
        // With no stored login note, the relation result is dropped and no login callback is sent.
        if (PlatformSDK.tennote != null) {
            Log.e("OnRelationNotify", "  logintype=" + PlatformSDK.tennote.getLogintype() + "  openid=" + PlatformSDK.tennote.getOpenid() + "  pf=" + PlatformSDK.tennote.getPf() + "  sessionId=" + PlatformSDK.tennote.getSessionId() + "  sessionType=" + PlatformSDK.tennote.getSessionType());
            // Only openid and accessToken are passed on, while pf, pf_key and pay token stay in
            // the note for pay(). The relationRet argument itself is never read.
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("openid", PlatformSDK.tennote.getOpenid()));
            params.add(new BasicNameValuePair("accessToken", PlatformSDK.tennote.getAccesstoken()));
            LTUnionSDK.getInstance().LTUnionSDKLoginCallBack(4, "", params);
        }


    }

}
