/*
 * Holds static state shared by all screens: the chosen images, kept as position strings and
 * ImageData side by side, and membership flags. At startup it also points the shared HTTP helper
 * at its base address.
 */
package com.example.kj.fsimagerecover;

import android.app.Application;

import com.example.kj.fsimagerecover.model.ImageData;
import com.example.kj.fsimagerecover.public_obj.Public_object;
import com.ixneren.http.QxqHttpUtil;

import java.util.ArrayList;
import java.util.List;

public class AppApplication extends Application {
    /**
     * 选中的位置（字符串形式），与choose_paths保持同步
     */
    public static List<String> choose_indexs = new ArrayList<>();
    public static List<ImageData> choose_paths = new ArrayList<>();
    /**
     * 是否会员
     */
    public static boolean member_deadline = false;
    /**
     * 非会员需要先付费
     */
    public static boolean vivo_inline = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // A JVM system property named http_url overrides the built-in address when set; Launch
        // sets it to its local server before the application starts.
        QxqHttpUtil.getInstance().setBaseParam(System.getProperty("http_url", Public_object.HTTP_URL));
    }
}
