/*
 * A Robolectric test of the question page, loaded in a WebView from the H5 base URL, for question
 * 2 asked by user 1001. It fetches the page over the network to check that only the asker's copy
 * calls the bridge for 追问. It then calls the "android" JavaScript interface directly, since
 * Robolectric runs no page script. That call must start AskQuestionsActivity for a result. When
 * that result comes back OK, the page must reload once.
 */
package com.melsanor.kan_dian.ui.aq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.melsanor.comm_core.helper.DevelopHelper;
import com.melsanor.entity.LoginUserInfo;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** A2: the Q&A page of one's own question offers 追问, whose bridge call opens the follow-up screen; back from it, the page reloads. */
@RunWith(RobolectricTestRunner.class)
public class A2QuestionPageTest {
    @Test
    public void followUpGoesThroughTheBridge() throws Exception {
        AppRun.consent();
        LoginUserInfo user = AppRun.student();
        // Built like the URL that A1 checks in the detail Intent.
        String url = DevelopHelper.getH5BaseUrl() + "doubt.html?id=2&userId=1001&sessionKey=" + user.getSessionKey();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskQuestionDetailsActivity.class)
                .putExtra("title", "答疑").putExtra("url", url);
        AskQuestionDetailsActivity page = Robolectric.buildActivity(AskQuestionDetailsActivity.class, intent).setup().get();
        // The WebView may sit inside wrappers in the content frame, so it is searched for.
        WebView web = web(page.findViewById(R.id.fl_web_content));
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        String html = get(url);
        // The HTML is the failure message, so a failure shows what the server returned.
        assertTrue(html, html.contains("洛必达法则什么时候能用？") && html.contains("android.H5ToNativeAskQuestion('2')"));
        // Asked as another user, the same question has no follow-up button calling the bridge.
        assertFalse(get(url.replace("userId=1001", "userId=1002")).contains("H5ToNativeAskQuestion"));

        ((AskQuestionDetailsActivity.AndroidJs) shadow.getJavascriptInterface("android")).H5ToNativeAskQuestion("2");
        // Lets the bridge call, which may come through off the main thread, reach the activity.
        AppRun.idle();
        // Launched for a result, so the result below can trigger the reload.
        Intent ask = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(AskQuestionsActivity.class.getName(), ask.getComponent().getClassName());
        // false marks a follow-up rather than a new question; the true default makes a missing
        // extra fail.
        assertFalse(ask.getBooleanExtra("isCreate", true));
        // The question id from the bridge call is passed on as data.
        assertEquals("2", ask.getStringExtra("data"));

        shadowOf(page).receiveResult(ask, Activity.RESULT_OK, null);
        // RESULT_OK from the follow-up screen reloads the page exactly once.
        assertEquals(1, shadow.getReloadInvocations());
    }

    /**
     * Searches depth-first and returns the first WebView found in child order, or null if none is
     * found.
     */
    private static WebView web(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            WebView web = web(((android.view.ViewGroup) view).getChildAt(i));
            if (web != null) return web;
        }
        return null;
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // With "\\A" as the delimiter, the whole stream is one token. An empty response throws
            // NoSuchElementException. The try block closes both the Scanner and the stream.
            return s.useDelimiter("\\A").next();
        }
    }
}
