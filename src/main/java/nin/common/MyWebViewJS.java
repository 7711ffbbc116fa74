/*
 * Bridges a WebView page to native code: each method marked @JavascriptInterface is callable from
 * page script. Most of them hand a method name, its arguments and a JavaScript callback name to
 * MyAsyncTask. That task finds the method of the same name on the shared MyWebViewTaskJS instance
 * by reflection, runs it off the UI thread, and loads a javascript: URL that calls the callback
 * with the result. The other methods either post directly to the WebView, or send a Message to the
 * Handler given at construction and store callback names in static fields for later use.
 */
package nin.common;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.alipay.android.app.sdk.AliPay;

import nin.entity.NewActivityEntity;
import nin.entity.ShareEntity;
import nin.utils.AlipayUtil;
import nin.utils.SharedPreferencesUtil;
import nin.utils.TempUtil;

/**
 * Js和Java交互 <br>
 */
public class MyWebViewJS {

    /**
     * Prefix for asset pages; loadUrl appends a page path such as "/htm/a.html" to it.
     */
    public static final String _ASSETPATH  = "file:///android_asset";

    /**
     * Reported when a reflected method returns void; callBackJS wraps it in quotes, so the page
     * receives the string 'true', not a boolean.
     */
    public static final String SUCCESS    = "true";

    /**
     * Written unquoted into the failure URL, so on failure the page callback receives the
     * JavaScript boolean false rather than a string.
     */
    public static final String FAIL       = "false";

    /**
     * Receives every Message built below; the meaning of each what code is decided by whoever owns
     * this Handler.
     */
    Handler                    handler    = null;

    /**
     * Target of goBack, goBackForward, loadUrl and every task result; it must be non-null before
     * any of those run.
     */
    MyWebView                  webView    = null;

    /**
     * Static like the fields below, so one value is shared by all instances and each new call
     * overwrites the previous one.
     */
    public static String       ALIPAY_CALL_BACK_FUNNAME;

    // qq登录的回调
    public static String       QQ_LOGIN_CALL_BACK_FUNNAME;

    // qq 登出的回调
    public static String       QQ_LOGINOUT_CALL_BACK_FUNNAME;

    // 新浪微博登录的回调
    public static String       XLWB_LOGIN_CALL_BACK_FUNNAME;

    // 新浪微博登出的回调
    public static String       XLWB_LOGINOUT_CALL_BACK_FUNNAME;

    // 微信登录的回调
    public static String       WX_LOGIN_CALL_BACK_FUNNAME;

    // 微信登出的回调
    public static String       WX_LOGINOUT_CALL_BACK_FUNNAME;

    // 拍照的回调
    public static String       PHOTO_GRAPH_CALL_BACK_FUNNAME;

    // 发送到服务器的地址,post 发送。
    public static String       SERVER_POST_PATH;

    /**
     * @param handler
     * @param webView
     */
    public MyWebViewJS(Handler handler, MyWebView webView) {
        // Both references must be set here, because nearly every bridge method dereferences
        // webView or handler.
        this.webView = webView;
        this.handler = handler;
    }

    public MyWebViewJS(Handler handler, MyWebView webView, String arg) {
        this.webView = webView;
        this.handler = handler;
        // lastArg is static, so the most recent constructor call that passes arg replaces it for
        // every instance.
        MyWebViewJS.lastArg = arg;
    }

    /**
     * view and pager are not stored; a null webView leaves the field null, and later webView calls
     * then throw.
     */
    public MyWebViewJS(Handler handler, MyWebView webView, MyWebView view, MyViewPager pager) {
        if (webView != null) {
            this.webView = webView;
        }
        this.handler = handler;
    }

