/*
 * Opens RankingListActivity for S "4" as a student and checks the week ranking, then the total one
 * after tapping 总排名, each with the student's own line. close() ends what Screens opened.
 */
package com.melsanor.kan_dian.ui.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.Screens;
import com.melsanor.kan_dian.ui.home.fragment.XunLianYingClassFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** H7: the camp's ranking by study minutes, this week and in total, with the student's own line, paged. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class H7RankingTest {
    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void H7_weekAndTotalRankingWithOwnLine() {
        AppRun.consent();
        AppRun.student();
        XunLianYingClassFragment.Companion.setS("4");
        RankingListActivity ranking = Screens.open(RankingListActivity.class);
        View root = ranking.getWindow().getDecorView();
        Screens.shows(root, "林小满|310|");
        // The own line reads rank, name, minutes: 10th with 80 this week, and 11th with the same
        // 80 in total.
        assertTrue(Screens.texts(root).contains("10|示例学员|80|"));
        RecyclerView list = root.findViewById(R.id.rv_rank_list);
        // The class config gives a 3000dp-tall screen, so the list lays out rows far down, such as
        // 沈白, and their text can be found.
        AppRun.waitUntil(() -> Screens.texts(list).contains("沈白"));

        Screens.click(root, "总排名");
        Screens.shows(root, "周一鸣|610|");
        assertTrue(Screens.texts(root).contains("11|示例学员|80|"));
    }
}
