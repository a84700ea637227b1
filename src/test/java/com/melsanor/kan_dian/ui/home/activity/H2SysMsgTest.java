/*
 * Opens MainActivity as a student, taps the message icon on HomeFragment and keeps the started
 * SysMsgActivity's decor view for the tests. One test waits for the unread count to reach zero and
 * opens a course message in the player; another opens a class message in XiLieKeClassActivity; the
 * last pages the message list to its end.
 */
package com.melsanor.kan_dian.ui.home.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.Screens;
import com.melsanor.kan_dian.ui.HomeFragment;
import com.melsanor.kan_dian.ui.home.fragment.XiLieKeClassFragment;
import com.melsanor.kan_dian.ui.live.VideoPlayActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H2: the home's message icon marks the messages read and opens them; a course message opens the player. */
@RunWith(RobolectricTestRunner.class)
public class H2SysMsgTest {
    private View root;

    @Before
    public void open() {
        AppRun.consent();
        AppRun.student();
        MainActivity main = Screens.open(MainActivity.class);
        View home = Screens.fragment(main, HomeFragment.class).requireView();
        // The home must show its content before the message icon is tapped.
        Screens.shows(home, "考研英语训练营 第4期");
        home.findViewById(R.id.rl_message).performClick();
        root = Screens.openStarted(SysMsgActivity.class).getWindow().getDecorView();
        Screens.shows(root, "《不定积分》正在直播，快来上课吧。");
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void H2_messagesAreReadAndACourseMessageOpensThePlayer() {
        // Polls the unread-message reply until messageNum is 0, since the messages are marked read
        // after the screen opens.
        AppRun.waitUntil(() -> Screens.server("home/unread-message").contains("\"messageNum\":0"));
        Screens.click(root, "《不定积分》正在直播，快来上课吧。");
        Screens.started(VideoPlayActivity.class);
        // The player takes its course and student from companion fields, so those are checked
        // rather than intent extras.
        assertEquals("504", VideoPlayActivity.Companion.getCOURSEID());
        assertEquals("2001", VideoPlayActivity.Companion.getSTUID());
    }

    @Test
    public void classMessageOpensTheSeriesClass() {
        Screens.click(root, "系列课第二章已上线，去班级看看。");
        Screens.started(XiLieKeClassActivity.class);
        // After the tap, S on the fragment companion must be "2001".
        assertEquals("2001", XiLieKeClassFragment.Companion.getS());
    }

    @Test
    public void loadMoreStopsAtTheEmptyPage() {
        SmartRefreshLayout refresh = root.findViewById(R.id.srl_sys_msg);
        RecyclerView list = root.findViewById(R.id.rv_sys_msg);
        // The first load-more adds a page, 6 rows in all; once the layout is back at
        // RefreshState.None a second load-more gets an empty page and shows No More Data.
        refresh.autoLoadMore();
        AppRun.waitUntil(() -> list.getAdapter().getItemCount() == 6);
        AppRun.waitUntil(() -> refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        Screens.shows(root, "No More Data");
    }
}
