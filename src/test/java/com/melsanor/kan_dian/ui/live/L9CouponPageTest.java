/*
 * Taps the coupon icon of course 504 and checks that the sheet's web view loaded the activityUrl
 * the server returns on entering the course. It also checks that the click event was sent and that
 * the close button dismisses the sheet.
 */
package com.melsanor.kan_dian.ui.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** L9: the live room's coupon icon opens the course's activity page in a sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class L9CouponPageTest {
    private Play play;

    @After
    public void close() {
        play.close();
    }

    @Test
    public void L9_couponIcon_opensTheActivityPage() {
        play = Play.open("504", "2");
        play.player();
        AppRun.waitUntil(() -> play.view(R.id.drag_yhq_view).isShown());
        play.view(R.id.iv_yhq).performClick();
        Dialog sheet = Play.dialogWith(R.id.rv_web_content);
        WebView web = Play.find(sheet.getWindow().getDecorView(), WebView.class);
        // The expected URL comes from a fresh enter call, so it reflects the server rather than
        // the app's state.
        assertEquals(L12PlayLogTest.enter("504").activityUrl, shadowOf(web).getLastLoadedUrl());
        Play.requested("event=LIVE_ROOM_ACTIVITY_ICON_CLICK");
        sheet.findViewById(R.id.iv_close).performClick();
        // Idling lets the dismissal run before isShowing is checked.
        AppRun.idle();
        assertEquals(false, sheet.isShowing());
    }
}
