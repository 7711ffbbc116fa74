/*
 * Gives page scripts native services: stored parameters, toasts, SQLite access, reading, writing,
 * renaming and unzipping files in the app directory, external storage or assets, HTTP requests and
 * downloads, hashes and ids, photo uploads via PhotoUtil, and push tags kept in shared
 * preferences. Most methods are thin wrappers over util classes; the private static helpers share
 * readBytes and MyFileUtil.copy. request is static and also serves CheckUpdateTask; it sends the
 * cookies held in MyApplication and stores any Set-Cookie headers back there, so every request
 * made here shares one cookie map.
 */
package nin.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;

import mac.util.MyFileUtil;
import nin.utils.PhotoUtil;
import nin.utils.SQLiteUtil;
import nin.utils.SharedPreferencesUtil;
import nin.utils.StringUtil;
import nin.utils.TempUtil;
import nin.utils.UIUtil;

/**
 * 页面js调用的方法, 由MyWebViewJS.MyAsyncTask按方法名和参数类型在后台线程中调用
 */
public class MyWebViewTaskJS {

    /**
     * Everything reaches the context through MyApplication.me(), so these methods work only after
     * the application's onCreate has run.
     */
    private static Context context() {
        return MyApplication.me();
    }

    /**
     * Paths resolve under the app's private files directory; e.g. "images/a.png" becomes
     * filesDir/images/a.png.
     */
    private static File appFile(String path) {
        return new File(context().getFilesDir(), path);
    }

