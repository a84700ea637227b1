/*
 * Covers the vendor-SDK player for live course 506 and replay course 507. The room chat is read
 * and a message sent, and the control bar's play button still reads as playing after 5 s of
 * polling. A replay opens at the position last logged for it.
 */
package com.melsanor.kan_dian.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.SuccessCallbacks;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.api.RequestModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import io.reactivex.subjects.PublishSubject;

/** L3: a live class and a replay through the vendor SDK: room, chat, replay clock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class L3VendorLiveTest {
    private Play play;

    @After
    public void close() {
        play.close();
    }

    @Test
    public void L3_liveRoom_showsTheRoomChat_andSends() {
        play = Play.open("506", "2");
        assertTrue(play.player() instanceof HtSdkLiveFragment);
        play.waitForText("李老师(老师): 同学们好");
        ((EditText) play.view(R.id.et_msg)).setText("老师好");
        play.view(R.id.tv_send).performClick();
        play.waitForText("示例学员: 老师好");
    }

    @Test
    public void liveRoom_keepsPlaying_whileTheBarPolls() {
        play = Play.open("506", "2");
        play.player();
        // The control bar appears after the player, so it is searched for anywhere in the window
        // once present.
        AppRun.waitUntil(() -> Play.find(play.activity.getWindow().getDecorView(), VideoControlView.class) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        VideoControlView bar = Play.find(play.activity.getWindow().getDecorView(), VideoControlView.class);
        // The button's text after 5 s shows that the bar still treats the stream as playing.
        assertEquals("暂停", ((TextView) bar.findViewById(R.id.fragment_video_float_iv_play)).getText().toString());
    }

    @Test
    public void replay_resumesWhereTheLastLogLeftIt() {
        // Logs in before the upload, because the request goes out before Play.open, which logs in
        // again.
        AppRun.student();
        boolean[] logged = new boolean[1];
        // Uploads a log of 90 for course 507 before the course is opened.
        new RequestModel().onUpLoadLog(1001, "507", "90", "0", "2", PublishSubject.create(), new SuccessCallbacks<Object>() {
            @Override
            public void onSuccess(Object data) {
                logged[0] = true;
            }
        }, 0, "1001");
        AppRun.waitUntil(() -> logged[0]);
        play = Play.open("507", "2");
        // 90 s shows as 01:30, and 30:00 is the 1,800,000 ms duration that Play.open gives every
        // shadow media player.
        play.waitForText("01:30/30:00");
    }
}