    /** 把结果交给页面js回调函数callback的脚本 */
    public static String callBackJS(String callback, Object result) {
        // Escapes backslashes first so the backslashes added for quotes, \n and \r are not doubled
        // again; e.g. result it's with callback cb gives javascript:cb('it\'s'). Every result,
        // including SUCCESS, reaches the page as a quoted string.
        return "javascript:" + callback + "('" + result.toString().replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'").replaceAll("\n", "\\\\n").replaceAll("\r", "\\\\r") + "')";
    }

    public void clearCache(String path) {
        // The true argument also clears the WebView's disk cache, not only memory, before the
        // files under the app's files directory are deleted.
        webView.clearCache(true);
        deleteFiles(new File(MyApplication.me().getFilesDir(), path));
    }

    private static void deleteFiles(File dir) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion; the
        // directory passed in is emptied but never deleted itself.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Children are emptied before their parent is deleted, since File.delete fails on
                // a non-empty directory; e.g. dir/a/b.txt removes b.txt, then a.
                deleteFiles(file);
                file.delete();
            }
        }
    }

    /**
     * 在后台通过反射调用MyWebViewTaskJS中的同名方法，并把结果交给页面的js回调函数
     *
     */
    public class MyAsyncTask extends AsyncTask<Object, Integer, String> {

        /**
         * Set in onPreExecute, which AsyncTask always runs before doInBackground.
         */
        private Class<MyWebViewTaskJS>          taskClass;

        private Method                          method;

        @Override
        protected void onPreExecute() {
            taskClass = MyWebViewTaskJS.class;

        }

        @Override
        protected String doInBackground(Object... params) {
            // Argument layout for every execute call: params[0] is the method name, the last entry
            // is the callback name, and everything in between is passed through as method
            // arguments.
            String methodName = (String) params[0];
            String callback = (String) params[params.length - 1];
            // Sized to the arguments between name and callback; e.g. ("readAppFile", "a.txt",
            // "UTF-8", "cb") gives two String arguments, and ("getUUID", "cb") gives none.
            Object[] methodArgs = new Object[params.length - 2];
            Class<?>[] methodArgsType = new Class[params.length - 2];
            for (int i = 1; i < params.length - 1; i++) {
                methodArgs[i - 1] = params[i];
                // The lookup uses runtime classes, so a boolean passed to execute arrives boxed
                // and the target must declare Boolean; a null argument is looked up as String, so
                // it matches only a String parameter, never String[].
                methodArgsType[i - 1] = params[i] == null ? String.class : params[i].getClass();
            }
            try {

                // 调用方法
                method = taskClass.getMethod(methodName, methodArgsType);
                // taskJs is a single static instance shared by all tasks, so concurrent tasks run
                // on the same object.
                Object result = method.invoke(taskJs, methodArgs);
                // void.class prints as "void", so void methods report SUCCESS; a null return
                // becomes an empty string so callBackJS does not call toString on null.
                if ("void".equals(method.getReturnType().toString())) {
                    result = SUCCESS;
                } else if (null == result) {
                    result = "";
                }
                // Only this path escapes and quotes the result; any exception below falls through
                // to the unquoted false call.
                return callBackJS(callback, result);
            } catch (NoSuchMethodException e) {
                Log.e(MyAsyncTask.class.toString(), "找不到方法名称:" + methodName);
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                Log.e(MyAsyncTask.class.toString(), "方法名:" + methodName + "参数有错!");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.e(MyAsyncTask.class.toString(), "方法名:" + methodName + "权限异常!请改用public");
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Log.e(MyAsyncTask.class.toString(), "方法名:" + methodName + "内部异常!");
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(MyAsyncTask.class.toString(), "方法名:" + methodName + "内部异常!");
                e.printStackTrace();
            }
            // e.g. callback cb gives javascript:cb(false).
            return "javascript:" + callback + "(" + FAIL + ")";
        }

        @Override
        protected void onPostExecute(String result) {
            // ui 回调
            System.out.println("[callBack result] : " + result);
            // Runs on the UI thread, where WebView calls are made; loading a javascript: URL
            // executes the callback in the current page.
            webView.loadUrl(result);
        }
    }

    @android.webkit.JavascriptInterface
    public void MD5(String url, String callback) {
        // Like the other task wrappers, this returns at once, and the page learns the outcome only
        // through its callback once the task finishes.
        new MyAsyncTask().execute("MD5", url, callback);
    }

    @android.webkit.JavascriptInterface
    public void MD5Hex(String url, String callback) {
        new MyAsyncTask().execute("MD5Hex", url, callback);
    }

    @android.webkit.JavascriptInterface
    // sqlite调用方法
    public void createBySQL(String sql, String callback) {
        new MyAsyncTask().execute("createBySQL", sql, callback);
    }

    /**
     * Js调用时,会在另一个线程去执行方法,特在此处做一个lastArg保留。
     */
    private static String     lastArg = null;

    /**
     * Created once when the class loads, and used as the receiver for every reflected call.
     */
    private static MyWebViewTaskJS taskJs = new MyWebViewTaskJS();

    /**
     * 标签采用,号分开.
     * 
     * @param tageString
     */
    @android.webkit.JavascriptInterface
    public void delTags(String tageString, String callback) {
        new MyAsyncTask().execute("delTags", tageString, callback);

    }

    @android.webkit.JavascriptInterface
    public void deleteBySQL(String sql, String callback) {
        new MyAsyncTask().execute("deleteBySQL", sql, callback);
    }

    @android.webkit.JavascriptInterface
    public void deleteBySQLite(String tableName, String selectin, String[] selectionArgs, String callback) {
        // The String[] is one element of the varargs array because other arguments surround it, so
        // it reaches the task as a single String[] argument.
        new MyAsyncTask().execute("deleteBySQLite", tableName, selectin, selectionArgs, callback);
    }

    @android.webkit.JavascriptInterface
    public void downLoadRemoteImageToApp(String url, String callback) {
        new MyAsyncTask().execute("downLoadRemoteImageToApp", url, callback);
    }

    @android.webkit.JavascriptInterface
    public void downLoadRemoteImagesToApp(String[] urls, String callback) {
        new MyAsyncTask().execute("downLoadRemoteImagesToApp", urls, callback);
    }

    @android.webkit.JavascriptInterface
    public void downloadRemoteFileToApp(String urlPath, String filepath, String filename, boolean isOverwrite, String callback) {
        // isOverwrite is boxed to Boolean on its way into the Object varargs, which decides the
        // parameter type the reflection lookup asks for.
        new MyAsyncTask().execute("downloadRemoteFileToApp", urlPath, filepath, filename, isOverwrite, callback);
    }

    @android.webkit.JavascriptInterface
    public void downloadRemoteFileToFile(String urlPath, String filePath, String callback) {
        new MyAsyncTask().execute("downloadRemoteFileToFile", urlPath, filePath, callback);
    }

    /**
     * 下载远程文件到SDCard
     * 
     * @param urlPath
     * @param filepath
     * @param filename
     * @param isOverwrite
     * @param callback
     */
    @android.webkit.JavascriptInterface
    public void downloadRemoteFileToSDCard(String urlPath, String filepath, String filename, boolean isOverwrite, String callback) {
        new MyAsyncTask().execute("downloadRemoteFileToSDCard", urlPath, filepath, filename, isOverwrite, callback);
    }

    @android.webkit.JavascriptInterface
    public void encodeUrl4GBK(String callback, String param) {
        // The page passes callback first, but the name, argument, callback layout needs the
        // callback last, so the two are swapped here.
        new MyAsyncTask().execute("encodeUrl4GBK", param, callback);
    }

    @android.webkit.JavascriptInterface
    public void execMoreBySQL(String[] sqls, String callback) {
        new MyAsyncTask().execute("execMoreBySQL", sqls, callback);
    }

    @android.webkit.JavascriptInterface
    public void existsAppFile(String filepath, String callback) {
        new MyAsyncTask().execute("existsAppFile", filepath, callback);
    }

    @android.webkit.JavascriptInterface
    public void existsAssetsFile(String filepath, String callback) {
        new MyAsyncTask().execute("existsAssetsFile", filepath, callback);
    }

    @android.webkit.JavascriptInterface
    public void existsSDCardFile(String sdCardFilePath, String callback) {
        new MyAsyncTask().execute("existsSDCardFile", sdCardFilePath, callback);
    }

    @android.webkit.JavascriptInterface
    public void findAllByIdForJson(String tableName, String id, String keyCode, String callback) {
        new MyAsyncTask().execute("findAllByIdForJson", tableName, id, keyCode, callback);
    }

    @android.webkit.JavascriptInterface
    public void findAllBySQLiteForJson(String table, String callback) {
        new MyAsyncTask().execute("findAllBySQLiteForJson", table, callback);
    }

    @android.webkit.JavascriptInterface
    public void findByIdForJson(String tableName, String[] columns, String id, String keyCode, String callback) {
        new MyAsyncTask().execute("findByIdForJson", tableName, columns, id, keyCode, callback);
    }

    @android.webkit.JavascriptInterface
    public void findBySQLForJson(String _sql, String callback) {
        new MyAsyncTask().execute("findBySQLForJson", _sql, callback);
    }

    @android.webkit.JavascriptInterface
    public void findBySQLiteForJson(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit, String callback) {
        new MyAsyncTask().execute("findBySQLiteForJson", tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit, callback);
    }

    @android.webkit.JavascriptInterface
    public void getAppImagePath(String callback) {
        // Only the name and callback are passed, so the reflected method is looked up with no
        // parameters.
        new MyAsyncTask().execute("getAppImagePath", callback);
    }

    /**
     * 根据图片的父目录取图片地址。
     * 
     * @param parentPath
     * @param callback
     */
    @android.webkit.JavascriptInterface
    public void getAppSubfolderPath(String parentPath, String callback) {

        new MyAsyncTask().execute("getAppSubfolderPath", parentPath, callback);
    }

    /**
     * 取cookie
     *
     * @param callback
     */
    @android.webkit.JavascriptInterface
    public void getCookie(String callback) {
        new MyAsyncTask().execute("getCookie", callback);
    }

    @android.webkit.JavascriptInterface
    public void getHttpCookie(String url, String callback) {
        new MyAsyncTask().execute("getHttpCookie", url, callback);

    }

    @android.webkit.JavascriptInterface
    public void getMD5ByGBK(String url, String callback) {
        new MyAsyncTask().execute("getMD5ByGBK", url, callback);
    }

    @android.webkit.JavascriptInterface
    public void getNetworkType(String callback) {
        new MyAsyncTask().execute("getNetworkType", callback);
    }

    @android.webkit.JavascriptInterface
    public void getParameter(String key, boolean isTmeporary, String callback) {
        // isTmeporary is boxed, so the task method must take a Boolean for the lookup to find it.
        new MyAsyncTask().execute("getParameter", key, isTmeporary, callback);
    }

    @android.webkit.JavascriptInterface
    public void getSystemCurrentTimeMillis(String callback) {
        new MyAsyncTask().execute("getSystemCurrentTimeMillis", callback);
    }

    @android.webkit.JavascriptInterface
    public void getUUID(String callback) {
        new MyAsyncTask().execute("getUUID", callback);
    }

    @android.webkit.JavascriptInterface
    public void getUploadPath(String callback) {
        new MyAsyncTask().execute("getUploadPath", callback);
    }

    @android.webkit.JavascriptInterface
    public void goBack() {
        // Bridge methods are not called on the UI thread, so WebView navigation is posted to the
        // view's own thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.goBack();
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void goBackActivity(int backNum) {
        Message msg = new Message();
        msg.what = -2000;
        // backNum is boxed to an Integer; popViewController sends the same code with no obj, so
        // the receiver tells them apart by obj.
        msg.obj = backNum;
        handler.sendMessage(msg);
    }

    @android.webkit.JavascriptInterface
    public void goBackForward(final int log_Num) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Negative values step back and positive values step forward through the WebView
                // history.
                webView.goBackOrForward(log_Num);
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void httpPost(String urlString, String pars, String callback) {
        new MyAsyncTask().execute("httpPost", urlString, pars, callback);
    }

    @android.webkit.JavascriptInterface
    public void httpPostByUUID(String url, String data, String callback) {
        new MyAsyncTask().execute("httpPostByUUID", url, data, callback);
    }

    /**
     * javascript跳转外部浏览器
     */
    @android.webkit.JavascriptInterface
    public void invokeFlashBrowser(final String filepath) {

        // Case-insensitive and matched anywhere in the string, not only at the start; a path with
        // none of the three markers is dropped with only a console line.
        if (!filepath.toLowerCase().contains("assets:") && !filepath.toLowerCase().contains("sdcard:") && !filepath.toLowerCase().contains("app:")) {
            System.out.println("file prefix is not correct!");
            return;
        }

        MyApplication.me().currentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                	// The returned File becomes the intent's data, so it must be resolved before
                	// the intent is built.
                	File file = mac.util.MyFileUtil.openFile(MyApplication.me().currentActivity(),filepath);

                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.setAction(Intent.ACTION_VIEW);
                    // The explicit MIME type is what leads the system to offer an app that handles
                    // this content type.
                    intent.setDataAndType(Uri.fromFile(file), "application/x-shockwave-flash");

                    MyApplication.me().currentActivity().startActivity(intent);

                } catch (Exception e) {
                    // Any failure in resolving the file or starting the activity ends here, so the
                    // user sees a toast and the page gets no callback.
                    Log.d("FlashActivity", e.getMessage());
                    Toast.makeText(MyApplication.me().currentActivity(), "请检查cws文件路径名或后缀是否正确.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * javascript跳转到全屏图片显示页面。
     * 
     * @param displayImage
     * @param imageUrlList
     */
    @android.webkit.JavascriptInterface
    public void invokeImageBrowser(String displayImage, String imageUrlList) {
        final Intent intent = new Intent();
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target forward instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The target is named as a string, so it is only checked when the activity starts, and a
        // missing class throws at that point.
        intent.setClassName(MyApplication.me().currentActivity(), "com.neusoft.aphone.activity.library.MyActivityBrideImageBrowser");

        intent.putExtra("displayImage", displayImage);
        intent.putExtra("imageUrlList", imageUrlList);
        // The intent is built on the bridge thread, but startActivity is moved onto the UI thread
        // of the current activity.
        MyApplication.me().currentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.me().currentActivity().startActivity(intent);
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void isNetworkConnected(String callback) {
        new MyAsyncTask().execute("isNetworkConnected", callback);
    }

    /**
     * 加载页面链接 android_asset/htm/...html
     * 
     * @param url
     *            request url
     */
    @android.webkit.JavascriptInterface
    public void loadUrl(final String url) {

        // Runs on the Handler's thread, because addJavascriptInterface and loadUrl touch the
        // WebView.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String path = "";
                String arg = "";

                // Splits at the last "?" only when it is not the first character; e.g.
                // /htm/a.html?id=3 gives path /htm/a.html and arg id=3, while ?x stays whole as
                // the path.
                if (url.lastIndexOf("?") > 0) {
                    path = url.substring(0, url.lastIndexOf("?"));
                    arg = url.substring(url.lastIndexOf("?") + 1, url.length());
                } else {
                    path = url;
                }

                Log.d("loadUrl", "url:" + path);
                // arg有值，说明需要时时传参的Class,即从Js传到本地获取参数。
                Log.d("loadUrl", "arg:" + (new MyHtmlArg(arg)).getArg());
                MyApplication.me().currentActivity().getClass().getSimpleName();

                // Registered before the load because a WebView injects added interfaces on the
                // next page load; the new page reads its arg through myHtmlArg, which replaces any
                // earlier object of that name.
                webView.addJavascriptInterface(new MyHtmlArg(arg), "myHtmlArg");
                webView.loadUrl(_ASSETPATH + path);
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void photoGraph(String callback) {
        // Stored before the message is sent, so the name is already in place when the Handler
        // reacts to code 1030.
        PHOTO_GRAPH_CALL_BACK_FUNNAME = callback;
        Message msg = new Message();
        msg.what = 1030;
        msg.obj = "PHOTO_GRAPH";
        handler.sendMessage(msg);
    }

    @android.webkit.JavascriptInterface
    public void popViewController() {
        Message msg = new Message();
        // Same what code as goBackActivity, but obj stays null.
        msg.what = -2000;
        handler.sendMessage(msg);
    }

    @android.webkit.JavascriptInterface
    public void pushViewController(String url, boolean isHasScroll) {

        String path = "";
        String arg = "";

        // Same split rule as loadUrl, but done on the calling thread, and the entity carries the
        // pieces to the Handler instead of loading them here.
        if (url.lastIndexOf("?") > 0) {
            path = url.substring(0, url.lastIndexOf("?"));
            arg = url.substring(url.lastIndexOf("?") + 1, url.length());
        } else {
            path = url;
        }
        NewActivityEntity entity = new NewActivityEntity();
        entity.setUrl(path);
        entity.setArg(arg);
        entity.setScroll(isHasScroll);
        Message msg = new Message();
        msg.what = 2000;
        msg.obj = entity;
        // The Handler receives a NewActivityEntity holding path, arg and the scroll flag under
        // code 2000.
        handler.sendMessage(msg);
    }

    @android.webkit.JavascriptInterface
    public void qqLogin(String postUrl, String callbackFuctionName) {
        QQ_LOGIN_CALL_BACK_FUNNAME = callbackFuctionName;
        // SERVER_POST_PATH is shared by the QQ, WeChat and Weibo logins, so the last login call
        // decides its value.
        SERVER_POST_PATH = postUrl;
        Message msg = new Message();
        msg.what = 1010;
        msg.obj = postUrl;
        handler.sendMessage(msg);
    }

    @android.webkit.JavascriptInterface
    public void qqLoginOut(String callbackFuctionName) {
        // Only the callback name is kept; the message obj is a fixed string, not page data.
        QQ_LOGINOUT_CALL_BACK_FUNNAME = callbackFuctionName;
        Message msg = new Message();
        msg.what = 1011;
        msg.obj = "QQ_LOGINOUT";
        handler.sendMessage(msg);
    }

    /**
     * 读取应用目录下的文件
     * 
     * @param filepath
     */
    @android.webkit.JavascriptInterface
    public void readAppFile(String filepath, String charset, String callback) {
        new MyAsyncTask().execute("readAppFile", filepath, charset, callback);
    }

    @android.webkit.JavascriptInterface
    public void readAppFileBase64(String filepath, String charset, String callback) {
        new MyAsyncTask().execute("readAppFileBase64", filepath, charset, callback);
    }

    @android.webkit.JavascriptInterface
    public void readAssetsFile(String filepath, String charset, String callback) {
        new MyAsyncTask().execute("readAssetsFile", filepath, charset, callback);
    }

    @android.webkit.JavascriptInterface
    public void readFile(String type, String filePath, String callback) {
        new MyAsyncTask().execute("readFile", type, filePath, callback);
    }

    @android.webkit.JavascriptInterface
    public void readSDCardFile(String filepath, String charset, String callback) {
        new MyAsyncTask().execute("readSDCardFile", filepath, charset, callback);
    }

    @android.webkit.JavascriptInterface
    public void readSDCardFileBase64(String filepath, String charset, String callback) {
        new MyAsyncTask().execute("readSDCardFileBase64", filepath, charset, callback);
    }

    @android.webkit.JavascriptInterface
    public void removeCookie(String callback) {
        new MyAsyncTask().execute("removeCookie", callback);
    }

    @android.webkit.JavascriptInterface
    public void renameAppFile(String filepath, String newFileName, String callback) {
        new MyAsyncTask().execute("renameAppFile", filepath, newFileName, callback);
    }

    @android.webkit.JavascriptInterface
    public void renameSDCardFile(String filepath, String newFileName, String callback) {
        new MyAsyncTask().execute("renameSDCardFile", filepath, newFileName, callback);
    }

    @android.webkit.JavascriptInterface
    public void saveBySQL(String _sql, String callback) {
        new MyAsyncTask().execute("saveBySQL", _sql, callback);
    }

    @android.webkit.JavascriptInterface
    public void saveBySQLite(String tableName, String[] values, String callback) {
        new MyAsyncTask().execute("saveBySQLite", tableName, values, callback);
    }

    @android.webkit.JavascriptInterface
    public void saveDataToSDCard(String excelFilePath, String excelFileData, boolean append, String callback) {
        new MyAsyncTask().execute("saveDataToSDCard", excelFilePath, excelFileData, append, callback);
    }

    /**
     * 便捷函数，按keyCode保存或更新
     * 
     * @param tableName
     * @param values
     * @param id
     * @param keyCode
     * @param callback
     */
    @android.webkit.JavascriptInterface
    public void saveOrUpdateByIdBySQLite(String tableName, String[] values, String id, String keyCode, String callback) {
        new MyAsyncTask().execute("saveOrUpdateByIdBySQLite", tableName, values, id, keyCode, callback);
    }

    @android.webkit.JavascriptInterface
    public void saveOrUpdateBySQLite(String tableName, String[] values, String whereClause, String[] whereArgs, String callback) {
        new MyAsyncTask().execute("saveOrUpdateBySQLite", tableName, values, whereClause, whereArgs, callback);
    }

    @android.webkit.JavascriptInterface
    public void saveOrUpdateBySQLites(String tableName, String[] values, String callback) {
        new MyAsyncTask().execute("saveOrUpdateBySQLites", tableName, values, callback);
    }

    @android.webkit.JavascriptInterface
    public void saveUpdateBySQL(String[] _sql, String callback) {
        new MyAsyncTask().execute("saveUpdateBySQL", _sql, callback);
    }

    @android.webkit.JavascriptInterface
    public void setCookie(String url, String cookie) {
        // The literal "void" takes the callback slot, so the result URL becomes
        // javascript:void('true'), and the page receives no callback.
        new MyAsyncTask().execute("setCookie", url, cookie, "void");
    }

    @android.webkit.JavascriptInterface
    public void setParameter(String key, String value, boolean isTemporary) {
        // Runs directly on the bridge thread with no callback; isTemporary chooses TempUtil
        // instead of SharedPreferencesUtil.
        if (isTemporary) {
            TempUtil.setValue(key, value);
        } else {
            SharedPreferencesUtil.save(key, value);
        }
    }

    /**
     * 标签采用,号分开.
     * 
     * @param tageString
     */
    @android.webkit.JavascriptInterface
    public void setTags(String tageString, String callback) {
        new MyAsyncTask().execute("setTags", tageString, callback);
    }

    /**
     * 对参数签名并写入content
     * 
     * @param url
     * @param params
     * @param key
     * @param callback
     */
    @android.webkit.JavascriptInterface
    public void signParamsToContent(String url, String params, String key, String callback) {
        new MyAsyncTask().execute("signParamsToContent", url, params, key, callback);
    }

    @android.webkit.JavascriptInterface
    public void toast(String text, String callback) {
        new MyAsyncTask().execute("toast", text, callback);
    }

    @android.webkit.JavascriptInterface
    public void unZip(String zipFileString, String outPathString, String callback) {
        new MyAsyncTask().execute("unZip", zipFileString, outPathString, callback);
    }

    @android.webkit.JavascriptInterface
    public void updateBySQL(String _sql, String callback) {
        new MyAsyncTask().execute("updateBySQL", _sql, callback);
    }

    @android.webkit.JavascriptInterface
    public void updateBySQLite(String tableName, String[] values, String whereCause, String[] whereAgrs, String callback) {
        new MyAsyncTask().execute("updateBySQLite", tableName, values, whereCause, whereAgrs, callback);
    }

    @android.webkit.JavascriptInterface
    public void uploadImage(boolean isCompensation, String callback) {
        // isCompensation is boxed, so the task method must declare Boolean.
        new MyAsyncTask().execute("uploadImage", isCompensation, callback);
    }

    @android.webkit.JavascriptInterface
    public void uploadJsonToRemote(String url, String jsonData, String callback) {
        new MyAsyncTask().execute("uploadJsonToRemote", url, jsonData, callback);
    }

    @android.webkit.JavascriptInterface
    public void uploadSelectedImages(String url, boolean isCompensation, String callback) {
        new MyAsyncTask().execute("uploadSelectedImages", url, isCompensation, callback);
    }

    @android.webkit.JavascriptInterface
    public void uploadheadmage(String info, String healthCenterId, String callback) {
        new MyAsyncTask().execute("uploadheadmage", info, healthCenterId, callback);
    }

    @android.webkit.JavascriptInterface
    public void alipay(String partner, String seller, String order, String subject, String callbackFuctionName) {
        ALIPAY_CALL_BACK_FUNNAME = callbackFuctionName;
        // The order is signed on the calling bridge thread before the payment thread starts;
        // signOrderInfo is final so the Runnable can capture it.
        final String signOrderInfo = AlipayUtil.getSignOrderInfo(partner, seller, order, subject);
        // A plain thread is used because the pay call below returns its result directly, so it
        // must not run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliPay alipay = new AliPay(MyApplication.me().currentActivity(), handler);
                // The returned string is forwarded unchanged as obj under code 1000; the stored
                // callback name is left for the Handler's side to use.
                String result = alipay.pay(signOrderInfo);
                Message message = new Message();
                message.what = 1000;
                message.obj = result;
                handler.sendMessage(message);
            }
        }).start();
    }

    @android.webkit.JavascriptInterface
    public void wxLogin(String postUrl, String callbackFuctionName) {
        WX_LOGIN_CALL_BACK_FUNNAME = callbackFuctionName;
        // Overwrites SERVER_POST_PATH set by any earlier login call.
        SERVER_POST_PATH = postUrl;
        Message msg = new Message();
        msg.what = 1050;
        msg.obj = "WX_LOGIN";
        handler.sendMessage(msg);

    }

    @android.webkit.JavascriptInterface
    public void xlwbLogin(String postUrl, String callbackFuctionName) {
        XLWB_LOGIN_CALL_BACK_FUNNAME = callbackFuctionName;
        // Same shared post path as the QQ and WeChat logins.
        SERVER_POST_PATH = postUrl;
        Message msg = new Message();
        msg.what = 1020;
        msg.obj = "XLWB_LOGIN";
        handler.sendMessage(msg);
    }

    @android.webkit.JavascriptInterface
    public void xlwbLoginOut(String callbackFuctionName) {
        // Unlike the login methods, the post path is left unchanged here.
        XLWB_LOGINOUT_CALL_BACK_FUNNAME = callbackFuctionName;
        Message msg = new Message();
        msg.what = 1021;
        msg.obj = "XLWB_LOGIN_OUT";
        handler.sendMessage(msg);
    }

    /**
     * app执行检查更新操作
     */
    @android.webkit.JavascriptInterface
    public void checkUpdate() {
        Message msg = new Message();
        // No obj is attached; code 3000 alone carries the request.
        msg.what = 3000;
        handler.sendMessage(msg);
    }

    /**
     * 微信分享功能js调用接口
     * 
     * @param title
     *            分享的标题
     * @param content
     *            分享的内容
     * @param url
     *            分享的链接连接
     * @param imgUrl
     *            分享带的图片连接
     * @param shareScene
     */
    @android.webkit.JavascriptInterface
    public void wxShare(String title, String content, String url, String imgUrl, int shareScene) {
        Message msg = new Message();
        msg.what = 1047;
        // shareScene is passed through unchanged, and appShare uses a different code with scene 0,
        // so the Handler separates the two by what.
        msg.obj = new ShareEntity(title, content, url, imgUrl, shareScene);
        handler.sendMessage(msg);
    }

    /**
     * 微信分享的简便调用方式
     * 
     * @param content
     */
    @android.webkit.JavascriptInterface
    public void wxShareContent(String content, int shareScene) {
        // Null title, url and image leave a content-only share; the nulls go into ShareEntity as
        // they are.
        wxShare(null, content, null, null, shareScene);
    }

    /**
     * app分享功能js调用接口
     * 
     * @param title
     *            分享的标题
     * @param content
     *            分享的内容
     * @param url
     *            分享的链接连接
     * @param imgUrl
     *            分享带的图片连接
     */
    @android.webkit.JavascriptInterface
    public void appShare(String title, String content, String url, String imgUrl) {
        Message msg = new Message();
        msg.what = 1046;
        // The scene is fixed at 0 because this path has no scene argument.
        msg.obj = new ShareEntity(title, content, url, imgUrl, 0);
        handler.sendMessage(msg);
    }

    /**
     * app分享的简便调用方式
     * 
     * @param content
     *            分享的内容
     */
    @android.webkit.JavascriptInterface
    public void appShareContent(String content) {
        // Delegates with null title, url and image, so it sends code 1046 just like appShare.
        appShare(null, content, null, null);
    }

}
