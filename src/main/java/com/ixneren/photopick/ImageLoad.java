/*
 * Keeps one lazily created instance whose load call fetches a local file into an ImageView. The
 * image is decoded at the requested pixel size and shown in grey while loading or when loading
 * fails.
 */
package com.ixneren.photopick;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixneren.R;

import java.io.File;

/**
 * 通过Glide加载本地图片
 */
public class ImageLoad {
    private static ImageLoad mImageLoad;

    public static ImageLoad getInstance() {
        if (mImageLoad == null) {
            mImageLoad = new ImageLoad();
        }
        return mImageLoad;
    }

    public void load(String path, ImageView view, int width, int height) {
        // Tying Glide to the view's context makes the request follow that screen's lifecycle;
        // override sets the decoded width and height in pixels.
        Glide.with(view.getContext())
                .load(new File(path))
                .override(width, height)
                .placeholder(R.color.grey)
                .error(R.color.grey)
                .into(view);
    }
}
