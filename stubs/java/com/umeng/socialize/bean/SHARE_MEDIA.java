// Stand-in for the Umeng share SDK (a sign-in/share service is not rebuilt): the platforms used.
package com.umeng.socialize.bean;

/**
 * The Umeng SDK's enum lists many more platforms.
 */
public enum SHARE_MEDIA { QQ, QZONE, WEIXIN, WEIXIN_CIRCLE }
