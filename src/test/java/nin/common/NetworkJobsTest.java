/*
 * Checks the bridge's HTTP, cookie, download, network-state and hashing calls, using the local
 * server from serve() where a network is needed. Tests put canned replies by path, call the
 * bridge, then read both the answer and the recorded requests to see what was sent: bodies, the
 * Cookie and ck_ClientId headers, and the Content-Type. Failures such as a 404 or a stopped server
 * are expected to answer false.
 */
package nin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class NetworkJobsTest extends BridgeTestBase {

    @Test
    public void postsKeepTheServersCookieAndSendItBack() throws Exception {
        String host = serve();
        // The Set-Cookie on /login is what later requests must send back; getCookie answers only
        // the name=value part, without Path.
        replies.put("/login", new String[] { "welcome", "sid=abc; Path=/" });
        replies.put("/data", new String[] { "{\"ok\":1}" });
        js.httpPost(host + "/login", "user=li", "cb");
        assertEquals("welcome", answer());
        assertEquals("user=li", requests.get(0)[4]);
        js.getCookie("cb");
        assertEquals("sid=abc", answer());
        // httpPostByUUID sends the kept cookie and the client id header; the plain httpPost at
        // index 0 sent no client id, which is checked at the end.
        js.httpPostByUUID(host + "/data", "q=1", "cb");
        assertEquals("{\"ok\":1}", answer());
        assertEquals("sid=abc", requests.get(1)[1]);
        assertEquals(MyApplication.getUUID(), requests.get(1)[2]);
        js.uploadJsonToRemote(host + "/data", "{\"a\":\"中\"}", "cb");
        answer();
        // JSON uploads use an application/json content type, possibly with a charset, and the body
        // keeps the Chinese text intact.
        assertTrue(requests.get(2)[3].startsWith("application/json"));
        assertEquals("{\"a\":\"中\"}", requests.get(2)[4]);
        assertNull(requests.get(0)[2]);
    }

    @Test
    public void signParamsToContentPostsTheParamsWithTheirSign() throws Exception {
        String host = serve();
        replies.put("/pay", new String[] { "signed" });
        // The sign is the lowercase MD5 hex of the params with the key appended, so the test
        // recomputes it over "a=1&b=2key" and expects the body a=1&b=2&sign= followed by that
        // digest.
        js.signParamsToContent(host + "/pay", "a=1&b=2", "key", "cb");
        assertEquals("signed", answer());
        js.MD5Hex("a=1&b=2key", "cb");
        assertEquals("a=1&b=2&sign=" + answer(), requests.get(0)[4]);
    }

    @Test
    public void downloadsSaveWhatTheAddressServes() throws Exception {
        String host = serve();
        replies.put("/img/a.jpg", new String[] { "A" });
        replies.put("/img/b.jpg", new String[] { "B" });
        // Image downloads keep the remote file name under images/ and answer a JSON array of local
        // paths in request order.
        js.downLoadRemoteImagesToApp(new String[] { host + "/img/a.jpg", host + "/img/b.jpg" }, "cb");
        JSONArray paths = new JSONArray(answer());
        assertEquals(new File(MyApplication.me().getFilesDir(), "images/b.jpg").getPath(), paths.getString(1));
        assertEquals("A", new String(Files.readAllBytes(new File(paths.getString(0)).toPath())));
        // A single download of b.jpg answers the same path the batch gave.
        js.downLoadRemoteImageToApp(host + "/img/b.jpg", "cb");
        assertEquals(paths.getString(1), answer());

        js.downloadRemoteFileToApp(host + "/img/a.jpg", "docs", "x.txt", false, "cb");
        String saved = answer();
        // With overwrite false, a second download to an existing file keeps the old content: the
        // reply changes to A2, but the file still holds A.
        replies.put("/img/a.jpg", new String[] { "A2" });
        js.downloadRemoteFileToApp(host + "/img/a.jpg", "docs", "x.txt", false, "cb");
        assertEquals(saved, answer());
        assertEquals("A", new String(Files.readAllBytes(new File(saved).toPath())));
        // true overwrites; the answer is the full path under external storage.
        js.downloadRemoteFileToSDCard(host + "/img/a.jpg", "docs", "x.txt", true, "cb");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "docs/x.txt").getPath(), answer());
        // The parent folder t/ does not exist beforehand, so the download must create it.
        File target = new File(MyApplication.me().getCacheDir(), "t/y.txt");
        js.downloadRemoteFileToFile(host + "/img/b.jpg", target.getPath(), "cb");
        answer();
        assertEquals("B", new String(Files.readAllBytes(target.toPath())));
    }

    @Test
    public void anAddressWithNothingBehindItAnswersFalse() throws Exception {
        String host = serve();
        js.downLoadRemoteImageToApp(host + "/none.jpg", "cb");
        assertEquals("false", answer());
        // With the server stopped the connection fails, which also answers false; setting server
        // to null keeps stopServer from stopping it again.
        server.stop(0);
        server = null;
        js.httpPost(host + "/login", "a=1", "cb");
        assertEquals("false", answer());
    }

    @Test
    public void webViewCookiesAreSetReadAndRemoved() throws Exception {
        // Seeds the app's own cookie list so the test can show that removeCookie clears it too,
        // leaving getCookie empty.
        MyApplication.me().setCookieMap(java.util.Arrays.asList("k=v; Path=/"));
        js.setCookie("http://example.test/", "token=1");
        // setCookie reports through void(...) instead of a named callback.
        assertEquals("javascript:void('true')", loaded());
        js.getHttpCookie("http://example.test/", "cb");
        assertEquals("token=1", answer());
        js.removeCookie("cb");
        answer();
        js.getHttpCookie("http://example.test/", "cb");
        assertEquals("", answer());
        js.getCookie("cb");
        assertEquals("", answer());
    }

    @Test
    public void networkStateIsTheActiveNetwork() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) MyApplication.me().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // The type name is set by reflection because getNetworkType answers that name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        network.setActiveNetworkInfo(wifi);
        js.getNetworkType("cb");
        assertEquals("WIFI", answer());
        js.isNetworkConnected("cb");
        assertEquals("true", answer());
        // With no active network, the type is empty and connected is false.
        network.setActiveNetworkInfo(null);
        js.getNetworkType("cb");
        assertEquals("", answer());
        js.isNetworkConnected("cb");
        assertEquals("false", answer());
    }

    @Test
    public void hashesAndEncodingOfChineseText() {
        // MD5 and MD5Hex give the same digest in upper and lower case; getMD5ByGBK hashes the GBK
        // bytes, so its digest differs. encodeUrl4GBK takes the callback first and form-encodes in
        // GBK, turning the space into +.
        js.MD5("中文", "cb");
        assertEquals("A7BAC2239FCDCB3A067903D8077C4A07", answer());
        js.MD5Hex("中文", "cb");
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", answer());
        js.getMD5ByGBK("中文", "cb");
        assertEquals("bcce109775e8e1972e9f5fcda3e12895", answer());
        js.encodeUrl4GBK("cb", "中文 a");
        assertEquals("%D6%D0%CE%C4+a", answer());
    }

    @Test
    public void theClientIdStaysAndTheTimeIsNow() {
        // Two calls must give the same non-empty id.
        js.getUUID("cb");
        String id = answer();
        js.getUUID("cb");
        assertEquals(id, answer());
        assertNotEquals("", id);
        // The time must lie between readings taken just before and just after the call.
        long before = System.currentTimeMillis();
        js.getSystemCurrentTimeMillis("cb");
        long now = Long.parseLong(answer());
        assertTrue(now >= before && now <= System.currentTimeMillis());
    }
}
