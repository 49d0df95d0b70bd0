/*
 * A plain holder with no checks or defaults: every field is null until set, and what goes into a
 * field depends on whether the login was through QQ or WeChat, as noted on the fields below.
 */
package com.platform.sdk;

/**
 * 登录凭证：MsdkCallback 在登录成功后填写，支付时读取
 */
public class TenNote {

    private String logintype;
    private String openid;
    private String pf;
    private String pf_key;
    private String sessionId;
    /**
     * kp_actoken after a QQ login, wc_actoken after a WeChat login.
     */
    private String sessionType;
    private String accesstoken;
    /**
     * The type-2 token of a QQ answer; after a WeChat login it is set to an empty string.
     */
    private String pay_token;
    /**
     * The key that paying uses: the pay token after a QQ login, the type-3 access token after a
     * WeChat login.
     */
    private String openKey;

    public String getLogintype() {
        return logintype;
    }

    public void setLogintype(String logintype) {
        this.logintype = logintype;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getPf() {
        return pf;
    }

    public void setPf(String pf) {
        this.pf = pf;
    }

    public String getPf_key() {
        return pf_key;
    }

    public void setPf_key(String pf_key) {
        this.pf_key = pf_key;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public String getPay_token() {
        return pay_token;
    }

    public void setPay_token(String pay_token) {
        this.pay_token = pay_token;
    }

    public String getOpenKey() {
        return openKey;
    }

    public void setOpenKey(String openKey) {
        this.openKey = openKey;
    }
}
