/*
 * Exercises the question dialog and the result dialog directly on a bare FragmentActivity, without
 * opening a player. The first test answers question 9002, waits for the dialog to close, then
 * answers the same question again and expects that second submit to be refused with the dialog
 * still up. The second test builds a result entity by hand and reads the card's texts through
 * L2MelsanorLiveTest.texts.
 */
package com.melsanor.kan_dian.ui.live;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.entity.AnswerQuestionResultEntity;
import com.melsanor.kan_dian.entity.SelfAnswer;
import com.melsanor.kan_dian.entity.Stat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** L11 (unreached): answering an in-class question, graded on the server, and the result card. */
@RunWith(RobolectricTestRunner.class)
public class L11AnswerQuestionTest {

    /**
     * Shows a fresh answer dialog for a four-option question of qtype 2, then idles so its views
     * exist before the caller looks them up.
     */
    static AnswerQustionDialog ask(FragmentActivity host, long questionId) {
        AnswerQustionDialog dialog = AnswerQustionDialog.Companion.newInstance("{\"optionCount\":4,\"qtype\":2}", questionId);
        dialog.show(host.getSupportFragmentManager(), null);
        AppRun.idle();
        return dialog;
    }

    @Test
    public void L11_answer_isSent_andTheCardCloses_once() {
        AppRun.consent();
        AppRun.student();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AnswerQustionDialog dialog = ask(host, 9002);
        ViewGroup options = dialog.getDialog().findViewById(R.id.mLayoutAnswerSelected);
        // Submit starts disabled, which proves nothing counts as chosen before the boxes are
        // ticked.
        assertFalse(dialog.getDialog().findViewById(R.id.mTvSubmit).isEnabled());
        ((CheckBox) options.getChildAt(0)).setChecked(true);
        ((CheckBox) options.getChildAt(2)).setChecked(true);
        dialog.getDialog().findViewById(R.id.mTvSubmit).performClick();
        // A DialogFragment's getDialog turns null once it is dismissed, which is how the test sees
        // the first answer as accepted.
        AppRun.waitUntil(() -> dialog.getDialog() == null);

        // The same question id 9002 again, so the server already holds an answer from this
        // student.
        AnswerQustionDialog again = ask(host, 9002);
        ((CheckBox) ((ViewGroup) again.getDialog().findViewById(R.id.mLayoutAnswerSelected)).getChildAt(1)).setChecked(true);
        again.getDialog().findViewById(R.id.mTvSubmit).performClick();
        // The refusal has no view of its own; the test finds it in the log written under the
        // SuccessCallbacks tag.
        AppRun.waitUntil(() -> ShadowLog.getLogsForTag("SuccessCallbacks").stream().anyMatch(log -> log.msg.contains("已经提交过答案")));
        // A refused answer leaves the dialog open, unlike the accepted one above.
        assertTrue(again.getDialog().isShowing());
    }

    @Test
    public void resultCard_showsTheVerdict_andTheAnswersShares() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The student's answer AB differs from the correct AC, so the card must show the
        // wrong-answer verdict. Each Stat pairs an option with its share, which the card shows
        // with a percent sign.
        AnswerQuestionResultEntity result = new AnswerQuestionResultEntity(new SelfAnswer("AB", 9002, "AC", "1001"),
                Arrays.asList(new Stat("A", "60"), new Stat("B", "25")), true);
        AnswerResultDialog.Companion.newInstance(result).show(host.getSupportFragmentManager(), null);
        AppRun.idle();
        String shown = L2MelsanorLiveTest.texts(host.getSupportFragmentManager().getFragments().get(0).getView());
        assertTrue(shown, shown.contains("回答错误|正确答案：AC|您的答案：AB|") && shown.contains("A|60%|") && shown.contains("B|25%|"));
    }
}
