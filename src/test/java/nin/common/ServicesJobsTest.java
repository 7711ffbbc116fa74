/*
 * Tests drive the bridge object js through payment, social sign-in, sharing, update checks and
 * tags, and judge each call by the callback answer, toasts, dialogs and started intents. Sign-in
 * and sharing read and write the static state of the SocialSdk stub, and the update test rewrites
 * MyApplication.updateUrl, so that state carries from one test into the next unless a test clears
 * it.
 */
package nin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.alipay.android.app.sdk.AliPay;
import com.social.sdk.SocialSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nin.entity.ShareEntity;
import nin.utils.AlipayUtil;

public class ServicesJobsTest extends BridgeTestBase {

    @Test
    public void payAnswersUnpaid() throws Exception {
        // The signed order string opens with the partner, seller, trade number and subject, each
        // quoted and joined by ampersands.
        assertTrue(AlipayUtil.getSignOrderInfo("p1", "s1", "o1", "书").startsWith("partner=\"p1\"&seller=\"s1\"&out_trade_no=\"o1\"&subject=\"书\""));
        js.alipay("p1", "s1", "o1", "书", "cb");
        // The payment answer arrives later, so the test polls up to 100 times at 20 ms, about two
        // seconds, until a javascript:cb URL has been loaded.
        for (int i = 0; i < 100 && !loaded().startsWith("javascript:cb"); i++) {
            Thread.sleep(20);
        }
        // The AliPay stub returns UNPAID whatever the order, and that exact string reaches the
        // callback.
        assertEquals(AliPay.UNPAID, answer());
    }

    @Test
    public void signInPostsTheAccountOrAnswersFalse() throws Exception {
        String host = serve();
        replies.put("/login", new String[] { "user 9" });
        js.qqLogin(host + "/login", "cb");
        // With no qq account in the stub, sign-in answers "false".
        assertEquals("false", answer());
        js.xlwbLogin(host + "/login", "cb");
        assertEquals("false", answer());
        SocialSdk.setAccount("wx", "openid-1");
        js.wxLogin(host + "/login", "cb");
        assertEquals("user 9", answer());
        // The wx post is request 0, so the two failed sign-ins before it posted nothing, and the
        // body joins platform and account as form fields.
        assertEquals("platform=wx&account=openid-1", requests.get(0)[4]);
        SocialSdk.setAccount("qq", "q-1");
        js.qqLogin(host + "/login", "cb");
        assertEquals("user 9", answer());
        js.qqLoginOut("cb");
        assertEquals("true", answer());
        js.xlwbLoginOut("cb");
        assertEquals("true", answer());
        // After qqLoginOut the qq account is gone, so signing in fails again.
        js.qqLogin(host + "/login", "cb");
        assertEquals("false", answer());
        // Removes the static wx account so it cannot leak into later tests.
        SocialSdk.logout("wx");
    }

    @Test
    public void sharesGoToTheChooserOrWeChat() {
        js.appShare("标题", "内容", "http://a.test/", null);
        loaded();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the content, a space and the URL, and the title becomes the subject.
        assertEquals("内容 http://a.test/", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
        js.wxShareContent("好文", 1);
        loaded();
        assertEquals("好文", ((ShareEntity) SocialSdk.lastShare).getContent());
        // The scene number reaches the ShareEntity unchanged.
        assertEquals(1, ((ShareEntity) SocialSdk.lastShare).getShareScene());
    }

    @Test
    public void updateCheckOffersANewerVersionOnly() throws Exception {
        MyApplication.updateUrl = serve() + "/version.json";
        replies.put("/version.json", new String[] { "{\"versionCode\":1,\"url\":\"http://a.test/app.apk\"}" });
        js.checkUpdate();
        loaded();
        // A reply with versionCode 1 is not treated as newer, so only a toast is shown and no
        // dialog.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        replies.put("/version.json", new String[] { "{\"versionCode\":2,\"url\":\"http://a.test/app.apk\"}" });
        js.checkUpdate();
        loaded();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();
        // Confirming the dialog for version 2 opens the APK URL.
        assertEquals("http://a.test/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        // This turns the path into /none.json, which has no reply, so the check reports failure.
        MyApplication.updateUrl = MyApplication.updateUrl.replace("version", "none");
        js.checkUpdate();
        loaded();
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagsAreAddedAndRemoved() {
        js.setTags("a,b", "cb");
        assertEquals("a,b", answer());
        js.setTags("b, c", "cb");
        // The space after the comma is dropped and the repeated b is merged, so the result is
        // a,b,c in first-seen order.
        assertEquals("a,b,c", answer());
        js.delTags("a", "cb");
        assertEquals("b,c", answer());
    }
}
