/*
 * Stores string values in the app's private "aphone" preferences; save commits synchronously, and
 * get answers null for a missing key.
 */
package nin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import nin.common.MyApplication;

/**
 * 长期保存的参数
 */
public class SharedPreferencesUtil {

    public static final String NAME = "aphone";

    private static SharedPreferences preferences() {
        return MyApplication.me().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void save(String key, String value) {
        // commit writes to disk before returning, so a get right after always sees the value.
        preferences().edit().putString(key, value).commit();
    }

    public static String get(String key) {
        return preferences().getString(key, null);
    }
}
