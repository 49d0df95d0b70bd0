package com.bh.sdk;

/** Stand-in for the union SDK (the host that loads this plug-in): only what the plug-in and its start call. */
public class RoleInfo {
}
