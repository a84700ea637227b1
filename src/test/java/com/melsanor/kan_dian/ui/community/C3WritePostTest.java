/*
 * Drives the post editor: choosing a topic, typing text, attaching pictures and publishing through
 * the title's right button. Each test waits in open() until the default topic 学习打卡 has loaded. The
 * posts() helper reads the published post back from the server. One test shows that a text with
 * pictures is trimmed and uploaded, one that pictures alone are enough, and one that an empty post
 * is not sent and that leaving asks first.
 */
package com.melsanor.kan_dian.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.SuccessCallbacks;
import com.melsanor.comm_core.helper.DevelopHelper;
import com.melsanor.comm_core.weight.commtitle.CommTitleView;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.api.RequestModel;
import com.melsanor.kan_dian.entity.PostEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.subjects.PublishSubject;

/** C3: a post is written under a chosen topic with a picture, uploaded, published; pictures alone are enough; nothing is sent while it is empty. */
@RunWith(RobolectricTestRunner.class)
public class C3WritePostTest {
    /**
     * Built fresh in open() for each test.
     */
    private CreatePostActivity write;

    @Before
    public void open() {
        AppRun.consent();
        AppRun.student();
        write = Robolectric.buildActivity(CreatePostActivity.class).setup().get();
        // The default topic name is set asynchronously, so tests must not choose a topic before it
        // shows.
        AppRun.waitUntil(() -> "学习打卡".equals(((TextView) write.findViewById(R.id.tv_c_post_name)).getText().toString()));
    }

    /**
     * Publishing is the title bar's right view, not a button in the layout.
     */
    private void publish() {
        write.<CommTitleView>findViewById(R.id.commtitle).getRightView().performClick();
    }

    @Test
    public void postWithPictureIsPublished() throws Exception {
        // The bottom group opens the topic chooser dialog fragment; the idle lets its list lay
        // out.
        write.findViewById(R.id.gp_post_bottom).performClick();
        AppRun.idle();
        DialogFragment topics = (DialogFragment) write.getSupportFragmentManager().getFragments().get(0);
        ((RecyclerView) topics.requireView().findViewById(R.id.mrv_post)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("经验分享", ((TextView) write.findViewById(R.id.tv_c_post_name)).getText().toString());
        ((EditText) write.findViewById(R.id.et_c_content)).setText("  我的笔记整理法  ");

        AppRun.pickPictures(write, R.id.rv_c_pic, "note.png");

        publish();
        AppRun.waitUntil(write::isFinishing);
        assertEquals("发布成功", AppRun.toast());
        // The newest post of the list read for album 12 is taken as the one just published.
        PostEntity.PostList newest = posts(12).getList().get(0);
        assertEquals("我的笔记整理法", newest.getContent());
        assertEquals(1, newest.getLinks().size());
        // Its one link points into the server's upload folder, so the picture was uploaded before
        // publishing.
        assertTrue(newest.getLinks().get(0).getLink_url().startsWith(DevelopHelper.getApiBaseUrl() + "upload/"));
    }

    @Test
    public void picturesAloneArePublishedAfterTextWasDeleted() throws Exception {
        AppRun.pickPictures(write, R.id.rv_c_pic, "a.png", "b.png");
        ((EditText) write.findViewById(R.id.et_c_content)).setText("a");
        ((EditText) write.findViewById(R.id.et_c_content)).setText("");
        publish();
        AppRun.waitUntil(write::isFinishing);
        assertEquals(2, posts(11).getList().get(0).getLinks().size());
    }

    @Test
    public void emptyPostIsNotSentAndLeavingAsks() {
        ((EditText) write.findViewById(R.id.et_c_content)).setText("   ");
        publish();
        AppRun.idle();
        assertFalse(write.isFinishing());
        // Back on a post that is not sent asks first, in a dialog fragment whose text is 是否取消发帖.
        write.onBackPressed();
        AppRun.idle();
        DialogFragment ask = (DialogFragment) write.getSupportFragmentManager().getFragments().get(0);
        assertEquals("是否取消发帖", ((TextView) ask.requireView().findViewById(R.id.tv_content)).getText().toString());
    }

    /**
     * Package-private and static so other tests can read a post list; it waits on the asynchronous
     * callback and never returns before the data is there.
     */
    static PostEntity posts(int album) {
        PostEntity[] got = new PostEntity[1];
        new RequestModel().getPosts(false, 0, album, PublishSubject.<Lifecycle.Event>create(), new SuccessCallbacks<PostEntity>() {
            @Override
            public void onSuccess(PostEntity data) {
                got[0] = data;
            }
        });
        AppRun.waitUntil(() -> got[0] != null);
        return got[0];
    }
}
