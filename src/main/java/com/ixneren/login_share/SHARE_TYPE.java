/*
 * The four targets a share can be sent to, passed to the share helper.
 */
package com.ixneren.login_share;

public enum SHARE_TYPE {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
