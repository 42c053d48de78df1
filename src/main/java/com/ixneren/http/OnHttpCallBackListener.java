/*
 * Receives a request's body text on success, or an error message.
 */
package com.ixneren.http;

public interface OnHttpCallBackListener {
    void onComplete(String content);

    void onError(String error);
}
