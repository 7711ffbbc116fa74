/*
 * A FrameLayout with only the context constructor and no added behaviour.
 */
package nin.common;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 承载多个页面的容器
 */
public class MyViewPager extends FrameLayout {

    public MyViewPager(Context context) {
        super(context);
    }
}
