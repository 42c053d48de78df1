/*
 * One shared instance shows long toasts. Every getInstance call replaces its stored context with
 * the caller's application context, so the stored reference never points at an activity.
 */
package com.ixneren.utils;

import android.content.Context;
import android.widget.Toast;

public class QxqToastUtil {
    private static QxqToastUtil mToastUtil;
    private Context mContext;

    public static QxqToastUtil getInstance(Context context) {
        if (mToastUtil == null) {
            mToastUtil = new QxqToastUtil();
        }
        mToastUtil.mContext = context.getApplicationContext();
        return mToastUtil;
    }

    public void showLongToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
    }
}
