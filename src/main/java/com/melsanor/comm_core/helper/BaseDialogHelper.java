/*
 * Shows a DialogFragment whose content is the layout from getLayoutId(), with its window options
 * kept in fields. Each setter stores its value and calls applyWindow, which does nothing until
 * getDialog() returns a dialog. onStart calls applyWindow again, so values set before showing
 * apply when the dialog starts, and later calls apply at once.
 */
package com.melsanor.comm_core.helper;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ScreenUtils;

/**
 * Dialog base: shows the layout of getLayoutId(). The setters (back key, outside touch, gravity,
 * width as a share of the screen, dim behind) apply at once when the dialog exists, else when it starts.
 */
public abstract class BaseDialogHelper extends DialogFragment {
    private boolean canceledBack = true;
    private boolean canceledOnTouchOutside = true;
    /**
     * A gravity of -1, or a width of 0 or less, leaves the window's own value. Width is a share of
     * the screen width: 0.8 on a 1080 px screen gives 864 px.
     */
    private int gravity = -1;
    private float width = -1f;
    private boolean dimEnabled = true;

    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        applyWindow();
    }

    public void setCanceledBack(boolean canceledBack) {
        this.canceledBack = canceledBack;
        applyWindow();
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        applyWindow();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        applyWindow();
    }

    public void setWidth(float width) {
        this.width = width;
        applyWindow();
    }

    public void setDimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
        applyWindow();
    }

    private void applyWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The listener consumes the back key while canceledBack is false, so the dialog stays
        // open. Otherwise it returns false and normal back handling runs.
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && !canceledBack);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        if (dimEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Attributes are read, changed and set back, so setAttributes applies the new gravity and
        // width.
        WindowManager.LayoutParams lp = window.getAttributes();
        if (gravity != -1) {
            lp.gravity = gravity;
        }
        if (width > 0) {
            lp.width = (int) (ScreenUtils.getScreenWidth() * width);
        }
        window.setAttributes(lp);
    }
}
