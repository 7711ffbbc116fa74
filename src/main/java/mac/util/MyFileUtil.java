/*
 * Resolves prefixed paths to real files and copies streams. openFile maps "sdcard:" and "app:" to
 * files under external storage or the app files directory, and for "assets:" copies the asset into
 * the cache directory and returns the copy, using copy for the transfer.
 */
package mac.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyFileUtil {

    /**
     * 把带前缀的路径转成文件: "assets:"(先复制到缓存目录), "sdcard:", "app:"
     */
    public static File openFile(Context context, String path) throws IOException {
        // The prefix runs up to the first ':'; a path without ':' makes substring(0, -1) throw.
        // The prefix is trimmed and lowercased, so " App:x" works, but the name keeps its spaces.
        int index = path.indexOf(':');
        String type = path.substring(0, index).trim().toLowerCase();
        String name = path.substring(index + 1);
        if ("sdcard".equals(type)) {
            return new File(Environment.getExternalStorageDirectory(), name);
        }
        if ("app".equals(type)) {
            return new File(context.getFilesDir(), name);
        }
        if (!"assets".equals(type)) {
            throw new IOException("file prefix is not correct: " + path);
        }
        // The cached copy is rewritten on every call, so it always matches the asset.
        File file = new File(context.getCacheDir(), name);
        file.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(name);
        try {
            copy(in, new FileOutputStream(file));
        } finally {
            in.close();
        }
        return file;
    }

    /** 复制后关闭输出流 */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads 8 KB chunks until read returns -1; the input is left open for the caller to close.
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
    }
}
