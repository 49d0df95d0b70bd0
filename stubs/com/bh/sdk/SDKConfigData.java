package com.bh.sdk;

import java.util.HashMap;

/** Stand-in for the union SDK (the host that loads this plug-in): only what the plug-in and its start call. */
public class SDKConfigData extends HashMap<String, String> {
    public String getString(String key) {
        return get(key);
    }
}
