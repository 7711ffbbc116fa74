/*
 * Tests the launcher screen built by BridgeTestBase and the bridge calls that work on pages and
 * screens: loading a page with a query argument, walking history, opening and closing further
 * MyActivityBrideWebView screens, keeping parameters and showing toasts. The checks read
 * Robolectric shadows of the web view and the activity, and MyApplication.me() for app-wide state
 * such as the current activity.
 */
package nin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.neusoft.aphone.activity.library.MyActivityBrideWebView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import nin.utils.PhotoUtil;

public class StartAndPagesTest extends BridgeTestBase {

    /** Also the app's start command (README): prints what the launcher screen loaded and registered. */
    @Test
    public void startShowsTheStartPageWithTheBridge() {
        String page = shadowOf(webView).getLastLoadedUrl();
        System.out.println("loaded page: " + page);
        for (String name : new String[] { "myWebViewJS", "myHtmlArg" }) {
            System.out.println("bridge " + name + ": " + shadowOf(webView).getJavascriptInterface(name));
        }
        assertEquals("file:///android_asset/htm/index.html", page);
        // Start-up also creates the image cache folder under the files directory and the aphone.db
        // database.
        assertTrue(new File(MyApplication.me().getFilesDir(), PhotoUtil.SELECT_IMAGE_CACHE_FILE_NAME).isDirectory());
        assertTrue(MyApplication.me().getDatabasePath("aphone.db").exists());
        // The launcher registers itself as the current activity.
        assertEquals(activity, MyApplication.me().currentActivity());
    }

    @Test
    public void loadUrlHandsTheArgumentToThePage() {
        js.loadUrl("/htm/list.html?id=7");
        assertEquals("file:///android_asset/htm/list.html", loaded());
        // The cut-off query, without its question mark, is handed to the page through myHtmlArg.
        assertEquals("id=7", ((MyHtmlArg) shadowOf(webView).getJavascriptInterface("myHtmlArg")).getArg());
        js.loadUrl("/htm/index.html");
        assertEquals("file:///android_asset/htm/index.html", loaded());
        // A page without a query resets the argument to an empty string, not null and not the
        // previous id=7.
        assertEquals("", ((MyHtmlArg) shadowOf(webView).getJavascriptInterface("myHtmlArg")).getArg());
    }

    @Test
    public void goBackAndForwardWalkTheHistory() {
        for (String page : new String[] { "/htm/a.html", "/htm/b.html" }) {
            js.loadUrl(page);
            // Each loaded URL is pushed into the shadow's history so that goBack and goBackForward
            // have entries to walk.
            shadowOf(webView).pushEntryToHistory(loaded());
        }
        js.goBack();
        loaded();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals("file:///android_asset/htm/a.html", webView.getUrl());
        // From a, one step forward returns to b.
        js.goBackForward(1);
        loaded();
        assertEquals("file:///android_asset/htm/b.html", webView.getUrl());
    }

    @Test
    public void pushViewControllerOpensANewScreenWithTheArgument() {
        js.pushViewController("/htm/detail.html?id=3", false);
        loaded();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The test builds the next screen from the started intent, so it gets the same extras a
        // real launch would.
        MyActivityBrideWebView screen = Robolectric.buildActivity(MyActivityBrideWebView.class, next).setup().get();
        // The bridge web view is the first child of the content view.
        MyWebView view = (MyWebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/htm/detail.html", shadowOf(view).getLastLoadedUrl());
        assertEquals("id=3", ((MyHtmlArg) shadowOf(view).getJavascriptInterface("myHtmlArg")).getArg());
        assertTrue(shadowOf(view).getJavascriptInterface("myWebViewJS") instanceof MyWebViewJS);
        assertFalse(view.isVerticalScrollBarEnabled());
        // Once set up, the new screen becomes the current activity.
        assertEquals(screen, MyApplication.me().currentActivity());
    }

    @Test
    public void popViewControllerAndGoBackActivityCloseScreens() {
        MyActivityBrideWebView second = Robolectric.buildActivity(MyActivityBrideWebView.class).setup().get();
        ActivityController<MyActivityBrideWebView> third = Robolectric.buildActivity(MyActivityBrideWebView.class).setup();
        // With the launcher, second and third stacked, pop finishes only the top screen.
        js.popViewController();
        loaded();
        assertTrue(third.get().isFinishing());
        assertFalse(second.isFinishing());
        // Third is destroyed first, so goBackActivity(2) counts from second and closes second and
        // the launcher.
        third.destroy();
        js.goBackActivity(2);
        loaded();
        assertTrue(second.isFinishing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void parametersAreKeptTemporarilyOrAcrossStarts() {
        js.setParameter("user", "li", true);
        js.getParameter("user", true, "cb");
        assertEquals("li", answer());
        js.setParameter("user", "wang", false);
        js.getParameter("user", false, "cb");
        assertEquals("wang", answer());
        js.getParameter("never", false, "cb");
        // A key that was never set answers an empty string, while TempUtil itself returns null for
        // it.
        assertEquals("", answer());
        assertNull(nin.utils.TempUtil.getValue("never"));
    }

    @Test
    public void toastShowsTheText() {
        js.toast("你好", "cb");
        // The toast call answers "true" right away.
        assertEquals("true", answer());
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }
}
