// Stand-in for the Umeng share SDK (a sign-in/share service is not rebuilt): a web page to share.
package com.umeng.socialize.media;

public class UMWeb {
    public final String url;
    public String title, description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The page is shared as text, so the thumbnail is not kept. */
    public void setThumb(UMImage thumb) {
    }
}
