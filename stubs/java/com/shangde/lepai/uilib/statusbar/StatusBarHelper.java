/** Stand-in for lepai's StatusBarHelper (not served here): dark status-bar icons where the system has them (API 23+). */
package com.shangde.lepai.uilib.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarHelper {
    /** true when the icons could be made dark. */
    public static boolean setStatusBarDarkMode(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < 23) return false;
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }
}
