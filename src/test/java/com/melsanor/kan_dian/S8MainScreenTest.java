/*
 * Exercises MainActivity for a logged-in student. The @Before prepares the AppServer. open()
 * resets IMHost, stores consent and the student login, then builds MainActivity with the wanted
 * tab index in the intent extra. The tests click through the five tabs and wait for each tab's
 * first text. They also check the update and notification dialogs, post EventBus events for the
 * live entry and the unread dot, and catch System.exit on a second back press with a temporary
 * SecurityManager.
 */
package com.melsanor.kan_dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melsanor.comm_core.helper.EventBusHelper;
import com.melsanor.comm_core.weight.navigation.CommNavigationBarView;
import com.melsanor.kan_dian.evevt.LiveEvent;
import com.melsanor.kan_dian.evevt.MainNoReadEvent;
import com.melsanor.kan_dian.ui.live.VideoPlayActivity;
import com.tencent.imsdk.v2.IMHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

/** S8: the main screen of a logged-in student: five tabs, update and notification dialogs, live entry, back. */
@RunWith(RobolectricTestRunner.class)
public class S8MainScreenTest {
    /**
     * Set by open(); every test calls open() before touching it.
     */
    private FragmentActivity main;

    @Before
    public void server() {
        AppRun.server();
    }

    private void open(int tab) {
        // Called before every launch, so each main screen starts from a reset IMHost.
        IMHost.reset();
        AppRun.consent();
        AppRun.student();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.DefaultTabIndex, tab);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private CommNavigationBarView bar() {
        return main.findViewById(R.id.main_cnb);
    }

    private DialogFragment dialog(Class<?> type) {
        // The lookup waits until a fragment of the type is attached, then returns the first match,
        // so a dialog added after setup is still found.
        AppRun.waitUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return (DialogFragment) main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    @Test
    public void eachTabShowsItsFirstScreen() {
        open(0);
        ViewPager pages = bar().getmViewPager();
        String[] shown = {"考研英语训练营 第4期", "DAY4", "二重积分交换次序", "班级群", "示例学员"};
        for (int i = 0; i < shown.length; i++) {
            ((ViewGroup) bar().getChildAt(1)).getChildAt(i).performClick();
            View tab = ((FragmentPagerAdapter) pages.getAdapter()).getItem(i).requireView();
            // Copied into a local because the lambda can capture only effectively final values,
            // and i changes each pass.
            String text = shown[i];
            // The tab's text is waited for rather than asserted at once, because the content may
            // appear only after later work runs.
            AppRun.waitUntil(() -> texts(tab).contains(text));
            assertEquals(i, pages.getCurrentItem());
        }
    }

    @Test
    public void newerVersionOffersTheUpdate() {
        // Lowering the installed versionName to 0.9.0 makes 1.0.0 the newer version, which the
        // dialog text below names.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9.0";
        open(0);
        DialogFragment update = dialog(com.melsanor.kan_dian.dialog.AppUpdataDialog.class);
        String text = texts(update.requireDialog().getWindow().getDecorView());
        assertTrue(text, text.contains("发现新版本 1.0.0") && text.contains("以后再说"));
        update.requireDialog().findViewById(R.id.tv_right).performClick();
        // The right button starts an ACTION_VIEW intent whose data is the APK download URL.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("/app/kandian-1.0.0.apk"));
    }

    @Test
    public void notificationsOffAskToTurnThemOn() {
        // Notifications are switched off for the app before launch, so the main screen asks to
        // turn them on; its right button opens the app's notification settings.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        open(0);
        DialogFragment ask = dialog(com.melsanor.kan_dian.push.NotificationDialog.class);
        assertTrue(texts(ask.requireDialog().getWindow().getDecorView()).contains("开启通知"));
        ask.requireDialog().findViewById(R.id.tv_right).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void liveEventShowsTheLiveEntryOnTheHomeTab() {
        open(0);
        // The click below must pass 7 on as the course id that VideoPlayActivity reads back.
        EventBusHelper.post(new LiveEvent(1, 7, true));
        assertEquals(View.VISIBLE, main.findViewById(R.id.group_live).getVisibility());
        main.findViewById(R.id.iv_live).performClick();
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("7", VideoPlayActivity.Companion.getCOURSEID());

        // After switching to tab 2, the same event leaves the entry hidden, so it shows only on
        // the home tab.
        bar().selectTab(2);
        EventBusHelper.post(new LiveEvent(1, 7, true));
        assertEquals(View.GONE, main.findViewById(R.id.group_live).getVisibility());
    }

    @Test
    public void defaultTabExtraAndUnreadDot() {
        open(4);
        assertEquals(4, bar().getmViewPager().getCurrentItem());
        // The dot is found by its "hint" tag inside the fourth tab button (index 3).
        View dot = ((ViewGroup) bar().getChildAt(1)).getChildAt(3).findViewWithTag("hint");
        EventBusHelper.post(new MainNoReadEvent(true));
        assertEquals(View.VISIBLE, dot.getVisibility());
        EventBusHelper.post(new MainNoReadEvent(false));
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        open(0);
        // The first press only shows the toast and keeps the screen open.
        main.onBackPressed();
        assertEquals("再按一次退出看点云课堂", AppRun.toast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission check but turns System.exit into a
        // SecurityException, so the exit can be seen without stopping the test JVM; finally puts
        // the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            fail("the app did not exit");
        } catch (SecurityException exit) {
            // Reaching the catch proves exit was called; the screen must also be finishing by
            // then.
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static String texts(View root) {
        StringBuilder out = new StringBuilder();
        AppRun.texts(root, out);
        return out.toString();
    }
}
