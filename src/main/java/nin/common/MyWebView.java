/*
 * WebView with JavaScript, DOM storage and file access enabled; installing a plain WebViewClient
 * keeps link loads inside this view instead of handing them out.
 */
package nin.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示assets中页面的WebView, 开启JavaScript, 链接在本WebView内打开
 */
public class MyWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public MyWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        setWebViewClient(new WebViewClient());
    }
}
