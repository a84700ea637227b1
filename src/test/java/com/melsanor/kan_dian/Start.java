/*
 * Walks the app from a cold start as a user would and prints what each screen shows. It builds
 * SplashActivity, agrees in the consent dialog and grants storage. On the login screen it fills in
 * the phone number, clicks the agreement icon and asks for a code. It then types the SMS code the
 * AppServer issued for that number into the code screen. On the main screen it selects each of the
 * five tabs, idles twenty times and prints the tab's view and any dialogs showing.
 */
package com.melsanor.kan_dian;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.melsanor.comm_core.weight.navigation.CommNavigationBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appstub.AppServer;

/**
 * The app's start (README "Start"; the normal test run skips it): KanDianApp from the manifest, the backend's
 * stand-in, SplashActivity, then as a person goes: consent, the storage permission, SMS login of the seeded
 * student 1001, the main screen and each of its five tabs. Prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The login phone number; the code typed later is the one the server issued for this same
     * number.
     */
    private static final String TEL = "13800000001";

    @Test
    public void start() {
        AppServer server = AppRun.server();
        FragmentActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.idle();
        print(splash);
        DialogFragment consent = (DialogFragment) splash.getSupportFragmentManager().getFragments().get(0);
        consent.requireDialog().findViewById(R.id.tv_right).performClick();
        // Agreeing leads to the storage request, answered here with a grant before the login
        // screen is read.
        AppRun.answerPermissions(true);

        Activity login = AppRun.started();
        print(login);
        ((TextView) login.findViewById(R.id.tv_login_phone)).setText(TEL);
        login.findViewById(R.id.iv_login_xy).performClick();
        login.findViewById(R.id.tv_login_getcode).performClick();

        Activity captcha = AppRun.started();
        print(captcha);
        ((TextView) captcha.findViewById(R.id.scv_login_code_input)).setText(server.smsCode(TEL, 2));

        FragmentActivity main = AppRun.started();
        ViewPager pages = ((CommNavigationBarView) main.findViewById(R.id.main_cnb)).getmViewPager();
        for (int i = 0; i < 5; i++) {
            ((CommNavigationBarView) main.findViewById(R.id.main_cnb)).selectTab(i);
            // A fixed twenty idle passes instead of waiting on a condition, since this walk has no
            // expected text to wait for.
            for (int n = 0; n < 20; n++) {
                AppRun.idle();
            }
            // The tab fragment is taken from the pager's adapter at position i and printed from
            // its own view.
            Fragment tab = ((androidx.fragment.app.FragmentPagerAdapter) pages.getAdapter()).getItem(i);
            print(main.getClass().getSimpleName() + " tab " + i + " " + tab.getClass().getSimpleName(), tab.requireView());
            dialogs(main);
        }
    }

    private static void print(Activity activity) {
        print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        dialogs(activity);
    }

    private static void dialogs(Activity activity) {
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // Only DialogFragments whose dialog exists and is showing are printed, indented
                // under their screen.
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                    print("  dialog " + f.getClass().getSimpleName(), ((DialogFragment) f).getDialog().getWindow().getDecorView());
                }
            }
        }
    }

    /**
     * Prints one line per screen: the "[start]" prefix, the screen name, and every text under root
     * gathered by AppRun.texts.
     */
    private static void print(String screen, View root) {
        StringBuilder texts = new StringBuilder();
        AppRun.texts(root, texts);
        System.out.println("[start] " + screen + ": " + texts);
    }
}
