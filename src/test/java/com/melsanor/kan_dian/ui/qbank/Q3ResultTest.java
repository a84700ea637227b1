/*
 * Answers a two-question paper through Q2PracticeTest's helpers and hands it in from the answer
 * card. The intent this starts is then built by hand into QResultActivity, whose score texts and
 * counts are checked. Next, any earlier share image is deleted and the title's right view is
 * tapped to draw the report to that file. The test decodes the file, checks its size and that it
 * holds dark text on a light page, then shares from the dialog and waits for the success toast.
 * Native graphics mode makes those pixels real.
 */
package com.melsanor.kan_dian.ui.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.comm_core.weight.commtitle.CommTitleView;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** Q3: the answer card's 查看成绩 opens the score report (accuracy, right and wrong counts), shared as an image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a 16:9 phone: the 375 x 667 dp share image is more than its drawing cache holds
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Q3ResultTest {
    @Test
    public void reportCountsAndShares() {
        AppRun.consent();
        AppRun.student();
        // The two taps leave one answer right and one wrong, which is why the report reads 50%.
        TKQuestionActivity practice = Q2PracticeTest.open(3, 303, 1, -1);
        Q2PracticeTest.tap(practice, 0);
        AppRun.waitUntil(() -> AppRun.texts(practice).contains("2/2"));
        Q2PracticeTest.tap(practice, 1);
        practice.findViewById(R.id.iv_question_card).performClick();
        AppRun.idle();
        Dialog card = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.tv_q_card_right).performClick();
        // Robolectric records started activities without running them, so the report activity is
        // built from this intent below.
        Intent next = shadowOf(practice).getNextStartedActivity();
        assertEquals(QResultActivity.class.getName(), next.getComponent().getClassName());

        QResultActivity report = Robolectric.buildActivity(QResultActivity.class, next).setup().get();
        // The result list holds one row per question, two here. Waiting for both rows means the
        // report's data has arrived.
        AppRun.waitUntil(() -> ((RecyclerView) report.findViewById(R.id.rv_q_result)).getAdapter().getItemCount() == 2);
        assertTrue(AppRun.texts(report), AppRun.texts(report).contains("继续加油！|50%|建议回顾本章知识点后重新挑战。|正确率 |1|1|"));
        assertEquals("1", ((TextView) report.findViewById(R.id.tv_q_right_count)).getText().toString());
        assertEquals("1", ((TextView) report.findViewById(R.id.tv_q_error_count)).getText().toString());

        File shared = new File(QResultActivity.Companion.getShareImgPath());
        // Deleting first ensures the decode below reads only the file this tap writes.
        shared.delete();
        report.<CommTitleView>findViewById(R.id.common_title).getRightView().performClick();
        AppRun.idle();
        Bitmap image = BitmapFactory.decodeFile(shared.getPath());
        // 750 x 1334 px is the 375 x 667 dp view at xhdpi's scale of 2.
        assertEquals("750x1334", image.getWidth() + "x" + image.getHeight());
        // texts readable on a light page, not a black one
        int[] pixels = new int[750 * 1334];
        // All 750 * 1334 pixels are read into one array so that any dark one can be found.
        image.getPixels(pixels, 0, 750, 0, 0, 750, 1334);
        // Pixel (749, 1333) is the image's bottom-right corner.
        assertTrue(Color.luminance(image.getPixel(749, 1333)) > 0.9f);
        assertTrue(Arrays.stream(pixels).anyMatch(p -> Color.luminance(p) < 0.5f));
        // the image is drawn from this view
        assertEquals("1", ((TextView) report.getMShareView().findViewById(R.id.tv_qbank_share_answer_num)).getText().toString());
        assertEquals("1", ((TextView) report.getMShareView().findViewById(R.id.tv_qbank_share_wrong_num)).getText().toString());
        // The share dialog is a fragment, so it is found among the activity's fragments by type.
        Fragment share = report.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof QResultShareDialog).findFirst().get();
        share.requireView().findViewById(R.id.iv_qshare_wx).performClick();
        AppRun.waitUntil(() -> "分享成功".equals(AppRun.toast()));
    }
}
