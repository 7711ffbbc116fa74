/*
 * Hosts a page in MyWebView and turns the page's script bridge requests into native actions.
 * MyWebViewJS is built with the main-thread handler, whose cases open a new page activity, close
 * top pages, take a photo, return payment results, run social login, logout and share, and check
 * for updates. Results go back to the page through callJs, which loads the script built by
 * MyWebViewJS.callBackJS. Camera results arrive later in onActivityResult, matched by
 * REQUEST_PHOTO_GRAPH.
 */
package com.neusoft.aphone.activity.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import com.social.sdk.SocialSdk;

import nin.common.MyApplication;
import nin.common.MyHtmlArg;
import nin.common.MyWebView;
import nin.common.MyWebViewJS;
import nin.common.MyWebViewTaskJS;
import nin.entity.NewActivityEntity;
import nin.entity.ShareEntity;
import nin.utils.PhotoUtil;
import nin.utils.UIUtil;

/**
 * 显示页面的Activity: 启动时加载 htm/index.html, 新开页面时加载传入的url
 */
public class MyActivityBrideWebView extends Activity {

    public static final String START_PAGE = "/htm/index.html";

    private static final int REQUEST_PHOTO_GRAPH = 1030;

    private MyWebView webView;

    private MyWebViewJS webViewJS;

    /**
     * Bound to the main looper, so every case runs on the UI thread whatever thread sent the
     * message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2000:
                NewActivityEntity entity = (NewActivityEntity) msg.obj;
                // The entity goes into the extra that onCreate of the new instance reads, so that
                // page loads the entity's url with its arg.
                startActivity(new Intent(MyActivityBrideWebView.this, MyActivityBrideWebView.class).putExtra("entity", entity));
                break;
            case -2000:
                List<Activity> activities = MyApplication.me().activities;
                // obj gives how many top pages to close, 1 by default; e.g. obj 2 with tracked
                // [A,B,C] finishes C then B, and the loop stops at the list start if the count is
                // larger. finish() only schedules destruction and removal happens later in
                // onActivityDestroyed, so indexes stay valid during the loop.
                int backNum = msg.obj == null ? 1 : (Integer) msg.obj;
                for (int i = activities.size() - 1; i >= 0 && backNum > 0; i--, backNum--) {
                    activities.get(i).finish();
                }
                break;
            case 1030:
                // The photo comes back in onActivityResult under REQUEST_PHOTO_GRAPH.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO_GRAPH);
                break;
            case 1000:
                // obj is passed unchanged as the callback result.
                callJs(MyWebViewJS.ALIPAY_CALL_BACK_FUNNAME, (String) msg.obj);
                break;
            case 1010:
                login("qq", MyWebViewJS.QQ_LOGIN_CALL_BACK_FUNNAME);
                break;
            case 1020:
                login("xlwb", MyWebViewJS.XLWB_LOGIN_CALL_BACK_FUNNAME);
                break;
            case 1050:
                login("wx", MyWebViewJS.WX_LOGIN_CALL_BACK_FUNNAME);
                break;
            case 1011:
                // The page is told SUCCESS without checking what logout did.
                SocialSdk.logout("qq");
                callJs(MyWebViewJS.QQ_LOGINOUT_CALL_BACK_FUNNAME, MyWebViewJS.SUCCESS);
                break;
            case 1021:
                SocialSdk.logout("xlwb");
                callJs(MyWebViewJS.XLWB_LOGINOUT_CALL_BACK_FUNNAME, MyWebViewJS.SUCCESS);
                break;
            case 1046:
                ShareEntity share = (ShareEntity) msg.obj;
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, share.getTitle());
                // The url is appended after a space only when non-null; e.g. content "hi" and url
                // "u" give "hi u".
                send.putExtra(Intent.EXTRA_TEXT, share.getUrl() == null ? share.getContent() : share.getContent() + " " + share.getUrl());
                startActivity(Intent.createChooser(send, share.getTitle()));
                break;
            case 1047:
                SocialSdk.share(msg.obj);
                break;
            case 3000:
                new CheckUpdateTask().execute();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new MyWebView(this);
        setContentView(webView);
        // No entity means the first page: it loads START_PAGE with no arg and no myHtmlArg object.
        // In both branches the interfaces are added before loadUrl so the page's scripts see them
        // on first load.
        NewActivityEntity entity = (NewActivityEntity) getIntent().getSerializableExtra("entity");
        if (entity == null) {
            webViewJS = new MyWebViewJS(handler, webView);
            webView.addJavascriptInterface(webViewJS, "myWebViewJS");
            webView.loadUrl(MyWebViewJS._ASSETPATH + START_PAGE);
        } else {
            webViewJS = new MyWebViewJS(handler, webView, entity.getArg());
            webView.addJavascriptInterface(new MyHtmlArg(entity.getArg()), "myHtmlArg");
            webView.addJavascriptInterface(webViewJS, "myWebViewJS");
            // entity.isScroll controls both scrollbars together.
            webView.setVerticalScrollBarEnabled(entity.isScroll());
            webView.setHorizontalScrollBarEnabled(entity.isScroll());
            webView.loadUrl(MyWebViewJS._ASSETPATH + entity.getUrl());
        }
    }

    /** 把结果交给页面的js回调函数 */
    private void callJs(String callback, String result) {
        webView.loadUrl(MyWebViewJS.callBackJS(callback, result));
    }

