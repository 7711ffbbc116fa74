/*
 * Keeps application-wide state: it registers itself for activity lifecycle callbacks to track live
 * activities in creation order, and holds name/value cookies from server responses. At startup it
 * prepares the database and image-cache directories and reads the update and upload addresses from
 * resources. me() exposes the instance set in onCreate, so it returns null before that.
 */
package nin.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.neusoft.aphone.R;

import nin.db.MySQLiteHelper;
import nin.utils.PhotoUtil;
import nin.utils.SQLiteUtil;
import nin.utils.SharedPreferencesUtil;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static MyApplication instance;

    /** 检查更新的地址 */
    public static String updateUrl;

    /** 打开的页面, 按打开的顺序 */
    public final List<Activity> activities = new ArrayList<Activity>();

    /**
     * Insertion order is kept for the Cookie header built by MyWebViewTaskJS.getCookie.
     */
    private final Map<String, String> cookieMap = new LinkedHashMap<String, String>();

    public static MyApplication me() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        // The database's parent directory is created before SQLiteUtil.initDB runs.
        getDatabasePath(MySQLiteHelper.dbName).getParentFile().mkdirs();
        SQLiteUtil.initDB();
        new File(getFilesDir(), PhotoUtil.SELECT_IMAGE_CACHE_FILE_NAME).mkdirs();
        PhotoUtil.imageUploadPath = getString(R.string.image_upload_path);
        updateUrl = getString(R.string.update_url);
    }

    /** 最前面的页面 */
    public Activity currentActivity() {
        // Null when no activity is alive; the last entry is the most recently created one not yet
        // destroyed.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** 客户端id, 第一次取时生成并保存 */
    public static synchronized String getUUID() {
        // Synchronized so two first calls cannot each generate and save a different id; later
        // calls return the stored value.
        String uuid = SharedPreferencesUtil.get("uuid");
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesUtil.save("uuid", uuid);
        }
        return uuid;
    }

    public Map<String, String> getCookieMap() {
        return cookieMap;
    }

    /** 保存服务器返回的Set-Cookie中的name=value */
    public void setCookieMap(List<String> cookies) {
        for (String cookie : cookies) {
            // E.g. "sid=abc; Path=/" stores sid -> abc; attributes after the first ';' are
            // dropped, pairs without '=' or with an empty name are skipped, and a repeated name
            // overwrites its value.
            String pair = cookie.split(";")[0];
            int index = pair.indexOf('=');
            if (index > 0) {
                cookieMap.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Added on create and removed on destroy, so list order is creation order.
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
