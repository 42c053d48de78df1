// Stand-in for the Umeng share SDK (a sign-in/share service is not rebuilt): a sign-in request
// stays pending until the platform's answer arrives through onActivityResult.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;
    private SHARE_MEDIA pendingPlatform;
    private UMAuthListener pendingListener;

    public static UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /**
     * Both entry points ignore the activity here; the Umeng SDK uses it to open the platform's
     * sign-in.
     */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        request(platform, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        request(platform, listener);
    }

    private void request(SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        pendingPlatform = platform;
        pendingListener = listener;
    }

    /** RESULT_OK completes the pending request with the data's string extras; anything else cancels it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMAuthListener listener = pendingListener;
        SHARE_MEDIA platform = pendingPlatform;
        if (listener == null) return;
        // Cleared first: the listener may start the next request from inside its callback.
        release();
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel(platform, 0);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        if (data != null && data.getExtras() != null) {
            for (String key : data.getExtras().keySet()) {
                if (data.getStringExtra(key) != null) map.put(key, data.getStringExtra(key));
            }
        }
        listener.onComplete(platform, 0, map);
    }

    public void release() {
        pendingPlatform = null;
        pendingListener = null;
    }
}
