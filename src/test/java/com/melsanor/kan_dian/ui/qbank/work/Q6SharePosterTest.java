/*
 * Produces a finished camp submission through RequestModel alone: it enters paper 8001 of course
 * 517, then submits three answers from inside the enter callback. QShareActivity is opened with
 * that submission id and the camp flag. The test waits until the poster is saved, then checks
 * score, rank and lesson texts and the saved PNG's dimensions. Finally it saves and shares through
 * the dialog and waits for the success toast.
 */
package com.melsanor.kan_dian.ui.qbank.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.lifecycle.Lifecycle;

import com.melsanor.SuccessCallbacks;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.api.RequestModel;
import com.melsanor.kan_dian.entity.QuestionsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.subjects.PublishSubject;

/** Q6 (native graphics: the poster is drawn to a PNG): the poster of a handed-in homework shows score, ranking and lessons, is saved, then shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a 16:9 phone: the 375 x 667 dp poster is more than its drawing cache holds
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Q6SharePosterTest {
    /**
     * Both requests share this lifecycle stream, which never emits during the test.
     */
    private final PublishSubject<Lifecycle.Event> life = PublishSubject.create();

    @Test
    public void posterIsSavedThenShared() {
        AppRun.consent();
        AppRun.student();
        QuestionsEntity[] done = new QuestionsEntity[1];
        RequestModel model = new RequestModel();
        model.getPaperEnter(true, 517, 8001, "", 1, life, new SuccessCallbacks<QuestionsEntity>() {
            @Override
            public void onSuccess(QuestionsEntity entered) {
                // Each entry pairs a question id with the chosen letters.
                String answers = "[{\"id\":\"9001\",\"answer\":\"A\"},{\"id\":\"9002\",\"answer\":\"AB\"},{\"id\":\"9003\",\"answer\":\"A\"}]";
                // The submit sits inside the enter callback because it needs the submission id
                // that the enter returns.
                model.getPaperSubmit("", true, entered.getSubmissionId(), answers, life, new SuccessCallbacks<QuestionsEntity>() {
                    @Override
                    public void onSuccess(QuestionsEntity data) {
                        done[0] = data;
                    }
                });
            }
        });
        AppRun.waitUntil(() -> done[0] != null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QShareActivity.class)
                .putExtra("submissionId", done[0].getSubmissionId()).putExtra("IS_XLY", true);
        QShareActivity poster = Robolectric.buildActivity(QShareActivity.class, intent).setup().get();
        // isSave turns true once the poster has been written to its image file.
        AppRun.waitUntil(() -> poster.isSave());
        // 2 + 3 points, ranked first of the two who handed it in, 2 lessons of the term begun
        assertTrue(AppRun.texts(poster), AppRun.texts(poster).contains("5分|"));
        assertTrue(AppRun.texts(poster), AppRun.texts(poster).contains("|1|2节|"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(QShareActivity.Companion.getShareImgPath(), size);
        assertEquals("750x1334", size.outWidth + "x" + size.outHeight);

        poster.findViewById(R.id.tv_share_save).performClick();
        AppRun.idle();
        // The save button opens a share dialog, and this taps that dialog's share button.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_weixin).performClick();
        AppRun.waitUntil(() -> "分享成功".equals(AppRun.toast()));
    }
}
