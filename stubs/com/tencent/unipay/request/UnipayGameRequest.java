package com.tencent.unipay.request;

/** Stand-in for Tencent's Unipay billing: only what the plug-in calls. */
public class UnipayGameRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String zoneId;
    public String pf;
    public String pfKey;
    public String acctType;
    public String saveValue;
    public boolean isCanChange;
    public byte[] resData;
}
