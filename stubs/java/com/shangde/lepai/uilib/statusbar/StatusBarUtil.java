/** Stand-in for lepai's StatusBarUtil (not served here): paints the status bar one colour. */
package com.shangde.lepai.uilib.statusbar;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    public static void setColor(Activity activity, int color) {
        if (activity == null) return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
