/*
 * Drives the exam list, its details page and the sort popup through Robolectric, each test
 * starting from the list built in open(). The join test clicks a row, hands the intent the list
 * started for a result to a new ExamDetailsActivity, confirms the retake dialog and fetches the
 * exam page that the WebView intent points at. The other tests page the list, switch order and
 * filter, and drive ExamListSortWindow on its own with callbacks that record what it reports.
 */
package com.melsanor.kan_dian.ui.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.comm_core.web.WebViewActivity;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

/** Q7: the exams list (filter, order, pages) opens an exam's details, which open the exam page. */
@RunWith(RobolectricTestRunner.class)
public class Q7ExamsTest {
    /**
     * Built anew for each test in open(); rows() and title() read their views from it.
     */
    private ExamListActivity list;

    @Before
    public void open() {
        // Consent and a student session are set before the activity is built, so its first load
        // runs as that student.
        AppRun.consent();
        AppRun.student();
        list = Robolectric.buildActivity(ExamListActivity.class).setup().get();
        // Waits for the first page to fill the adapter with 10 rows; the tests count from that
        // size.
        AppRun.waitUntil(() -> rows().getAdapter().getItemCount() == 10);
    }

    private RecyclerView rows() {
        return list.findViewById(R.id.mRvExamList);
    }

    private String title(int row) {
        // Settles pending work first so the row's holder is bound; the row must be laid out, or
        // findViewHolderForAdapterPosition returns null.
        AppRun.idle();
        return ((TextView) rows().findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.mTvExamName)).getText().toString();
    }

    @Test
    public void joinedExamIsTakenAgainOnTheExamPage() throws Exception {
        assertTrue(title(0).endsWith("高等数学第一次月考"));
        // Row 7 may lie outside the laid-out area, so it is scrolled in and the layout settled
        // before its holder is looked up.
        rows().scrollToPosition(7);
        AppRun.idle();
        rows().findViewHolderForAdapterPosition(7).itemView.performClick();
        // The list starts the details with startActivityForResult, so its intent comes from that
        // queue and is reused to build the details activity directly.
        Intent details = shadowOf(list).getNextStartedActivityForResult().intent;
        ExamDetailsActivity exam = Robolectric.buildActivity(ExamDetailsActivity.class, details).setup().get();
        // Details load after setup, so the test waits for the exam name before checking the rest.
        AppRun.waitUntil(() -> AppRun.texts(exam).contains("考试名称：高等数学期中测试"));
        assertTrue(AppRun.texts(exam), AppRun.texts(exam).contains("不限|100|*考试开始后计时，中途退出不暂停\n*提交后可查看解析|"));
        assertTrue(AppRun.texts(exam).contains("86|20/20|17|3|85%|"));
        // Checked before any tap: the result code is already RESULT_OK once the details have
        // loaded.
        assertEquals(Activity.RESULT_OK, shadowOf(exam).getResultCode());

        exam.findViewById(R.id.mTvEnterExam).performClick();
        AppRun.idle();
        // The retake confirmation is taken as the first fragment of the details activity.
        DialogFragment confirm = (DialogFragment) exam.getSupportFragmentManager().getFragments().get(0);
        assertEquals("重新进入答题将覆盖本次答案，是否重新考试？", ((TextView) confirm.requireView().findViewById(R.id.tv_content)).getText().toString());
        // tv_left goes ahead with the retake, so the next started activity must be the WebView
        // page.
        confirm.requireView().findViewById(R.id.tv_left).performClick();
        Intent page = shadowOf(exam).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("高等数学期中测试", page.getStringExtra("title"));
        // A Scanner with the \A delimiter returns the whole stream as one token, so html holds the
        // full page behind the url extra.
        String html = new Scanner(new URL(page.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("高等数学期中测试") && html.contains("考试时长：90分钟"));
    }

    @Test
    public void filterOrderAndLastPage() {
        SmartRefreshLayout refresh = list.findViewById(R.id.mSmartRefreshLayout);
        // The first load-more brings the count from 10 to 11; the second must end without a
        // change, so once loading stops the count is still 11.
        refresh.autoLoadMore();
        AppRun.waitUntil(() -> rows().getAdapter().getItemCount() == 11);
        refresh.autoLoadMore();
        AppRun.waitUntil(() -> !refresh.isLoading());
        assertEquals(11, rows().getAdapter().getItemCount());

        // Tapping mTvSort shows mTvSelected offering the other order; tapping that reloads the
        // list, and mTvSort then shows the order chosen.
        list.findViewById(R.id.mTvSort).performClick();
        assertEquals("倒序", ((TextView) list.findViewById(R.id.mTvSelected)).getText().toString());
        list.findViewById(R.id.mTvSelected).performClick();
        // title() settles the layout on each poll, so the wait ends once row 0 shows the last exam
        // in the new order.
        AppRun.waitUntil(() -> title(0).endsWith("政治理论模拟测试"));
        assertEquals("倒序", ((TextView) list.findViewById(R.id.mTvSort)).getText().toString());

        // mRtJoin narrows the list to 3 rows, and mRtAll brings back the first page of 10.
        list.findViewById(R.id.mRtJoin).performClick();
        AppRun.waitUntil(() -> rows().getAdapter().getItemCount() == 3);
        list.findViewById(R.id.mRtAll).performClick();
        AppRun.waitUntil(() -> rows().getAdapter().getItemCount() == 10);
    }

    @Test
    public void sortWindowOffersTheOtherOrder() {
        // One-slot arrays let the lambdas record results, since captured locals must be
        // effectively final.
        int[] picked = {0};
        boolean[] closed = {false};
        // Kotlin function types return Unit, so each Java lambda returns kotlin.Unit.INSTANCE; a
        // window built with 1 shows 倒序 and reports 1 when it is picked.
        ExamListSortWindow window = new ExamListSortWindow(list, 1, type -> { picked[0] = type; return kotlin.Unit.INSTANCE; }, () -> { closed[0] = true; return kotlin.Unit.INSTANCE; });
        window.showAsDropDown(list.findViewById(R.id.mTvSort));
        assertTrue(window.isShowing());
        assertEquals("倒序", ((TextView) window.getContentView()).getText().toString());
        // A single tap on the content view both reports the type and dismisses the window.
        window.getContentView().performClick();
        assertEquals(1, picked[0]);
        assertTrue(closed[0]);
        assertFalse(window.isShowing());
    }
}
