// Stand-in for the Umeng share SDK (a sign-in/share service is not rebuilt): keeps the platform keys.
package com.umeng.socialize;

public class PlatformConfig {
    public static String qqZoneId, qqZoneKey, weixinId, weixinKey;

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }

    public static void setWeixin(String id, String key) {
        weixinId = id;
        weixinKey = key;
    }
}
