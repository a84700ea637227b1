/*
 * Tests the notice page, a child fragment of the message hub that is built beside the shown page.
 * Setup opens the student's message tab and takes that fragment's view. It then waits for its
 * first page of ten notices. One test taps a notice and builds NoticeActivity from the started
 * intent to check the heading and the title. The other pulls the next page: one more notice
 * arrives, and a further auto load is refused.
 */
package com.melsanor.kan_dian.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** I4: the notice tab lists the notices newest first, ten a page; a tap fetches the notice and shows it. */
@RunWith(RobolectricTestRunner.class)
public class I4NoticesTest {
    /**
     * The student's main screen that setup opens; each test reads from it or taps in it.
     */
    private MainActivity main;
    /**
     * The notice fragment's root view; its list and refresh layout are looked up from here, not
     * from main.
     */
    private View page;

    @Before
    public void open() {
        main = ChatRun.messageTab(ChatRun.STUDENT, "考研数学一期1班");
        // the page beside the shown one has loaded its first page (it loads again when shown)
        page = ChatRun.hub(main).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageNoticeFragment).findFirst().get().requireView();
        // Ten items is exactly one full page; the tests rely on that count before they tap or load
        // more.
        AppRun.waitUntil(() -> ((RecyclerView) page.findViewById(R.id.mRvMessageNotice)).getAdapter().getItemCount() == 10);
    }

    @After
    public void close() {
        ChatRun.close();
    }

    @Test
    public void noticeOpensDetails() {
        // Showing the notice tab makes the page load again, so the test waits for the notice's
        // title to appear.
        main.findViewById(R.id.mRbNotice).performClick();
        AppRun.waitUntil(() -> AppRun.texts(main).contains("12月模考安排"));
        ChatRun.row(page.findViewById(R.id.mRvMessageNotice), "12月模考安排").performClick();
        Intent detail = ChatRun.started(main);
        // The detail screen is built from the captured intent, which carries what the screen needs
        // to fetch and show the notice.
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, detail).setup().get();
        String texts = AppRun.texts(notice);
        assertTrue(texts, texts.contains("公告详情|12月模考安排|"));
    }

    @Test
    public void loadMoreStopsAfterLastPage() {
        RecyclerView list = page.findViewById(R.id.mRvMessageNotice);
        MessageNoticeAdapter adapter = (MessageNoticeAdapter) list.getAdapter();
        SmartRefreshLayout refresh = page.findViewById(R.id.mSmartRefreshLayout);
        assertEquals(10, adapter.getData().size());
        // true means a load of the next page was started, since ten items filled the first page.
        assertTrue(refresh.autoLoadMore());
        // The second page holds a single notice, so eleven items in total, and loading has
        // finished.
        AppRun.waitUntil(() -> adapter.getData().size() == 11 && !refresh.isLoading());
        assertEquals("开学典礼", adapter.getData().get(10).getTitle());
        // With the last page reached, a second auto load is not started.
        assertFalse(refresh.autoLoadMore());
    }
}
