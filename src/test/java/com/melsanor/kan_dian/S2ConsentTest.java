/*
 * Drives the consent dialog that SplashActivity shows on first launch. Each test starts from empty
 * preferences and an empty parameter map, builds the splash and idles so the dialog is in place.
 * Agreeing must store the read flag, set platform "2", dismiss the dialog and start the permission
 * bridge. Declining must finish the splash without storing or starting anything. Each of the two
 * links in the dialog text must open WebViewActivity with its title and load its page.
 */
package com.melsanor.kan_dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SPUtils;
import com.melsanor.comm_core.net.HttpUtils;
import com.melsanor.comm_core.web.WebViewActivity;
import com.melsanor.kan_dian.api.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S2: the consent dialog on first launch: agree, decline, and its two agreement links. */
@RunWith(RobolectricTestRunner.class)
public class S2ConsentTest {
    private FragmentActivity splash;

    @Before
    public void firstLaunch() {
        SPUtils.getInstance().clear();
        HttpUtils.getHashMap().clear();
        AppRun.server();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.idle();
    }

    private DialogFragment dialog() {
        // Assumes the consent dialog is the first fragment, so the cast breaks if another fragment
        // is added before it.
        return (DialogFragment) splash.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void agreeStoresConsentStartsTheSdksAndAsksForStorage() {
        DialogFragment dialog = dialog();
        // Checked before the click, so the "2" asserted afterwards can only come from agreeing.
        assertFalse(HttpUtils.getHashMap().containsKey("platform"));
        dialog.requireDialog().findViewById(R.id.tv_right).performClick();
        AppRun.idle();

        assertTrue(SPUtils.getInstance().getBoolean(Constant.Companion.getISREAD()));
        assertEquals("2", HttpUtils.getHashMap().get("platform"));
        assertFalse(dialog.isAdded());
        // The storage request goes through the permission library's bridge activity, so the
        // started screen is matched by class name as a string.
        assertEquals("com.yanzhenjie.permission.bridge.BridgeActivity", AppRun.started().getClass().getName());
    }

    @Test
    public void declineClosesTheAppAndAsksAgainNextTime() {
        dialog().requireDialog().findViewById(R.id.tv_left).performClick();
        AppRun.idle();
        assertTrue(splash.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean(Constant.Companion.getISREAD()));
        // A null here means no activity was started at all, so neither login nor main opens after
        // declining.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void linksOpenTheAgreementPages() {
        TextView content = dialog().requireDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two spans are expected; the arrays below pair span i with title i and page i, in
        // text order.
        assertEquals(2, links.length);
        String[] titles = {"用户协议", "隐私政策"};
        String[] pages = {"protocal-kandian-cloud.html", "privacy-kandian-cloud.html"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(content);
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the intent its own click started.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertTrue(AppRun.texts(page).contains(titles[i]));
            WebView web = findWebView(page.getWindow().getDecorView());
            // Only the suffix is compared, so the base URL in front of the page name is not fixed
            // by this test.
            assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(pages[i]));
        }
    }

    /**
     * Depth-first search that returns the first WebView, or null when the subtree has none.
     */
    private static WebView findWebView(View view) {
        // A WebView returns itself, and any other view that is not a ViewGroup has no children, so
        // it returns null.
        if (view instanceof WebView || !(view instanceof ViewGroup)) {
            return view instanceof WebView ? (WebView) view : null;
        }
        WebView found = null;
        // The loop condition stops at the first child subtree that yields a WebView.
        for (int i = 0; found == null && i < ((ViewGroup) view).getChildCount(); i++) {
            found = findWebView(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }
}
