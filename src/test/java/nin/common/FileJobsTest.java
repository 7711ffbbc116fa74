/*
 * Checks the bridge's file calls on the app's files folder, external storage and packaged assets.
 * Each test writes its inputs directly with java.nio, calls the bridge with callback "cb", then
 * checks answer(), the files left behind, or the intents the activity started. Absent files and
 * unknown locations are expected to answer false or start nothing rather than fail.
 */
package nin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.neusoft.aphone.activity.library.MyActivityBrideImageBrowser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FileJobsTest extends BridgeTestBase {

    /**
     * Resolves a path under the app's files folder and creates its parent folders so callers can
     * write at once; the file itself is not created.
     */
    private File app(String path) throws Exception {
        File file = new File(MyApplication.me().getFilesDir(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    @Test
    public void existsTellsWhetherAFileIsThere() throws Exception {
        // Only a.txt exists, so b.txt, the missing asset and the external file must all answer
        // false.
        Files.write(app("a.txt").toPath(), new byte[] { 1 });
        js.existsAppFile("a.txt", "cb");
        assertEquals("true", answer());
        js.existsAppFile("b.txt", "cb");
        assertEquals("false", answer());
        // The asset lookup relies on htm/index.html being packaged with the app.
        js.existsAssetsFile("htm/index.html", "cb");
        assertEquals("true", answer());
        js.existsAssetsFile("htm/none.html", "cb");
        assertEquals("false", answer());
        js.existsSDCardFile("none.txt", "cb");
        assertEquals("false", answer());
    }

    @Test
    public void readAnswersTheTextInItsCharsetOrBase64() throws Exception {
        // Written in GBK, so getting 中文 back proves the charset argument is used for decoding.
        Files.write(app("gbk.txt").toPath(), "中文".getBytes("GBK"));
        Files.write(new File(Environment.getExternalStorageDirectory(), "u.txt").toPath(), "中文".getBytes("UTF-8"));
        js.readAppFile("gbk.txt", "GBK", "cb");
        assertEquals("中文", answer());
        js.readSDCardFile("u.txt", "UTF-8", "cb");
        assertEquals("中文", answer());
        // readFile takes the location as a word such as "sdcard", "assets" or "app", and no
        // charset; the UTF-8 text still comes back intact.
        js.readFile("sdcard", "u.txt", "cb");
        assertEquals("中文", answer());
        js.readFile("assets", "htm/index.html", "cb");
        assertTrue(answer().contains("<title>aphone</title>"));
        js.readAssetsFile("htm/index.html", "UTF-8", "cb");
        assertTrue(answer().startsWith("<!DOCTYPE html>"));
        // An empty or null charset on the Base64 readers must not matter: the answer is the file's
        // raw bytes encoded with NO_WRAP.
        js.readAppFileBase64("gbk.txt", "", "cb");
        assertEquals(android.util.Base64.encodeToString("中文".getBytes("GBK"), android.util.Base64.NO_WRAP), answer());
        js.readSDCardFileBase64("u.txt", null, "cb");
        assertEquals("5Lit5paH", answer());
        Files.write(app("lines.txt").toPath(), "a\r\nb".getBytes("UTF-8"));
        js.readAppFile("lines.txt", "UTF-8", "cb");
        // Compared raw because answer() would not undo these: the CR LF pair reaches the page as
        // the two-character escapes \r and \n inside the quoted string.
        assertEquals("javascript:cb('a\\r\\nb')", loaded());
        // A missing file answers the unquoted false instead of text.
        js.readAppFile("none.txt", "UTF-8", "cb");
        assertEquals("false", answer());
    }

    @Test
    public void renameKeepsTheFolder() throws Exception {
        Files.write(app("doc/old.txt").toPath(), "x".getBytes());
        // The new name is a bare name, and the file stays in doc/ rather than moving to the root.
        js.renameAppFile("doc/old.txt", "new.txt", "cb");
        assertEquals("true", answer());
        js.readFile("app", "doc/new.txt", "cb");
        assertEquals("x", answer());
        js.saveDataToSDCard("s/old.txt", "y", false, "cb");
        // Drains the save's callback before the rename is called.
        answer();
        js.renameSDCardFile("s/old.txt", "new.txt", "cb");
        assertEquals("true", answer());
        js.readSDCardFile("s/new.txt", "UTF-8", "cb");
        assertEquals("y", answer());
    }

    @Test
    public void saveDataToSDCardWritesOrAppends() {
        // false overwrites and true appends, so three writes build a,b,c.
        js.saveDataToSDCard("out/data.csv", "a,", false, "cb");
        assertEquals("true", answer());
        js.saveDataToSDCard("out/data.csv", "b,", true, "cb");
        answer();
        js.saveDataToSDCard("out/data.csv", "c", true, "cb");
        answer();
        js.readSDCardFile("out/data.csv", "UTF-8", "cb");
        assertEquals("a,b,c", answer());
    }

    @Test
    public void unZipExtractsEveryEntry() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(app("pack.zip")))) {
            // A folder entry comes before its file, so extraction must handle folder entries as
            // well as file entries.
            zip.putNextEntry(new ZipEntry("dir/"));
            zip.putNextEntry(new ZipEntry("dir/in.txt"));
            zip.write("inner".getBytes());
            zip.putNextEntry(new ZipEntry("top.txt"));
            zip.write("top".getBytes());
        }
        // Both the archive and the target folder are relative to the app's files folder.
        js.unZip("pack.zip", "out", "cb");
        assertEquals("true", answer());
        js.readAppFile("out/dir/in.txt", "UTF-8", "cb");
        assertEquals("inner", answer());
        js.readAppFile("out/top.txt", "UTF-8", "cb");
        assertEquals("top", answer());
    }

    @Test
    public void imageFoldersAnswerTheirPaths() throws Exception {
        // Answers the images folder's path under the files folder, and the call must create that
        // folder.
        js.getAppImagePath("cb");
        String images = answer();
        assertEquals(new File(MyApplication.me().getFilesDir(), "images").getPath(), images);
        assertTrue(new File(images).isDirectory());
        Files.write(new File(images, "1.jpg").toPath(), new byte[] { 1 });
        // Answers a JSON array of full file paths; with one file written, index 0 is 1.jpg.
        js.getAppSubfolderPath("images", "cb");
        assertEquals(new File(images, "1.jpg").getPath(), new JSONArray(answer()).getString(0));
    }

    @Test
    public void flashBrowserOpensEachPrefixAndRefusesOthers() throws Exception {
        Files.write(app("f.swf").toPath(), new byte[] { 1 });
        // Each case pairs a prefixed path with the path the started intent must carry: app: and
        // sdcard: map to their folders, while assets: maps to a copy under the cache folder, which
        // the later exists check confirms.
        String[][] cases = { { "app:f.swf", app("f.swf").getPath() },
                { "sdcard:m/f.swf", new File(Environment.getExternalStorageDirectory(), "m/f.swf").getPath() },
                { "assets:htm/index.html", new File(MyApplication.me().getCacheDir(), "htm/index.html").getPath() } };
        for (String[] c : cases) {
            js.invokeFlashBrowser(c[0]);
            loaded();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(c[1], intent.getData().getPath());
            assertEquals("application/x-shockwave-flash", intent.getType());
        }
        assertTrue(new File(cases[2][1]).exists());
        // A path with no known prefix starts no activity.
        js.invokeFlashBrowser("/mnt/f.swf");
        loaded();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void imageBrowserShowsTheImageAndTheNextOnATap() throws Exception {
        String[] paths = new String[3];
        // Widths 10, 11 and 12 tell the three images apart once decoded.
        for (int i = 0; i < 3; i++) {
            paths[i] = app("img/" + i + ".png").getPath();
            try (FileOutputStream out = new FileOutputStream(paths[i])) {
                Bitmap.createBitmap(10 + i, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Opens at the middle image, so the taps go 1, 2 and then wrap to 0, giving widths 11, 12,
        // 10.
        js.invokeImageBrowser(paths[1], String.join(",", paths));
        loaded();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyActivityBrideImageBrowser.class.getName(), intent.getComponent().getClassName());
        // Builds the browser from the captured intent, since Robolectric records started
        // activities without launching them.
        MyActivityBrideImageBrowser browser = Robolectric.buildActivity(MyActivityBrideImageBrowser.class, intent).setup().get();
        ImageView view = (ImageView) ((android.view.ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        int[] widths = { 11, 12, 10 };
        for (int width : widths) {
            // Idles before each check so an image load posted to the main thread has run.
            loaded();
            assertEquals(width, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
            view.performClick();
        }
    }

    @Test
    public void clearCacheDeletesTheFilesUnderTheFolder() throws Exception {
        // The nested folder a/ checks that clearing reaches below the top level; the cache folder
        // itself stays, empty.
        Files.write(app("cache/a/1.txt").toPath(), new byte[] { 1 });
        js.clearCache("cache");
        File cache = new File(MyApplication.me().getFilesDir(), "cache");
        assertEquals(0, cache.list().length);
    }
}