    /**
     * Paths resolve under the external storage root.
     */
    private static File sdCardFile(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // copy closes the byte buffer, which has no effect, and the finally closes the input
        // whether reading succeeds or fails; the whole content is held in memory.
        try {
            MyFileUtil.copy(in, out);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static byte[] readBytes(File file) throws IOException {
        return readBytes(new FileInputStream(file));
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each digest byte is masked with 0xff so negative bytes print as two hex digits, e.g. -1
        // gives "ff"; 16 bytes give 32 lowercase characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    // ---------------- 参数, 提示 ----------------

    public String getParameter(String key, Boolean isTemporary) {
        // isTemporary picks TempUtil instead of shared preferences; a null Boolean throws when
        // unboxed.
        return isTemporary ? TempUtil.getValue(key) : SharedPreferencesUtil.get(key);
    }

    public void toast(String text) {
        UIUtil.createToast(context(), text);
    }

    // ---------------- sqlite ----------------

    public void createBySQL(String sql) {
        SQLiteUtil.createTableBySQL(sql);
    }

    public void saveBySQL(String sql) {
        SQLiteUtil.saveBySQL(sql);
    }

    public long saveBySQLite(String tableName, String[] values) {
        // The flat values array is turned into a map by SQLiteUtil.ArrayToMap before the insert.
        return SQLiteUtil.save(tableName, SQLiteUtil.ArrayToMap(values));
    }

    public String findBySQLForJson(String sql) {
        return SQLiteUtil.findBySQLForJson(sql);
    }

    public String findAllBySQLiteForJson(String table) {
        return SQLiteUtil.findAllForJson(table);
    }

    public String findAllByIdForJson(String tableName, String id, String keyCode) {
        return SQLiteUtil.findAllByIdForJson(tableName, id, keyCode);
    }

    public String findByIdForJson(String tableName, String[] columns, String id, String keyCode) {
        return SQLiteUtil.findByIdForJson(tableName, columns, id, keyCode);
    }

    public String findBySQLiteForJson(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return SQLiteUtil.findForJson(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public void updateBySQL(String sql) {
        SQLiteUtil.updateBySQL(sql);
    }

    public int updateBySQLite(String tableName, String[] values, String whereClause, String[] whereArgs) {
        return SQLiteUtil.update(tableName, SQLiteUtil.ArrayToMap(values), whereClause, whereArgs);
    }

    public void saveOrUpdateBySQLite(String tableName, String[] values, String whereClause, String[] whereArgs) {
        SQLiteUtil.saveOrUpdateBySQLite(tableName, values, whereClause, whereArgs);
    }

    public void saveOrUpdateByIdBySQLite(String tableName, String[] values, String id, String keyCode) {
        // Builds the where clause from the column name; e.g. id "userId" and keyCode "7" give
        // "userId=?" with argument "7", so keyCode is bound rather than concatenated.
        SQLiteUtil.saveOrUpdateBySQLite(tableName, values, id + "=?", new String[] { keyCode });
    }

    public void saveOrUpdateBySQLites(String tableName, String[] values) {
        // Map form with a null third argument, unlike the two overloads above that pass a where
        // clause.
        SQLiteUtil.saveOrUpdateBySQLite(tableName, SQLiteUtil.ArrayToMap(values), null);
    }

    public void deleteBySQL(String sql) {
        SQLiteUtil.deleteBySQL(sql);
    }

    public int deleteBySQLite(String tableName, String whereClause, String[] whereArgs) {
        return SQLiteUtil.delete(tableName, whereClause, whereArgs);
    }

    public void execMoreBySQL(String[] sqls) {
        SQLiteUtil.execMoreBySQL(sqls);
    }

    public void saveUpdateBySQL(String[] sqls) {
        // Runs exactly what execMoreBySQL runs.
        SQLiteUtil.execMoreBySQL(sqls);
    }

    // ---------------- 文件 ----------------

    public boolean existsAppFile(String filepath) {
        return appFile(filepath).exists();
    }

    public boolean existsSDCardFile(String filepath) {
        return sdCardFile(filepath).exists();
    }

    public boolean existsAssetsFile(String filepath) {
        try {
            // Assets have no exists check, so the file is opened and closed as a probe; any
            // IOException counts as absent.
            context().getAssets().open(filepath).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public String readAppFile(String filepath, String charset) throws IOException {
        return new String(readBytes(appFile(filepath)), charset);
    }

    public String readSDCardFile(String filepath, String charset) throws IOException {
        return new String(readBytes(sdCardFile(filepath)), charset);
    }

    public String readAssetsFile(String filepath, String charset) throws IOException {
        return new String(readBytes(context().getAssets().open(filepath)), charset);
    }

    /** @param type app, sdcard 或 assets */
    public String readFile(String type, String filePath) throws IOException {
        // Builds "type:filePath" for MyFileUtil.openFile, so an assets file is first copied to the
        // cache; the text is always decoded as UTF-8.
        return new String(readBytes(MyFileUtil.openFile(context(), type + ":" + filePath)), "UTF-8");
    }

    public String readAppFileBase64(String filepath, String charset) throws IOException {
        // Base64 of the raw bytes with NO_WRAP, so the result has no line breaks.
        return Base64.encodeToString(readBytes(appFile(filepath)), Base64.NO_WRAP);
    }

    public String readSDCardFileBase64(String filepath, String charset) throws IOException {
        return Base64.encodeToString(readBytes(sdCardFile(filepath)), Base64.NO_WRAP);
    }

    private static boolean rename(File file, String newFileName) {
        // newFileName is a bare name and the file stays in its directory; failure returns false
        // instead of throwing.
        return file.renameTo(new File(file.getParentFile(), newFileName));
    }

    public boolean renameAppFile(String filepath, String newFileName) {
        return rename(appFile(filepath), newFileName);
    }

    public boolean renameSDCardFile(String filepath, String newFileName) {
        return rename(sdCardFile(filepath), newFileName);
    }

    public void saveDataToSDCard(String filePath, String data, Boolean append) throws IOException {
        File file = sdCardFile(filePath);
        // Missing parent directories are created; append true adds to the end and false replaces
        // the file; data is written as UTF-8.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** 解压应用目录下的zip文件到应用目录下的outPath */
    public void unZip(String zipFile, String outPath) throws IOException {
        File outDir = appFile(outPath);
        ZipInputStream zip = new ZipInputStream(new FileInputStream(appFile(zipFile)));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Each entry is placed under outDir by its own name. copy closes each entry's
                // output file but not the zip stream, so the loop can go on to the next entry; the
                // zip is closed in the finally.
                File file = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    MyFileUtil.copy(zip, new FileOutputStream(file));
                }
            }
        } finally {
            zip.close();
        }
    }

    public String getAppImagePath() {
        File dir = appFile("images");
        // The images directory is created on every call; downLoadRemoteImageToApp uses it as the
        // target.
        dir.mkdirs();
        return dir.getPath();
    }

    public String getAppSubfolderPath(String parentPath) {
        JSONArray paths = new JSONArray();
        // Returns a JSON array of the full paths of direct children, in the order listFiles gives.
        for (File file : appFile(parentPath).listFiles()) {
            paths.put(file.getPath());
        }
        return paths.toString();
    }

    // ---------------- 网络 ----------------

    /**
     * 发送请求(content为null时GET), 带上应用的cookie, 保存返回的Set-Cookie, 返回响应内容
     */
    public static String request(String urlString, String content, String contentType, boolean withClientId) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        // 5 second connect and 30 second read timeouts.
        conn.setConnectTimeout(5 * 1000);
        conn.setReadTimeout(30 * 1000);
        // The Cookie header is always sent, empty when no cookies are held.
        conn.setRequestProperty("Cookie", getCookie());
        if (withClientId) {
            // The ck_ClientId value is generated once and then persisted, so it stays the same
            // across requests.
            conn.setRequestProperty("ck_ClientId", MyApplication.getUUID());
        }
        // Only a non-null content switches to POST; the UTF-8 body is written and its stream
        // closed before the response headers are read.
        if (content != null) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            out.write(content.getBytes("UTF-8"));
            out.close();
        }
        // getHeaderFields waits for the response; the status line's null key fails
        // equalsIgnoreCase. Cookies are stored before the body is read, so they are kept even if
        // getInputStream then throws for an error status.
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                MyApplication.me().setCookieMap(header.getValue());
            }
        }
        try {
            // The body is decoded as UTF-8 and the connection is dropped in the finally whether
            // reading succeeds or not.
            return new String(readBytes(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Form posts expect pars already encoded as "a=1&b=2".
     */
    private static final String FORM = "application/x-www-form-urlencoded;charset=UTF-8";

    public String httpPost(String urlString, String pars) throws Exception {
        return request(urlString, pars, FORM, false);
    }

    public String httpPostByUUID(String url, String data) throws Exception {
        // Same as httpPost plus the client id header.
        return request(url, data, FORM, true);
    }

    public String uploadJsonToRemote(String url, String jsonData) throws Exception {
        return request(url, jsonData, "application/json;charset=UTF-8", false);
    }

    public String signParamsToContent(String url, String params, String key) throws Exception {
        // sign is the lowercase MD5 hex of params with key appended; e.g. params "a=1" and key "k"
        // post "a=1&sign=" + MD5Hex("a=1k"), and the key itself is not sent.
        return request(url, params + "&sign=" + MD5Hex(params + key), FORM, false);
    }

    private static String download(String urlString, File file) throws IOException {
        // Unlike request, no cookies or client id are sent; the body replaces any existing file,
        // copy closes the file output, and the finally closes the input and disconnects.
        file.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setReadTimeout(30 * 1000);
        InputStream in = conn.getInputStream();
        try {
            MyFileUtil.copy(in, new FileOutputStream(file));
        } finally {
            in.close();
            conn.disconnect();
        }
        return file.getPath();
    }

    private static String download(String urlPath, File dir, String filename, Boolean isOverwrite) throws IOException {
        File file = new File(dir, filename);
        // An existing file with isOverwrite false returns its path with no network use;
        // isOverwrite is only unboxed when the file exists.
        return file.exists() && !isOverwrite ? file.getPath() : download(urlPath, file);
    }

    public String downLoadRemoteImageToApp(String url) throws IOException {
        // The file name is the URL's last path segment with the query ignored; e.g. a path ending
        // /p/a.jpg saves as images/a.jpg, and the same name overwrites.
        return download(url, new File(getAppImagePath(), Uri.parse(url).getLastPathSegment()));
    }

    public String downLoadRemoteImagesToApp(String[] urls) throws IOException {
        JSONArray paths = new JSONArray();
        // Downloads run one after another; the first failure throws and no array is returned,
        // though files already saved remain.
        for (String url : urls) {
            paths.put(downLoadRemoteImageToApp(url));
        }
        return paths.toString();
    }

    public String downloadRemoteFileToApp(String urlPath, String filepath, String filename, Boolean isOverwrite) throws IOException {
        return download(urlPath, appFile(filepath), filename, isOverwrite);
    }

    public String downloadRemoteFileToSDCard(String urlPath, String filepath, String filename, Boolean isOverwrite) throws IOException {
        return download(urlPath, sdCardFile(filepath), filename, isOverwrite);
    }

    public String downloadRemoteFileToFile(String urlPath, String filePath) throws IOException {
        // filePath is used as given, not placed under the app or external storage directory.
        return download(urlPath, new File(filePath));
    }

    /** 应用的cookie, 即请求时发送的Cookie头 */
    public static String getCookie() {
        // Entries are joined in insertion order with commas, e.g. sid=1 and lang=zh give
        // "sid=1,lang=zh"; the result is empty when there are none.
        StringBuilder cookie = new StringBuilder();
        for (Map.Entry<String, String> entry : MyApplication.me().getCookieMap().entrySet()) {
            cookie.append(cookie.length() > 0 ? "," : "").append(entry.getKey()).append("=").append(entry.getValue());
        }
        return cookie.toString();
    }

    public String getHttpCookie(String url) {
        // Reads the WebView cookie store, which is separate from the map that request sends.
        return CookieManager.getInstance().getCookie(url);
    }

    public void setCookie(String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
    }

    public void removeCookie() {
        // Both stores are cleared: the WebView's and the map that request uses.
        CookieManager.getInstance().removeAllCookies(null);
        MyApplication.me().getCookieMap().clear();
    }

    private static NetworkInfo activeNetwork() {
        return ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public String getNetworkType() {
        NetworkInfo info = activeNetwork();
        // Empty string when there is no active network.
        return info == null ? "" : info.getTypeName();
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public String MD5(String text) throws Exception {
        // MD5 gives uppercase hex and MD5Hex lowercase of the UTF-8 bytes; getMD5ByGBK hashes GBK
        // bytes, so non-ASCII text gets a different digest.
        return md5(text.getBytes("UTF-8")).toUpperCase();
    }

    public String MD5Hex(String text) throws Exception {
        return md5(text.getBytes("UTF-8"));
    }

    public String getMD5ByGBK(String text) throws Exception {
        return md5(text.getBytes("GBK"));
    }

    public String encodeUrl4GBK(String param) throws IOException {
        return URLEncoder.encode(param, "GBK");
    }

    public String getUUID() {
        return MyApplication.getUUID();
    }

    public long getSystemCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    // ---------------- 照片上传 ----------------

    public String uploadImage(Boolean isCompensation) throws Exception {
        // The local small photo is uploaded to imageUploadPath and the reply is kept in
        // IMAGE_UPLOAD_SERVER_PATH, which getUploadPath returns later.
        PhotoUtil.IMAGE_UPLOAD_SERVER_PATH = PhotoUtil.uploadPhotoCookie(PhotoUtil.UPLOAD_LOCAL_SMALL_ADDRESS, PhotoUtil.imageUploadPath, true, isCompensation);
        return PhotoUtil.IMAGE_UPLOAD_SERVER_PATH;
    }

    public String getUploadPath() {
        return PhotoUtil.IMAGE_UPLOAD_SERVER_PATH;
    }

    public String uploadSelectedImages(String url, Boolean isCompensation) throws Exception {
        File[] files = appFile(PhotoUtil.SELECT_IMAGE_CACHE_FILE_NAME).listFiles();
        // Files are uploaded in path order; isImageUpload is set before each upload, and replies
        // keep the same order.
        Arrays.sort(files);
        JSONArray replies = new JSONArray();
        for (File file : files) {
            PhotoUtil.isImageUpload = true;
            replies.put(PhotoUtil.uploadPhotoCookie(file.getPath(), url, true, isCompensation));
        }
        return replies.toString();
    }

    public String uploadheadmage(String info, String healthCenterId) throws Exception {
        // info and healthCenterId are URL-encoded as UTF-8 query parameters on imageUploadPath.
        String url = PhotoUtil.imageUploadPath + "?info=" + URLEncoder.encode(info, "UTF-8") + "&healthCenterId=" + URLEncoder.encode(healthCenterId, "UTF-8");
        return PhotoUtil.uploadPhoto(PhotoUtil.UPLOAD_LOCAL_SMALL_ADDRESS, url, true);
    }

    // ---------------- 推送标签 ----------------

    private static final String TAGS = "tags";

    private static Set<String> tags(String tagString) {
        // Splits on commas, trims, drops blanks and keeps first-seen order; null gives an empty
        // set, e.g. " a,b,,a " gives a, b.
        Set<String> tags = new LinkedHashSet<String>();
        for (String tag : (tagString == null ? "" : tagString).split(",")) {
            if (!StringUtil.isBlank(tag)) {
                tags.add(tag.trim());
            }
        }
        return tags;
    }

    private static String saveTags(Set<String> tags) {
        // Stores the comma-joined tags and returns the same string.
        String tagString = TextUtils.join(",", tags);
        SharedPreferencesUtil.save(TAGS, tagString);
        return tagString;
    }

    public String setTags(String tagString) {
        // Merges with the stored tags; e.g. stored "a,b" plus "b,c" saves "a,b,c".
        Set<String> tags = tags(SharedPreferencesUtil.get(TAGS));
        tags.addAll(tags(tagString));
        return saveTags(tags);
    }

    public String delTags(String tagString) {
        // e.g. stored "a,b,c" minus "b" saves "a,c".
        Set<String> tags = tags(SharedPreferencesUtil.get(TAGS));
        tags.removeAll(tags(tagString));
        return saveTags(tags);
    }
}
