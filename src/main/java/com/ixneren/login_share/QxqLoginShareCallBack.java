/*
 * Reports the stages of a login or a share, each with a message.
 */
package com.ixneren.login_share;

public interface QxqLoginShareCallBack {
    void onStart(String msg);

    void onComplete(String msg);

    void onError(String msg);

    void onCancel(String msg);
}
