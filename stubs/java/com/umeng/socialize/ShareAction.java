// Stand-in for the Umeng share SDK (a sign-in/share service is not rebuilt): hands the text (or a
// web page's title, description and URL) to the system with an ACTION_SEND text/plain intent.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private String text;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) { this.text = text; return this; }

    /** Images are not sent; only the text goes to the share intent. */
    public ShareAction withMedia(UMImage image) { return this; }

    public ShareAction withMedia(UMWeb web) { this.web = web; return this; }

    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }

    public ShareAction setCallback(UMShareListener callback) { this.callback = callback; return this; }

    public void share() {
        callback.onStart(platform);
        // The platform only reaches the callback; unlike the real SDK, any app that takes text may
        // receive this.
        String body = web == null ? text : web.title + "\n" + web.description + "\n" + web.url;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(send);
        callback.onResult(platform);
    }
}
