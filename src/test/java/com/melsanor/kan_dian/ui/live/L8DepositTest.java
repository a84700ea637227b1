/*
 * Follows the deposit icon of course 504 from its offer dialog to the pay page. The order opens
 * H5PayActivity, whose web view loads the intent's URL, and the page the stub serves at that URL
 * still reads as unpaid. The test ends by waiting for the click and submit events in the app's
 * request log.
 */
package com.melsanor.kan_dian.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.ui.home.activity.H5PayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/** L8: the live room's deposit: its offer, the order, and the pay page, which leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class L8DepositTest {
    private Play play;

    @After
    public void close() {
        play.close();
    }

    @Test
    public void L8_deposit_ordersAndOpensThePayPage_unpaid() {
        play = Play.open("504", "2");
        play.player();
        AppRun.waitUntil(() -> play.view(R.id.drag_dingjin_view).isShown());
        play.view(R.id.iv_dingjin).performClick();
        Dialog offer = Play.dialogWith(R.id.tv_go_shop);
        String shown = L2MelsanorLiveTest.texts(offer.getWindow().getDecorView());
        // The shown texts must include the offer line, the price 99.00 and the pair 2|5|, as
        // AppRun.texts joins them.
        assertTrue(shown, shown.contains("定金可抵扣全程班学费300元") && shown.contains("99.00") && shown.contains("2|5|"));
        offer.findViewById(R.id.tv_go_shop).performClick();
        // peek leaves the intent queued, so the next line can take it with getNextStartedActivity.
        AppRun.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(H5PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("收银台", pay.getStringExtra("title"));
        // The pay activity is built from the captured intent, since Robolectric does not launch
        // started activities.
        H5PayActivity page = Robolectric.buildActivity(H5PayActivity.class, pay).setup().get();
        WebView web = Play.find(page.getWindow().getDecorView(), WebView.class);
        assertEquals(pay.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // The page is fetched straight from the stub, so this checks the server's order state
        // rather than the web view.
        assertTrue(Play.fetch(pay.getStringExtra("url")).contains("状态：待支付"));
        // Both events must be sent; each call waits on the log lines of the app's requests.
        Play.requested("event=LIVE_ROOM_DEPOSIT_ICON_CLICK");
        Play.requested("event=LIVE_ROOM_DEPOSIT_ICON_SUBMIT");
    }
}
