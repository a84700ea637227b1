package com.melsanor.kan_dian.ui.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import livestub.LiveServer;

/** Opens a course the way the app does (startVideoPlayActivityLocked) for a logged-in student. */
final class Play {
    final ActivityController<VideoPlayActivity> controller;
    final VideoPlayActivity activity;

    private Play(Intent intent) {
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        activity = controller.get();
    }

    static Play open(String courseId, String type) {
        try {
            LiveServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1_800_000, 0));
        AppRun.consent();
        AppRun.student();
        return started(courseId, type);
    }

    static Play started(String courseId, String type) {
        VideoPlayActivity.Companion.startVideoPlayActivityLocked(courseId, type, "1001", null);
        return new Play(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    Fragment player() {
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mVideoPlayContainerView) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.mVideoPlayContainerView);
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    void waitForText(String text) {
        try {
            AppRun.waitUntil(() -> AppRun.texts(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + AppRun.texts(activity));
        }
    }

    void close() {
        controller.pause().stop().destroy();
        AppRun.idle();
    }
}
