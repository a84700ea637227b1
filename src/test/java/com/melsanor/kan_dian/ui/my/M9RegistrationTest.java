/*
 * Opens InvoiceInfoActivity for the logged-in student and checks the registration fields it lists.
 */
package com.melsanor.kan_dian.ui.my;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M9: the registration info the student applied with. */
@RunWith(RobolectricTestRunner.class)
public class M9RegistrationTest {
    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void M9_registrationInfoIsListed() {
        AppRun.consent();
        AppRun.student();
        // Each label and its value form one segment of the expected text, in on-screen order, each
        // ending with |.
        Screens.shows(Screens.open(InvoiceInfoActivity.class).getWindow().getDecorView(), "报考项目：成人高考|报考专业：工商管理|报考层次：专升本|报考省份：北京|报考院校：示例大学|");
    }
}
