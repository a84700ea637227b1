/*
 * Opens a post the way a list row does and exercises it: liking it, commenting on it and replying
 * to a comment. Each change is checked in the open screen and again in a freshly opened one.
 * open(), comments() and send() are package-private static, and C5RepliesTest reuses them. Comment
 * rows sit one adapter position after their data index, so adapter position 2 is data index 1.
 */
package com.melsanor.kan_dian.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.entity.PostContentEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** C4: a post with its comments: like it, comment on it, reply to a comment. */
@RunWith(RobolectricTestRunner.class)
public class C4PostAndCommentsTest {
    /** The post as PostContentActivity.start opens it (from a list's row). */
    static PostContentActivity open(int id) {
        // start() starts the activity from the application context; the shadow records the intent,
        // and the activity is built from that intent so it gets the same extras.
        PostContentActivity.Companion.start(id, false);
        PostContentActivity post = Robolectric.buildActivity(PostContentActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Waiting until comments are loaded, then idling, leaves rows laid out for clicks.
        AppRun.waitUntil(() -> comments(post).getData().size() > 0);
        AppRun.idle();
        return post;
    }

    /**
     * The adapter comes back untyped, hence the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    static BaseQuickAdapter<PostContentEntity.SlaveBean, ?> comments(PostContentActivity post) {
        return (BaseQuickAdapter<PostContentEntity.SlaveBean, ?>) ((RecyclerView) post.findViewById(R.id.rv_post_content)).getAdapter();
    }

    /** Types into the input sheet just opened and sends. */
    static void send(String text) {
        // The idle lets the input sheet just opened show before it is read as the latest dialog.
        AppRun.idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_content)).setText(text);
        input.findViewById(R.id.tv_input_post).performClick();
    }

    @Test
    public void likeCommentAndReply() {
        AppRun.consent();
        AppRun.student();
        PostContentActivity post = open(1);
        assertTrue(AppRun.texts(post).contains("今天完成了第一章的全部练习，正确率 85%！"));
        // The first page of post 1 holds 5 comments.
        assertEquals(5, comments(post).getData().size());

        TextView likes = post.findViewById(R.id.tv_post_like);
        String before = likes.getText().toString();
        post.findViewById(R.id.layer_like).performClick();
        AppRun.waitUntil(() -> !likes.getText().toString().equals(before));
        // A second, fresh screen shows the same like count, so the like reached the server and was
        // not only shown locally.
        PostContentActivity again = open(1);
        assertEquals(likes.getText().toString(), ((TextView) again.findViewById(R.id.tv_post_like)).getText().toString());

        post.findViewById(R.id.et_post_input).performClick();
        send("  我也完成了  ");
        // The new comment comes first in the list, with its spaces trimmed.
        AppRun.waitUntil(() -> "我也完成了".equals(comments(post).getData().get(0).content));
        assertTrue(AppRun.texts(post), AppRun.texts(post).contains("我也完成了"));

        RecyclerView rows = post.findViewById(R.id.rv_post_content);
        // The reply total of comment data index 1 is kept so a new reply can be seen as a change.
        String replies = comments(post).getData().get(1).getReplyTotal();
        // Adapter position 2 holds data index 1; tapping its time opens the reply input for that
        // comment.
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_comment_time).performClick();
        send("同意");
        AppRun.waitUntil(() -> !replies.equals(comments(post).getData().get(1).getReplyTotal()));
        // The newest reply is shown on the comment itself.
        assertEquals("同意", comments(post).getData().get(1).reply.content);
        // A reopened post shows the changed total as well, so the reply was stored.
        assertNotEquals(replies, comments(open(1)).getData().get(1).getReplyTotal());
    }
}
