package com.tencent.unipay.plugsdk;

/** Stand-in for Tencent's Unipay billing: only what the plug-in calls. */
public class UnipayResponse {
    public int resultCode;
    public int payChannel;
    public int payState;
    public int provideState;
    public String extendInfo;
}
