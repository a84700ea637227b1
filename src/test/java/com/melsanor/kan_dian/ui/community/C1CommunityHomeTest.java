/*
 * Opens the community home directly and checks its tab strip, which holds 最新 and then one tab per
 * topic. It then pages the newest list to its end and checks that the title's right button starts
 * the post editor. The first fragment in the manager is the newest page, and its list is reached
 * through the list() helper.
 */
package com.melsanor.kan_dian.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.comm_core.weight.commtitle.CommTitleView;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C1 (unreached, started directly): the community home has 最新 and one tab per topic; pages end with 没有更多数据了. */
@RunWith(RobolectricTestRunner.class)
public class C1CommunityHomeTest {
    @Test
    public void topicsAndNewestPosts() {
        AppRun.consent();
        AppRun.student();
        CommunityActivity home = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        // AppRun.texts joins the screen's texts with "|", so this waits until the four tab titles
        // appear in this order.
        AppRun.waitUntil(() -> AppRun.texts(home).contains("最新|学习打卡|经验分享|考试资讯|"));
        // The first page of 最新 holds 5 posts; the check needs the fragment and its adapter to
        // exist before counting.
        AppRun.waitUntil(() -> !home.getSupportFragmentManager().getFragments().isEmpty()
                && list(home.getSupportFragmentManager().getFragments().get(0)).getAdapter().getItemCount() == 5);
        Fragment newest = home.getSupportFragmentManager().getFragments().get(0);
        SmartRefreshLayout refresh = newest.requireView().findViewById(R.id.srl_community);
        // Loading more until the 没有更多数据了 toast means every page has been fetched, so the count
        // must have grown past the first page's 5.
        refresh.autoLoadMore();
        AppRun.waitUntil(() -> "没有更多数据了".equals(AppRun.toast()));
        assertTrue(list(newest).getAdapter().getItemCount() > 5);

        home.<CommTitleView>findViewById(R.id.commtitle).getRightView().performClick();
        // Robolectric records the started intent rather than opening it, so the next started
        // activity is read from the shadow.
        assertEquals(CreatePostActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns null until the fragment's view has been created.
     */
    private static RecyclerView list(Fragment page) {
        return page.getView() == null ? null : page.getView().findViewById(R.id.rv_community);
    }
}
