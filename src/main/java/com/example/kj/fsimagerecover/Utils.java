/*
 * Converts pixels to dp using the system density, rounding half up: 500 px at density 3 gives 167.
 */
package com.example.kj.fsimagerecover;

import android.content.res.Resources;

public class Utils {
    /**
     * 将像素转换成dp
     */
    public static int px2dip(int pxValue) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f);
    }
}
