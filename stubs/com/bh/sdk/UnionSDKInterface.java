package com.bh.sdk;

/** Stand-in for the union SDK (the host that loads this plug-in): only what the plug-in and its start call. */
public class UnionSDKInterface {
    private static final UnionSDKInterface instance = new UnionSDKInterface();

    /** The union's config, filled by the host before it creates the plug-in. */
    public final SDKConfigData params = new SDKConfigData();
    public String domain;
    public String channel;
    public String gameId;
    public String notifyUrl;

    public static UnionSDKInterface getInstance() {
        return instance;
    }

    public SDKConfigData getSDKParams() {
        return params;
    }

    public String getDomaingurl() {
        return domain;
    }

    public String getCurrChannel() {
        return channel;
    }

    public String getGameID() {
        return gameId;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }
}
