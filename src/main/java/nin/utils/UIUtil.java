/*
 * Shows a short toast from any thread by posting the work to the main looper, where the toast is
 * created and shown.
 */
package nin.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UIUtil {

    /**
     * 显示toast, 可在后台线程调用
     */
    public static void createToast(final Context context, final String text) {
        // The toast appears once the main thread runs the post, which may be after this method
        // returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