    /** 第三方登录, 有账号时提交到SERVER_POST_PATH, 服务器的回答交给页面 */
    private void login(String platform, String callback) {
        String account = SocialSdk.login(platform);
        // A null account sends FAIL to the callback directly, with no server request.
        if (account == null) {
            webView.loadUrl("javascript:" + callback + "(" + MyWebViewJS.FAIL + ")");
        } else {
            // Only the account is URL-encoded; the callback name is passed as the last task
            // argument so the reply can be routed to it.
            webViewJS.new MyAsyncTask().execute("httpPost", MyWebViewJS.SERVER_POST_PATH, "platform=" + platform + "&account=" + Uri.encode(account), callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes get only the default handling from super.
        if (requestCode != REQUEST_PHOTO_GRAPH) {
            return;
        }
        try {
            // A cancelled capture gives null data or extras; the resulting exception drops into
            // the catch and the page gets FAIL.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            // The same cache file is overwritten on every capture, written as JPEG at quality 100.
            File photo = new File(getCacheDir(), "photo.jpg");
            FileOutputStream out = new FileOutputStream(photo);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            PhotoUtil.saveBitmap2Files(photo.getPath(), UUID.randomUUID().toString());
            PhotoUtil.isImageUpload = true;
            callJs(MyWebViewJS.PHOTO_GRAPH_CALL_BACK_FUNNAME, PhotoUtil.UPLOAD_LOCAL_SMALL_ADDRESS);
        } catch (Exception e) {
            webView.loadUrl("javascript:" + MyWebViewJS.PHOTO_GRAPH_CALL_BACK_FUNNAME + "(" + MyWebViewJS.FAIL + ")");
        }
    }

    /** 检查更新: 更新地址返回 {"versionCode":…,"url":…} */
    private class CheckUpdateTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // A GET (null content) without the client id header; any failure, including a
                // non-JSON reply, returns null.
                return new JSONObject(MyWebViewTaskJS.request(MyApplication.updateUrl, null, null, false));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final JSONObject version) {
            try {
                // A null version throws here and reaches the catch, as does a missing
                // "versionCode"; a remote code equal to or below the installed one gives the
                // already-latest toast.
                if (version.getInt("versionCode") <= getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                    UIUtil.createToast(MyActivityBrideWebView.this, "已是最新版本");
                    return;
                }
                new AlertDialog.Builder(MyActivityBrideWebView.this).setMessage("发现新版本, 是否下载?")
                        .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // optString gives an empty string when "url" is missing.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.optString("url"))));
                            }
                        }).setNegativeButton("取消", null).show();
            } catch (Exception e) {
                UIUtil.createToast(MyActivityBrideWebView.this, "检查更新失败");
            }
        }
    }
}
