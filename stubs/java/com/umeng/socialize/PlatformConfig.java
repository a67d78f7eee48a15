package com.umeng.socialize;

/**
 * Stand-in for Umeng's share and sign-in SDK, which no package registry serves: it keeps nothing.
 */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setWXFileProvider(String authority) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
