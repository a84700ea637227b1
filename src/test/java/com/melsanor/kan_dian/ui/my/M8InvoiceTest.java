/*
 * Fills the invoice form through type, which sets an EditText and idles so the screen's checks
 * run, then reads whether submit is clickable. The company test checks the tax-number filtering,
 * submits, confirms the request on the server and follows it into the history. The personal test
 * shows an email alone enables submit. Another account's history shows the empty state.
 */
package com.melsanor.kan_dian.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M8: a company invoice needs its title, an 18-character tax number and an email; requests are listed in the history. */
@RunWith(RobolectricTestRunner.class)
public class M8InvoiceTest {
    private View root;

    @Before
    public void open() {
        AppRun.consent();
        AppRun.student();
        root = Screens.open(InvoiceCreateActivity.class).getWindow().getDecorView();
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    private void type(int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        AppRun.idle();
    }

    @Test
    public void M8_companyInvoiceIsRequestedAndListed() {
        type(R.id.et_bk_name, "示例科技有限公司");
        type(R.id.et_bk_no, "91110000ab12345678x9");
        type(R.id.et_bk_email, "finance@example.com");
        // The tax field drops the lower-case letters: 91110000ab12345678x9 becomes
        // 91110000123456789, 17 characters.
        assertEquals("91110000123456789", ((EditText) root.findViewById(R.id.et_bk_no)).getText().toString());
        // 17 characters are one short of the 18 needed, so submit stays unclickable.
        assertFalse(root.findViewById(R.id.tv_bk_save).isClickable());
        // 18 characters with upper-case letters are kept as typed and make submit clickable.
        type(R.id.et_bk_no, "91110000MA12345678");
        assertTrue(root.findViewById(R.id.tv_bk_save).isClickable());
        Screens.click(root, "提交");
        Screens.toast("发票信息保存成功！");
        // The server's invoice list now holds the submitted tax number.
        assertTrue(Screens.server("invoice/invoice/list").contains("\"taxNo\":\"91110000MA12345678\""));

        Screens.click(root, "开票历史");
        View history = Screens.openStarted(InvoiceHistoryActivity.class).getWindow().getDecorView();
        // The new request is listed as 申请中.
        Screens.shows(history, "申请中|");
        Screens.click(history, "已开票");
        // Tapping an issued invoice shows the still-uploading toast.
        Screens.toast("发票正在上传中");
    }

    @Test
    public void noInvoices_showNoData() {
        // Logs in the second account over setup's student; it has no invoices.
        AppRun.login("13900000002", "study2024");
        Screens.shows(Screens.open(InvoiceHistoryActivity.class).getWindow().getDecorView(), "暂无数据");
    }

    @Test
    public void personalInvoiceNeedsOnlyAnEmail() {
        Screens.click(root, "个人");
        // Switching to 个人 leaves submit disabled until an email is typed.
        assertFalse(root.findViewById(R.id.tv_bk_save).isClickable());
        type(R.id.et_bk_email, "me@example.com");
        assertTrue(root.findViewById(R.id.tv_bk_save).isClickable());
    }
}
