/*
 * Finds the comment 太厉害了，向你学习！ on the last page of post 1's comments and opens all its replies. It
 * pages them past the first 10, adds a reply and likes the comment. It relies on
 * C4PostAndCommentsTest for opening the post, reading its comments and sending text. Each step
 * waits for the adapter or the like text to change before moving on.
 */
package com.melsanor.kan_dian.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.entity.PostComment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** C5: every reply to a comment, paged to the end; a new reply and a like on the comment. */
@RunWith(RobolectricTestRunner.class)
public class C5RepliesTest {
    @Test
    @SuppressWarnings("unchecked")
    public void repliesPageReplyAndLike() {
        AppRun.consent();
        AppRun.student();
        PostContentActivity post = C4PostAndCommentsTest.open(1);
        // the comments' last page holds the first comment, with more than one reply: 查看全部n条回复 >
        ((SmartRefreshLayout) post.findViewById(R.id.srl_post_content)).autoLoadMore();
        // The 没有更多数据了 toast means every page of comments is loaded.
        AppRun.waitUntil(() -> "没有更多数据了".equals(AppRun.toast()));
        // row is an adapter position, one ahead of the data index read with row - 1.
        int row = 1;
        while (!"太厉害了，向你学习！".equals(C4PostAndCommentsTest.comments(post).getData().get(row - 1).content)) row++;
        RecyclerView comments = post.findViewById(R.id.rv_post_content);
        // Scrolling makes the row's view holder exist before it is clicked.
        comments.scrollToPosition(row);
        AppRun.idle();
        // The reply count link starts PostCommentActivity, which is built from the intent the
        // shadow recorded.
        comments.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_comment_count).performClick();
        PostCommentActivity all = Robolectric.buildActivity(PostCommentActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        BaseQuickAdapter<PostComment.ListBean, ?> replies = (BaseQuickAdapter<PostComment.ListBean, ?>) ((RecyclerView) all.findViewById(R.id.rv_post_content)).getAdapter();
        // The first page of replies holds 10.
        AppRun.waitUntil(() -> replies.getData().size() == 10);
        assertTrue(AppRun.texts(all), AppRun.texts(all).contains("评论|") && AppRun.texts(all).contains("太厉害了，向你学习！"));
        SmartRefreshLayout refresh = all.findViewById(R.id.srl_post_content);
        refresh.autoLoadMore();
        // Loading more must add at least one reply beyond the first page.
        AppRun.waitUntil(() -> replies.getData().size() > 10);
        int total = replies.getData().size();

        all.findViewById(R.id.et_post_input).performClick();
        C4PostAndCommentsTest.send("我也来");
        // A sent reply adds exactly one row, at index 0, with the interval 刚刚.
        AppRun.waitUntil(() -> replies.getData().size() == total + 1);
        assertEquals("刚刚", replies.getData().get(0).getInterval());
        assertEquals("我也来", replies.getData().get(0).getContent());

        TextView likes = all.findViewById(R.id.tv_post_like);
        String before = likes.getText().toString();
        // The like on this screen is for the comment; only a change in its text is required.
        all.findViewById(R.id.layer_like).performClick();
        AppRun.waitUntil(() -> !likes.getText().toString().equals(before));
    }
}
