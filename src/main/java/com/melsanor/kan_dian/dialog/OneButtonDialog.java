/*
 * Shows one content text and one button whose optional callback runs before the dialog dismisses
 * itself. getInstance stores both texts in static fields and onActivityCreated reads them once the
 * view exists, so every instance shows the texts of the most recent getInstance call. The callback
 * must be set with setOnCenterClick before the button is tapped.
 */
package com.melsanor.kan_dian.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melsanor.comm_core.helper.BaseDialogHelper;
import com.melsanor.kan_dian.R;

/**
 * Notice with a single button (e.g. kicked offline): neither the back key nor an outside tap closes
 * it, so the button's callback always runs before it closes.
 */
public class OneButtonDialog extends BaseDialogHelper {
    private static String strCenter = "";
    private static String centerContent = "";

    public static OneButtonDialog getInstance(String _strCenter, String _centerContent) {
        OneButtonDialog dialog = new OneButtonDialog();
        dialog.setCanceledBack(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setGravity(Gravity.CENTER);
        strCenter = _strCenter;
        centerContent = _centerContent;
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        ((TextView) view.findViewById(R.id.tv_content)).setText(centerContent);
        TextView tvCenter = view.findViewById(R.id.tv_center);
        tvCenter.setText(strCenter);
        tvCenter.setOnClickListener(v -> {
            // With no callback set, a tap only dismisses the dialog.
            if (mOnCenterClick != null) {
                mOnCenterClick.onCenter();
            }
            dismiss();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_one_button_layout;
    }

    onCenterClick mOnCenterClick;

    /**
     * Returns this so it chains onto the factory, as in getInstance(button,
     * content).setOnCenterClick(cb).
     */
    public OneButtonDialog setOnCenterClick(onCenterClick onCenterClick) {
        mOnCenterClick = onCenterClick;
        return this;
    }

    public interface onCenterClick {
        void onCenter();
    }
}
