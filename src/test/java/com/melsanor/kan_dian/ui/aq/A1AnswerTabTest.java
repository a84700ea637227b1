/*
 * A Robolectric test of the Q&A tab, opened directly through MainActivity's tab extra. It waits
 * for both child lists to load. It loads the second and last page of the essence list. It then
 * checks the Intents sent by tapping a row and by tapping 我要提问. The child fragments are read by
 * index: the first holds 精华答疑区 and the second 我的答疑.
 */
package com.melsanor.kan_dian.ui.aq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.entity.LoginUserInfo;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A1: the Q&A tab lists every question and the user's own; a row opens its page, 我要提问 the ask screen. */
@RunWith(RobolectricTestRunner.class)
public class A1AnswerTabTest {
    @Test
    public void listsOpenTheQuestionAndTheAskScreen() {
        AppRun.consent();
        LoginUserInfo user = AppRun.student();
        // Index 2 opens MainActivity on the Q&A tab.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.DefaultTabIndex, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        // get() throws if the tab's fragment is missing, which fails the test at once.
        AnswerQuestionFragment aq = (AnswerQuestionFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AnswerQuestionFragment).findFirst().get();
        RecyclerView essence = aq.getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.mRvAnswerQuestion);
        RecyclerView mine = aq.getChildFragmentManager().getFragments().get(1).requireView().findViewById(R.id.mRvAnswerQuestion);
        // The first page of the essence list holds exactly ten rows; the user's own list needs at
        // least six.
        AppRun.waitUntil(() -> essence.getAdapter().getItemCount() == 10 && mine.getAdapter().getItemCount() >= 6);
        assertTrue(AppRun.texts(main).contains("精华答疑区|我的答疑|"));
        assertTrue(AppRun.texts(main).contains("《高等数学》"));
        // the second page is the last: no more to load after it
        SmartRefreshLayout refresh = aq.getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.mSmartRefreshLayout);
        // Returning true means a further load was started.
        assertTrue(refresh.autoLoadMore());
        AppRun.waitUntil(() -> essence.getAdapter().getItemCount() > 10);
        AppRun.idle();
        // After the second page, autoLoadMore returns false because no more pages remain.
        assertFalse(refresh.autoLoadMore());

        essence.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AskQuestionDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("答疑", detail.getStringExtra("title"));
        // The detail page's URL ends with the user id and the session key from the login, so the
        // page can tell whose question it shows.
        assertTrue(detail.getStringExtra("url").endsWith("&userId=1001&sessionKey=" + user.getSessionKey()));

        aq.requireView().findViewById(R.id.mTvAskQuestion).performClick();
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(AskQuestionsActivity.class.getName(), ask.getComponent().getClassName());
        // isCreate true means a new question, not a follow-up.
        assertTrue(ask.getBooleanExtra("isCreate", false));
    }
}
