/*
 * Walks a purchase through GoodsDetailsActivity, OrderActivity and the pay or agreement screens
 * with the Screens and AppRun helpers. open() selects goods "7" through the details companion,
 * taps 立即购买 and keeps the started OrderActivity and its decor view, which the tests drive; close()
 * ends what Screens opened. The tests check the region and agreement rules on submit, the coupon
 * total, that the coupon dialog is not restored on recreation, and a deposit item that goes from
 * details straight to H5PayActivity.
 */
package com.melsanor.kan_dian.ui.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ActivityUtils;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.Screens;
import com.melsanor.kan_dian.ui.home.view.YHQDialog;
import com.melsanor.kan_dian.ui.live.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** H10: buying goods: details, the order with region, agreement and coupon, then the cashier page; the order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class H10BuyTest {
    private OrderActivity order;
    private View root;

    @Before
    public void open() {
        AppRun.consent();
        AppRun.student();
        // SID is set on the companion before the details screen is opened, since the screen reads
        // it from there.
        GoodsDetailsActivity.Companion.setSID("7");
        View goods = Screens.open(GoodsDetailsActivity.class).getWindow().getDecorView();
        Screens.shows(goods, "2025 成人高考报名服务");
        Screens.click(goods, "立即购买");
        order = Screens.openStarted(OrderActivity.class);
        root = order.getWindow().getDecorView();
        // The masked account line shows the order screen has loaded for the student.
        Screens.shows(root, "购买账号：138****0001");
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * Opens the region picker and accepts its default with 确定; agreementNeedsARegion shows that
     * this yields 北京.
     */
    private void pickRegion() {
        Screens.click(root, "请选择地区");
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    @Test
    public void H10_orderWithCouponGoesToTheCashierUnpaid() {
        pickRegion();
        Screens.click(root, "有可用优惠券");
        // The coupon list is a YHQDialog fragment on the order, so its own view is searched for
        // the ¥100 entry and its 确定 button.
        View coupons = Screens.fragment(order, YHQDialog.class).requireView();
        Screens.click(coupons, "¥100");
        Screens.click(coupons, "确定");
        // With the ¥100 coupon applied the payable total shows 880.00.
        Screens.shows(root, "880.00");
        ((CheckBox) root.findViewById(R.id.iv_select_xieyi)).setChecked(true);
        Screens.click(root, "提交订单");
        // The pay URL must end with orderId= and the id: the substring starts 8 characters past
        // the match, the length of orderId=, so …orderId=123 gives 123.
        String url = Screens.started(H5PayActivity.class).getStringExtra("url");
        String orderId = url.substring(url.indexOf("orderId=") + 8);
        // The status=1 order list must hold the new order with ref 7, the coupon price 880.00 and
        // status 1, so submitting created it and left it unpaid.
        assertTrue(Screens.server("user-center/order-list&status=1").contains("\"orderId\":\"" + orderId + "\",\"type\":1,\"ref\":7,\"name\":\"2025 成人高考报名服务\",\"price\":\"880.00\",\"status\":1"));
    }

    @Test
    public void rotatingWithTheCouponListOpenClosesIt() {
        Screens.click(root, "有可用优惠券");
        Screens.fragment(order, YHQDialog.class);
        // recreate() goes through the configuration-change path and yields a new OrderActivity,
        // taken as the top activity after idling.
        order.recreate();
        AppRun.idle();
        OrderActivity rotated = (OrderActivity) ActivityUtils.getTopActivity();
        assertTrue(rotated != order);
        // No YHQDialog may be among the fragments of the new activity.
        for (Fragment shown : rotated.getSupportFragmentManager().getFragments()) assertFalse(shown instanceof YHQDialog);
    }

    @Test
    public void agreementNeedsARegion() {
        // Before a region is chosen a plain click only toasts 请选择地区; after pickRegion the tap
        // opens HtmlActivity with the region in its url.
        root.findViewById(R.id.tv_xieyi).performClick();
        Screens.toast("请选择地区");
        pickRegion();
        AppRun.tap(root.findViewById(R.id.tv_xieyi));
        assertTrue(Screens.started(HtmlActivity.class).getStringExtra("url").contains("报考地区：北京"));
    }

    @Test
    public void submitNeedsTheAgreement() {
        pickRegion();
        // A region but no agreement: submit toasts 请阅读并同意协议 and goes no further.
        Screens.click(root, "提交订单");
        Screens.toast("请阅读并同意协议");
    }

    @Test
    public void submitNeedsARegion() {
        ((CheckBox) root.findViewById(R.id.iv_select_xieyi)).setChecked(true);
        // Agreement checked but no region: the region rule answers first.
        Screens.click(root, "提交订单");
        Screens.toast("请选择地区");
    }

    @Test
    public void depositGoodsGoToTheCashier() {
        // Companion fields set before opening give a deposit item, course 504, price 99.00, named
        // 全程班定金; its buy tap goes straight to a live/pay/DJ url.
        VideoPlayActivity.Companion.setCOURSEID("504");
        GoodsDetailsActivity.Companion.setPRICE("99.00");
        GoodsDetailsActivity.Companion.setSNAME("全程班定金");
        View deposit = Screens.open(GoodsDetailsActivity.class).getWindow().getDecorView();
        Screens.shows(deposit, "全程班定金|99.00¥|");
        Screens.click(deposit, "立即购买");
        assertTrue(Screens.started(H5PayActivity.class).getStringExtra("url").contains("live/pay/DJ"));
    }
}
