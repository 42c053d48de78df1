// Stand-in for the Umeng share SDK (a sign-in/share service is not rebuilt): its debug switch.
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG;
}
