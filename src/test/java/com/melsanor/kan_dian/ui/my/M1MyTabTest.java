/*
 * Checks the my tab for two accounts. myTab consents, logs in, opens MainActivity, taps the tab
 * labelled 我的 and returns MyFragment's view. The first account sees its name, registration and
 * invoice entries and can open orders and settings. The second sees its name with both entries
 * hidden.
 */
package com.melsanor.kan_dian.ui.my;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M1: the my tab shows the student and its entries; invoices and registration info only for who has them. */
@RunWith(RobolectricTestRunner.class)
public class M1MyTabTest {
    @After
    public void close() {
        Screens.closeAll();
    }

    private View myTab(String tel, String pwd) {
        AppRun.consent();
        AppRun.login(tel, pwd);
        MainActivity main = Screens.open(MainActivity.class);
        Screens.click(main.getWindow().getDecorView(), "我的");
        // requireView throws if the fragment has no view yet.
        return Screens.fragment(main, MyFragment.class).requireView();
    }

    @Test
    public void M1_myTabShowsTheStudentAndOpensItsScreens() {
        View my = myTab("13800000001", "kandian123");
        Screens.shows(my, "示例学员");
        Screens.shows(my, "报考信息");
        Screens.shows(my, "开发票");
        Screens.click(my, "我的订单");
        // Each tap must start the screen named after it.
        Screens.started(MyOrderListActivity.class);
        Screens.click(my, "设置");
        Screens.started(SettingActivity.class);
    }

    @Test
    public void noInvoiceOrRegistrationWithoutThem() {
        View my = myTab("13900000002", "study2024");
        Screens.shows(my, "学员二");
        // Waiting on the registration entry lets the view settle before the invoice entry is read
        // directly.
        AppRun.waitUntil(() -> my.findViewById(R.id.tv_my_bkxx).getVisibility() == View.GONE);
        assertEquals(View.GONE, my.findViewById(R.id.tv_my_kfb).getVisibility());
    }
}
