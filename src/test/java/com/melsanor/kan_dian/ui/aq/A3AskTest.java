/*
 * Checks the ask-question screen in both of its modes, opened with the isCreate extra: a new
 * question needs subject, teacher, title and description, while a follow-up needs only a
 * description. Each test logs in, types into the form and submits. It then reads the result back
 * from the server, through the my-questions list request or by fetching the page over HTTP. The
 * tests share no state; the login in login() must run before any screen is built.
 */
package com.melsanor.kan_dian.ui.aq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.SuccessCallbacks;
import com.melsanor.comm_core.helper.DevelopHelper;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.api.RequestModel;
import com.melsanor.kan_dian.entity.AnswerQuestionListEntity;
import com.melsanor.kan_dian.entity.ListEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.subjects.PublishSubject;

/** A3: asking needs subject, teacher, title and description; a follow-up only the description; images are uploaded first, each once even on a retry. */
@RunWith(RobolectricTestRunner.class)
public class A3AskTest {
    @Before
    public void login() {
        // Consent and a student login come first, since every screen and request below relies on
        // them.
        AppRun.consent();
        AppRun.student();
    }

    /**
     * For a follow-up (create false) the question id "2" goes in as data; the second test later
     * fetches doubt.html?id=2, which is the same question.
     */
    private static AskQuestionsActivity open(boolean create) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskQuestionsActivity.class)
                .putExtra("isCreate", create).putExtra("data", create ? null : "2");
        // setup() drives the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(AskQuestionsActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void questionWithImagesIsAskedOnceRefused() throws Exception {
        AskQuestionsActivity ask = open(true);
        ask.findViewById(R.id.mTvSelectedSubject).performClick();
        // The subject picker is a dialog fragment shown asynchronously, so the test waits for the
        // fragment manager to hold it.
        AppRun.waitUntil(() -> !ask.getSupportFragmentManager().getFragments().isEmpty());
        // Idling lets the picker's RecyclerView lay out, so that the view holder at adapter
        // position 0 exists before it is clicked.
        AppRun.idle();
        DialogFragment subjects = (DialogFragment) ask.getSupportFragmentManager().getFragments().get(0);
        ((RecyclerView) subjects.requireView().findViewById(R.id.rv_q_change)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // A teacher name of only spaces is set on purpose: the later assertions show it enables
        // the button but is refused on submit.
        type(ask, R.id.mEtTeacherName, "   ");
        type(ask, R.id.mEtQuestion, "极限的定义怎么理解？");
        // With subject, teacher and title filled but no description, submit stays disabled.
        assertFalse(ask.findViewById(R.id.mTvSubmitQuestion).isEnabled());
        type(ask, R.id.mEtQuestionDescriptor, "ε-δ 语言看不懂");
        assertTrue(ask.findViewById(R.id.mTvSubmitQuestion).isEnabled());

        // Two pictures are attached, so the published page must hold exactly two uploaded images.
        AppRun.pickPictures(ask, R.id.mRvUploadImage, "q0.png", "q1.png");

        // a teacher name of spaces is refused; once mended, the retry sends each picture once
        ask.findViewById(R.id.mTvSubmitQuestion).performClick();
        // The first submit shows a progress dialog; once it has closed, the activity still being
        // open shows the spaces-only teacher name was refused.
        AppRun.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ask.isFinishing());
        type(ask, R.id.mEtTeacherName, "王老师");
        ask.findViewById(R.id.mTvSubmitQuestion).performClick();
        // finish() after a successful publish is the signal that the second submit went through.
        AppRun.waitUntil(ask::isFinishing);
        assertEquals("发布成功", AppRun.toast());
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        // Index 0 of the first page of my questions is taken as the question just asked.
        ListEntity newest = mine().get(0);
        assertEquals("极限的定义怎么理解？", newest.getTitle());
        // With limit -1, split keeps trailing empty pieces, so pieces minus one is the number of
        // occurrences; two img tags under the upload base give 3 pieces, so 2, which shows the
        // retry did not upload the pictures again.
        assertEquals(2, fetch(newest.getLinkUrl()).split("<img src=\"" + DevelopHelper.getApiBaseUrl() + "upload/", -1).length - 1);
    }

    @Test
    public void followUpNeedsOnlyTheDescription() throws Exception {
        AskQuestionsActivity ask = open(false);
        // In follow-up mode the subject chooser is hidden and submit stays off until a description
        // is typed.
        assertFalse(ask.findViewById(R.id.mTvSelectedSubject).isShown());
        assertFalse(ask.findViewById(R.id.mTvSubmitQuestion).isEnabled());
        type(ask, R.id.mEtQuestionDescriptor, "那 ∞/∞ 型呢？");
        assertTrue(ask.findViewById(R.id.mTvSubmitQuestion).isEnabled());
        ask.findViewById(R.id.mTvSubmitQuestion).performClick();
        AppRun.waitUntil(ask::isFinishing);
        // The follow-up text appears on the question's page with the 追问： prefix.
        assertTrue(fetch(DevelopHelper.getH5BaseUrl() + "doubt.html?id=2").contains("追问：那 ∞/∞ 型呢？"));
    }

    private static java.util.List<ListEntity> mine() {
        // A one-element array lets the anonymous callback hand its result back to this method.
        AnswerQuestionListEntity[] got = new AnswerQuestionListEntity[1];
        // The PublishSubject stands as the lifecycle event source and emits nothing, so the
        // request is never cut short by a lifecycle event; page 1 is asked for with 10 rows.
        new RequestModel().requestAnswerQuestionMyList(1, 10, PublishSubject.<Lifecycle.Event>create(), new SuccessCallbacks<AnswerQuestionListEntity>() {
            @Override
            public void onSuccess(AnswerQuestionListEntity data) {
                got[0] = data;
            }
        });
        // The request is asynchronous; the loop waits until onSuccess has stored the data.
        AppRun.waitUntil(() -> got[0] != null);
        return got[0].getList();
    }

    private static String fetch(String url) throws Exception {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; try-with-resources closes the stream, and an empty body makes next() throw
        // NoSuchElementException.
        try (java.util.Scanner s = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
