/*
 * Hosts ClassOverFragment as a student, checks the account text it shows, taps 复制 and reads the
 * system clipboard to prove that the same text was copied.
 */
package com.melsanor.kan_dian.ui.home.fragment;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H9: after class, the consultant's WeChat account is shown and copied. */
@RunWith(RobolectricTestRunner.class)
public class H9ConsultantTest {
    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void H9_consultantAccountIsCopied() {
        AppRun.consent();
        AppRun.student();
        View view = Screens.host(new ClassOverFragment()).requireView();
        Screens.shows(view, "kandian_yingyu");
        Screens.click(view, "复制");
        Screens.toast("复制成功");
        // Robolectric keeps what the app put on the clipboard, so the application's
        // ClipboardManager returns it here.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kandian_yingyu", clipboard.getText().toString());
    }
}
