/*
 * Works through the my-posts screen, whose ViewPager holds my posts on page 0 and my collections
 * on page 1. Rows are reached through list(tab) and row(tab, position, id), and menu options
 * through more(). The first test likes, collects, reports and deletes the first own post from its
 * more menu, watching counts and toasts. The second test checks that another person's collected
 * post offers no delete and that the server refuses such a delete too.
 */
package com.melsanor.kan_dian.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.SuccessCallbacks;
import com.melsanor.comm_core.net.BaseModel;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.api.RequestModel;
import com.melsanor.kan_dian.entity.SuccessEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.subjects.PublishSubject;

/** C2: my posts and my collections; like, collect, report and delete from the more menu; only one's own posts are deleted. */
@RunWith(RobolectricTestRunner.class)
public class C2MyPostsTest {
    /**
     * Set in open() before each test; every helper reads it.
     */
    private MyCommunityActivity activity;

    @Before
    public void open() {
        AppRun.consent();
        AppRun.student();
        activity = Robolectric.buildActivity(MyCommunityActivity.class).setup().get();
        // Waits for more than one own post on tab 0, so that row 0 exists and deleting it leaves a
        // count to compare.
        AppRun.waitUntil(() -> list(0).getAdapter().getItemCount() > 1);
        // Idling lays out the rows, so findViewHolderForAdapterPosition finds them.
        AppRun.idle();
    }

    /**
     * The tab index goes straight into the activity's fragment list: 0 for my posts, 1 for
     * collections.
     */
    private RecyclerView list(int tab) {
        Fragment page = activity.getFragments().get(tab);
        return page.getView() == null ? null : page.getView().findViewById(R.id.rv_community);
    }

    /**
     * Page 1 of the ViewPager is my collections; idling lets its fragment attach.
     */
    private void collections() {
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.vp_community)).setCurrentItem(1);
        AppRun.idle();
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so a far row
     * must be scrolled into view first.
     */
    private View row(int tab, int i, int id) {
        return list(tab).findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    /**
     * The more menu is a dialog: an idle lets it show before the option is clicked, and another
     * lets the click's work run.
     */
    private static void more(int option) {
        AppRun.idle();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        AppRun.idle();
    }

    @Test
    public void ownPostIsLikedCollectedReportedAndDeleted() {
        // The count is kept so the delete can be checked as exactly one row fewer.
        int mine = list(0).getAdapter().getItemCount();
        String likes = ((android.widget.TextView) row(0, 0, R.id.tv_c_like)).getText().toString();
        row(0, 0, R.id.group_like).performClick();
        // Only a change in the like count's text is required, since a like may add or remove one.
        AppRun.waitUntil(() -> !((android.widget.TextView) row(0, 0, R.id.tv_c_like)).getText().toString().equals(likes));

        row(0, 0, R.id.iv_c_more).performClick();
        more(R.id.tv_more_sc);
        AppRun.waitUntil(() -> "收藏成功".equals(AppRun.toast()));
        collections();
        // After collecting, the collections tab holds 3 posts.
        AppRun.waitUntil(() -> list(1).getAdapter().getItemCount() == 3);

        row(0, 0, R.id.iv_c_more).performClick();
        more(R.id.tv_more_jb);
        // The report dialog is the newest dialog; the first reason is chosen before confirming.
        Dialog report = ShadowDialog.getLatestDialog();
        ((RecyclerView) report.findViewById(R.id.rv_post_report)).findViewHolderForAdapterPosition(0).itemView.performClick();
        report.findViewById(R.id.tv_report_ok).performClick();
        AppRun.waitUntil(() -> "感谢反馈,共同维护社区秩序!".equals(AppRun.toast()));

        row(0, 0, R.id.iv_c_more).performClick();
        more(R.id.tv_more_del);
        // The delete confirmation is a dialog fragment in the child fragment manager of the
        // my-posts page, not the activity's manager.
        DialogFragment confirm = (DialogFragment) activity.getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        confirm.requireView().findViewById(R.id.tv_right).performClick();
        // The list reloads without the deleted post, one row shorter than at the start.
        AppRun.waitUntil(() -> list(0).getAdapter().getItemCount() == mine - 1);
        assertEquals("删除成功", AppRun.toast());
    }

    @Test
    public void othersPostsAreNotDeleted() {
        // in my collections, another's post (the first collected, at the end) has no delete in its menu
        collections();
        AppRun.waitUntil(() -> list(1).getAdapter().getItemCount() > 1);
        // The last row is scrolled into view so its view holder exists.
        list(1).scrollToPosition(list(1).getAdapter().getItemCount() - 1);
        AppRun.idle();
        row(1, list(1).getAdapter().getItemCount() - 1, R.id.iv_c_more).performClick();
        AppRun.idle();
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.tv_more_del).isShown());
        // nor does the server delete them
        BaseModel<?>[] refused = new BaseModel<?>[1];
        // The delete is sent straight through RequestModel; onSuccess does nothing, so a success
        // would leave the wait below unfinished.
        new RequestModel().postOperate(1, PublishSubject.<Lifecycle.Event>create(), new SuccessCallbacks<SuccessEntity>() {
            @Override
            public void onSuccess(SuccessEntity data) {
            }

            @Override
            public void onException(BaseModel<?> model) {
                refused[0] = model;
            }
        }, 3, 1, 0, 1);
        AppRun.waitUntil(() -> refused[0] != null);
        // The server's message must mention 自己; it is also the failure message, so a different
        // reply shows up in the report.
        assertTrue(refused[0].getMsg(), refused[0].getMsg().contains("自己"));
    }
}
