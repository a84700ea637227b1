/*
 * Mounts H5VideoPlayFragment on a bare FragmentActivity with a hand-built course whose eliveUrl
 * points at the stub server. It checks that the fragment's web view loaded exactly that URL.
 */
package com.melsanor.kan_dian.ui.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.ui.home.bean.CourseEnterBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** L6 (unreached): the H5 live page plays the course's live page in a web view. */
@RunWith(RobolectricTestRunner.class)
public class L6H5LivePageTest {

    @Test
    public void L6_h5LivePage_loadsTheCoursesLiveUrl() {
        CourseEnterBean course = new CourseEnterBean();
        course.eliveUrl = AppRun.server().base() + "live/activity?id=61";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so the web view is already in the tree on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, H5VideoPlayFragment.Companion.newInstance(course)).commitNow();
        WebView web = Play.find(host.getWindow().getDecorView(), WebView.class);
        assertEquals(course.eliveUrl, shadowOf(web).getLastLoadedUrl());
    }
}
