/*
 * Opens the order list for the student on a 4000dp-tall screen, waits for the first order, then
 * taps orders by number. An unpaid order must open H5PayActivity with a cashier URL. Paid ones
 * open the class screen of their kind, with the class id left in the fragment's companion. An
 * expired one shows the 已过期 toast. Loading more must reach the last order and the no-more-data
 * toast.
 */
package com.melsanor.kan_dian.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.Screens;
import com.melsanor.kan_dian.ui.home.activity.H5PayActivity;
import com.melsanor.kan_dian.ui.home.activity.XiLieKeClassActivity;
import com.melsanor.kan_dian.ui.home.activity.XunLianYingClassActivity;
import com.melsanor.kan_dian.ui.home.fragment.XiLieKeClassFragment;
import com.melsanor.kan_dian.ui.home.fragment.XunLianYingClassFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** M6: the orders: an unpaid one goes to the cashier, a paid one opens its class, an expired one says so. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class M6OrderTest {
    private View all;

    @Before
    public void open() {
        AppRun.consent();
        AppRun.student();
        all = Screens.fragment(Screens.open(MyOrderListActivity.class), MyOrderFragment.class).requireView();
        // The first order's row showing means the list has loaded.
        Screens.shows(all, "订单编号：KD20240301001");
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void M6_payAnUnpaidOrderAndOpenBoughtClasses() {
        Screens.click(all, "订单编号：KD20240306003");
        // The pay URL ends with the cashier route and the order id.
        assertTrue(Screens.started(H5PayActivity.class).getStringExtra("url").endsWith("pay/cashier&orderId=KD20240306003"));
        Screens.click(all, "订单编号：KD20240305002");
        Screens.started(XunLianYingClassActivity.class);
        // The XunLianYing order leaves 4 in the fragment companion's s; the XiLieKe order below
        // leaves 2001.
        assertEquals("4", XunLianYingClassFragment.Companion.getS());
        Screens.click(all, "订单编号：KD20240301001");
        Screens.started(XiLieKeClassActivity.class);
        assertEquals("2001", XiLieKeClassFragment.Companion.getS());
        Screens.click(all, "订单编号：KD20230110004");
        Screens.toast("已过期");
    }

    @Test
    public void loadMoreEndsOnTheLastPage() {
        ((SmartRefreshLayout) all.findViewById(R.id.srl_q_my_order)).autoLoadMore();
        Screens.shows(all, "订单编号：KD20231101011");
        // KD20231101011 is on the final page, after which the no-more-data toast shows.
        Screens.toast("没有更多数据了");
    }
}
