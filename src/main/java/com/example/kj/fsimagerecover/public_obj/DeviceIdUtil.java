/*
 * Gives a per-device identifier: the secure ANDROID_ID setting, or Public_object's serial number
 * when that setting is null or empty.
 */
package com.example.kj.fsimagerecover.public_obj;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceIdUtil {
    /**
     * 设备的ANDROID_ID，为空时用序列号
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = Public_object.getSerialNumber();
        }
        return id;
    }
}
