/*
 * Opens course 501 of type 1 and checks that it mounts TencentVideoLiveFragment and shows the room
 * chat from the stub server. It then sends a student message that must appear in the chat and
 * clear the input.
 */
package com.melsanor.kan_dian.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** L4: a training-camp live class through SuperPlayer, with the live room's chat over the IM. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class L4SuperPlayerLiveTest {
    private Play play;

    @After
    public void close() {
        play.close();
    }

    @Test
    public void L4_liveClass_showsTheRoomChat_andSends() {
        play = Play.open("501", "1");
        assertTrue(play.player() instanceof TencentVideoLiveFragment);
        play.waitForText("王老师|2024-12-16 ");
        EditText input = play.view(R.id.et_input_message);
        // The view is looked up once above, so the null check only keeps the wait from throwing; a
        // null input fails the wait.
        AppRun.waitUntil(() -> input != null && input.isShown());
        input.setText("老师好");
        play.view(R.id.iv_send).performClick();
        play.waitForText("同学们晚上好|示例学员|");
        // The student's own message appears as a separate entry, so it is checked against the
        // whole activity's texts.
        assertTrue(AppRun.texts(play.activity).contains("|老师好|"));
        assertEquals("", input.getText().toString());
    }
}
