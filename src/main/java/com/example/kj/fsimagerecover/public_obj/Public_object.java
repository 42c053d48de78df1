/*
 * Collects app-wide helpers: a lazily created shared instance that holds the order price, a
 * request signature built from sorted parameters, device and package lookups, flags and a read
 * position kept in private SharedPreferences, and current-time stamps in seconds. The preference
 * helpers come in pairs that share a file and key, so a reader such as currentReadIndex or
 * isorApilyOrder only sees what its writer readCurrentIndex or haveAPilyedMethod stored. Apart
 * from the orderPrice field, everything is static and holds no state in memory.
 */
package com.example.kj.fsimagerecover.public_obj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.example.kj.fsimagerecover.MD5;
import com.sina.weibo.sdk.utils.LogUtil;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Public_object {
    /**
     * Shared instance, created by getInstance on its first call and returned on every later call.
     */
    private static Public_object single;
    /**
     * 订单价格，默认30
     */
    public String orderPrice = "30";
    public  static final String PAR_KEY="com.tutor.objecttran.par";
    public  static final String HTTP_URL="http://203.0.113.10:3002/";
    public static Public_object getInstance() {
        if (single == null) {
            single = new Public_object();
        }
        return single;
    }

    /**
     * 生成网络请求签名
     *
     * @param map 网络参数
     * @return 生成的网络请求签名字符串
     */
    public static String return_key(TreeMap<String, String> map) {
        // The TreeMap iterates in ascending key order, so the same parameters always give the same
        // string whatever order they were put in; for {b=2, a=1} the text is "a=1&b=2&", with
        // every pair followed by "&".
        StringBuffer key = new StringBuffer();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            key.append(entry.getKey());
            key.append("=");
            key.append(entry.getValue());
            key.append("&");
        }
        // Logs the joined parameters before the constant suffix is added.
        Log.i("url签名前",key.toString());
        // The fixed suffix follows the last "&"; with an empty map it is the whole input to the
        // digest.
        key.append("SIGN_SALT_PLACEHOLDER");
        // getBytes uses the platform default charset, and the string returned by MD5 is
        // upper-cased before being returned.
        String parKey = MD5.getMessageDigest(key.toString().getBytes()).toUpperCase();
        Log.i("url签名后",parKey);
        return parKey;
    }

    /**
     * Scans every installed package and returns true as soon as one has the fixed name compared
     * below; it returns false if none matches or the list is null.
     */
    public static boolean isWeixinAvilible(Context context) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm"))
                    return true;
            }
        }
        return false;
    }

    /**
     * 获取设备序列号
     */
    @SuppressLint({"NewApi", "MissingPermission"})
    public static String getSerialNumber() {
        String serial = "";
        try {
            // Above API level N (24) the public Build.SERIAL field is read; on N and below the
            // hidden SystemProperties class is called through reflection for the "ro.serialno"
            // property.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                serial = Build.SERIAL;
            } else {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serial = (String) get.invoke(c, "ro.serialno");
            }
        } catch (Exception e) {
            // Any failure, including reflection errors, is logged and yields an empty string
            // instead of an exception.
            e.printStackTrace();
            LogUtil.e("e", "读取设备序列号异常：" + e.toString());
            serial = "";
        }
        return serial;
    }

    /**
     * 获取当前版本号
     */
    public static String getCurrentVersion(Context context) {
        String version;
        try {
            PackageManager pManager = context.getPackageManager();
            PackageInfo packageInfo = pManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup gives an empty version string instead of throwing.
            version = "";
            e.printStackTrace(System.err);
        }
        return version;
    }

    /**
     * 设置订单价格
     */
    public void setOrderPrice(String string) {
        // Replaces the price on this instance only; nothing here persists it, so a new process
        // starts again from "30".
        orderPrice = string;
    }

    /**
     * 读取会员状态
     */
    public static Boolean member_deadline(Context context) {
        // Reads the "member" flag from the "member_deadline" preferences file, false when it was
        // never stored; the result is boxed as Boolean.
        SharedPreferences preferences = context.getSharedPreferences("member_deadline", Context.MODE_PRIVATE);
        return preferences.getBoolean("member", false);

    }
    /**
     * 当前浏览的索引，未浏览过时返回0
     * @param context
     * @return
     */

    public static int currentReadIndex(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("read_index_state", context.MODE_PRIVATE);
        // Only readCurrentIndex sets have_read, and it stores read_index in the same commit, so
        // the result stays 0 until the first save.
        boolean haveRead = sharedPreferences.getBoolean("have_read", false);
        int readIndex = sharedPreferences.getInt("read_index", 0);
        if (haveRead) {
            return readIndex;
        } else {
            return 0;
        }
    }
    public static void readCurrentIndex(Context context, int current) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("read_index_state", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("have_read", true);
        editor.putInt("read_index", current);
        // commit writes both values in one batch and blocks until they are saved.
        editor.commit();
    }

    /**
     * 是否已申请成功
     */
    public static boolean isorApilyOrder(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("apily_success", context.MODE_PRIVATE);
        // Defaults to false; haveAPilyedMethod only ever sets true and no method here clears it,
        // so once set the flag stays true.
        boolean haveApily = sharedPreferences.getBoolean("have_apilyed", false);
        return haveApily;
    }

    public static void haveAPilyedMethod(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("apily_success", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("have_apilyed", true);
        editor.commit();
    }

    /**
     * 当前时间戳（秒），解析失败时返回null
     */
    public static String current_stamp_time() {
        String today_stamp;
        try {
            // getStatetime formats now to whole seconds and dateToStamp parses it back to
            // milliseconds, so the value always ends in "000"; cutting the last three characters
            // leaves seconds, e.g. "12345000" becomes "12345".
            today_stamp = dateToStamp(getStatetime());
            today_stamp=today_stamp.substring(0,today_stamp.length()-3);
        } catch (ParseException e) {
            e.printStackTrace();
            // Returns null, not an empty string, when parsing fails.
            return null;
        }
        return today_stamp;
    }

    /**
     * 获取当前时间的字符串
     */
    private static String getStatetime() throws ParseException {
        // Uses the default time zone; dateToStamp parses with the same pattern and zone, so the
        // round trip keeps the same instant.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calc = Calendar.getInstance();
        String stateTime = df.format(calc.getTime());
        return stateTime;
    }

    private static String dateToStamp(String s) throws ParseException {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(s);
        // Milliseconds since the epoch.
        long ts = date.getTime();
        res = String.valueOf(ts);
        return res;
    }

    //当前时间戳（秒）
    public static String current_new_stamp_time() {
        // Integer division truncates the milliseconds, e.g. 12345678 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
