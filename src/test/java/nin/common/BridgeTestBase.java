/*
 * Shared setup for the bridge tests. It starts the launcher activity under Robolectric and finds
 * its web view and the script interface registered as "myWebViewJS", so tests can call the bridge
 * the way page script would. Results come back as a javascript: URL loaded into the web view, so a
 * test calls a bridge method, then loaded() or answer() to run queued main-thread work and read
 * that URL. serve() starts a local HTTP server that answers from replies and records every request
 * in requests; it is stopped after each test.
 */
package nin.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.neusoft.aphone.activity.library.MyActivityBrideWebView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mac.util.MyFileUtil;

/** Starts the app's launcher screen and calls its bridge as a page's script would. */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase {

    protected MyActivityBrideWebView activity;
    protected MyWebView webView;
    protected MyWebViewJS js;
    protected HttpServer server;
    /** Answers of the test server by path: the body, and a Set-Cookie header when given. */
    protected final Map<String, String[]> replies = new HashMap<String, String[]>();
    /** Requests the test server got: "METHOD path?query", the Cookie, ck_ClientId and Content-Type headers, the body. */
    protected final List<String[]> requests = new ArrayList<String[]>();

    @Before
    public void startApp() {
        // AsyncTask bodies run inline on the calling thread, so background work has finished and
        // posted its result before the next idle of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MyActivityBrideWebView.class).setup().get();
        // Relies on the web view being the first child of the content frame.
        webView = (MyWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        js = (MyWebViewJS) shadowOf(webView).getJavascriptInterface("myWebViewJS");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs what the main thread has queued, then gives what the app last loaded into the page. */
    protected String loaded() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The value the app handed to the page's callback "cb". */
    protected String answer() {
        String url = loaded();
        // Assumes the callback is named "cb". A quoted answer such as javascript:cb('it\'s') drops
        // the 15-character prefix and the closing quote and paren, giving it's after unescaping.
        // An unquoted one such as javascript:cb(true) drops 14 characters and the paren, giving
        // true. Other escapes such as \n are left as sent.
        return url.startsWith("javascript:cb('") ? url.substring(15, url.length() - 2).replace("\\\\", "\\").replace("\\'", "'")
                : url.substring(14, url.length() - 1);
    }

    /** Starts a server on 127.0.0.1 and gives its address. */
    protected String serve() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back when the address is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                MyFileUtil.copy(in, body);
            }
            // Fields by index: 0 method and URI with query, 1 Cookie, 2 ck_ClientId, 3
            // Content-Type, 4 body as UTF-8; absent headers are null.
            requests.add(new String[] { exchange.getRequestMethod() + " " + exchange.getRequestURI(),
                    exchange.getRequestHeaders().getFirst("Cookie"), exchange.getRequestHeaders().getFirst("ck_ClientId"),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body.toString("UTF-8") });
            // Replies are matched on the path only, so the query string does not change the
            // answer.
            String[] reply = replies.get(exchange.getRequestURI().getPath());
            byte[] bytes = reply == null ? new byte[0] : reply[0].getBytes("UTF-8");
            if (reply != null && reply.length > 1) {
                exchange.getResponseHeaders().add("Set-Cookie", reply[1]);
            }
            // A length of -1 sends no body; an unknown path answers 404 with nothing.
            exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
