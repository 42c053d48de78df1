/*
 * Reads the current display width in pixels from the context's resources.
 */
package com.ixneren.utils;

import android.content.Context;

public class QxqUtils {
    /**
     * 屏幕宽度（像素）
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
