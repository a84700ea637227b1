/*
 * Opens MainActivity through Screens and switches to the study tab by its label. It then checks
 * which child fragment StudyFragment shows: the camp class for the default student, the series
 * class once another class is picked in the home tab's sku dialog, and the camps on offer for a
 * second account with no class. Screens.closeAll runs after each test.
 */
package com.melsanor.kan_dian.ui.study;

import android.view.View;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.Screens;
import com.melsanor.kan_dian.dialog.HomeSkuDialog;
import com.melsanor.kan_dian.ui.HomeFragment;
import com.melsanor.kan_dian.ui.home.fragment.NoClassStudyFragment;
import com.melsanor.kan_dian.ui.home.fragment.XiLieKeClassFragment;
import com.melsanor.kan_dian.ui.home.fragment.XunLianYingClassFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** H4: the study tab shows the class picked on the home tab, and the camps on offer to a student with none. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class H4StudyTest {
    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void H4_studyTabFollowsTheHomeClass() {
        AppRun.consent();
        AppRun.student();
        MainActivity main = Screens.open(MainActivity.class);
        View home = Screens.fragment(main, HomeFragment.class).requireView();
        Screens.shows(home, "考研英语训练营 第4期");
        Screens.click(main.getWindow().getDecorView(), "学习");
        // StudyFragment picks its child fragment from the class chosen on the home tab.
        StudyFragment study = Screens.fragment(main, StudyFragment.class);
        Screens.shows(Screens.fragment(study, XunLianYingClassFragment.class).requireView(), "考研英语训练营 第4期");

        // Tapping the sku name on the home tab opens HomeSkuDialog, where a class is picked by its
        // label.
        home.findViewById(R.id.tv_sku_name).performClick();
        AppRun.idle();
        Screens.click(Screens.fragment(main, HomeSkuDialog.class).requireView(), "2024 考研数学系列课");
        // The same StudyFragment switches to the series class without the study tab being
        // reopened.
        Screens.shows(Screens.fragment(study, XiLieKeClassFragment.class).requireView(), "第一章 极限与微分");
    }

    @Test
    public void noClassStudentStudiesTheCampsOnOffer() {
        AppRun.consent();
        // This account has no class, so StudyFragment shows NoClassStudyFragment.
        AppRun.login("13900000002", "study2024");
        MainActivity main = Screens.open(MainActivity.class);
        Screens.click(main.getWindow().getDecorView(), "学习");
        View study = Screens.fragment(main, NoClassStudyFragment.class).requireView();
        Screens.shows(study, "学习");
        Screens.shows(study, "考研数学训练营 第5期");
    }
}
