/*
 * Opens CouponActivity for the student and finds each page by the TYPE argument of its
 * CouponFragment: the empty string for the all page, and CouponActivity.USED for the used one. The
 * all page lists both coupons. After the 已使用 tab is tapped, the used page lists only the 2023 one.
 */
package com.melsanor.kan_dian.ui.my;

import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M5: the coupons, all of them and by state. */
@RunWith(RobolectricTestRunner.class)
public class M5CouponTest {
    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void M5_couponsByState() {
        AppRun.consent();
        AppRun.student();
        CouponActivity coupons = Screens.open(CouponActivity.class);
        View all = page(coupons, "");
        Screens.shows(all, "优惠码：YHQ2024000101");
        Screens.shows(all, "优惠码：YHQ2023000103");
        Screens.click(coupons.getWindow().getDecorView(), "已使用");
        View used = page(coupons, CouponActivity.USED);
        Screens.shows(used, "优惠码：YHQ2023000103");
        // The 2024 coupon must not appear anywhere in the used page's text.
        assertFalse(Screens.texts(used).contains("YHQ2024000101"));
    }

    /**
     * Returns the view of the first fragment whose TYPE argument equals type. A fragment with no
     * arguments makes requireArguments throw, and no match fails the test.
     */
    private static View page(CouponActivity coupons, String type) {
        for (Fragment f : coupons.getSupportFragmentManager().getFragments()) {
            if (type.equals(f.requireArguments().getString(CouponFragment.TYPE))) return f.requireView();
        }
        throw new AssertionError("no page " + type);
    }
}
