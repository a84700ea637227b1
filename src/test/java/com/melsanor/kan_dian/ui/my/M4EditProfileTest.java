/*
 * Runs under native graphics so a real PNG can be encoded. The avatar test grants storage read
 * access and picks the album item from the dialog. It then writes an 8x8 PNG to a temporary file
 * and hands its URI back as the result of the picker the screen started. It types a nickname and
 * saves twice, since the first save falls during the upload. The empty-nickname test checks only
 * the refusal toast.
 */
package com.melsanor.kan_dian.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.melsanor.helper.LoginUserInfoHelper;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** M4: a new avatar from the album is uploaded and saved with a new nickname; an empty nickname is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class M4EditProfileTest {
    private UpdataInfoActivity edit;
    private View root;

    @Before
    public void open() {
        AppRun.consent();
        AppRun.login("13300000006", "study2024");
        edit = Screens.open(UpdataInfoActivity.class);
        root = edit.getWindow().getDecorView();
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void M4_newAvatarAndNicknameAreSaved() throws Exception {
        // Granted before the tap, so choosing the album starts the picker whose request is read
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Screens.click(root, "头像");
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        File picture = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x8 ARGB bitmap compressed at quality 100 gives a small, valid PNG to upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's own intent is passed back as the request the result answers.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) root.findViewById(R.id.tv_updata_name_content)).setText("学员肆");
        // saving while the new avatar uploads waits for it
        Screens.click(root, "保存");
        // This first save comes while the upload is running, so it only shows the wait toast and
        // the screen stays open.
        Screens.toast("头像上传中,请稍候");
        assertFalse(edit.isFinishing());
        // The upload is done once the head URL holds the server's /upload/ path.
        AppRun.waitUntil(() -> edit.getUserheadUrl().contains("/upload/"));
        // The second save goes through and closes the screen.
        Screens.click(root, "保存");
        AppRun.waitUntil(edit::isFinishing);
        // The nickname is saved locally and on the server, and the server's avatar is the uploaded
        // URL.
        assertEquals("学员肆", LoginUserInfoHelper.INSTANCE.getUserInfo().getNickname());
        assertTrue(Screens.server("user/info").contains("\"name\":\"学员肆\""));
        assertTrue(Screens.server("user/info").contains("\"avatar\":\"" + edit.getUserheadUrl() + "\""));
    }

    @Test
    public void emptyNicknameIsRefused() {
        ((EditText) root.findViewById(R.id.tv_updata_name_content)).setText("");
        Screens.click(root, "保存");
        Screens.toast("昵称不允许为空");
    }
}
