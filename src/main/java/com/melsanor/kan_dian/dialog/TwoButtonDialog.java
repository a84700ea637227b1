package com.melsanor.kan_dian.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * TwoBtTitleDialog without a title: left and right buttons over the content. The back key closes it
 * without running a callback.
 */
public class TwoButtonDialog extends TwoBtTitleDialog {

    public static TwoButtonDialog getInstance(String _strLeft, String _strRight, String _centerContent) {
        // the texts are TwoBtTitleDialog's static fields, set by its getInstance
        TwoBtTitleDialog.getInstance("", _strLeft, _strRight, _centerContent);
        TwoButtonDialog dialog = new TwoButtonDialog();
        dialog.setCanceledBack(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setGravity(Gravity.CENTER);
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(com.melsanor.kandian_lib.R.id.tv_title).setVisibility(View.GONE);
    }

    public interface onRightClick extends TwoBtTitleDialog.onRightClick {
    }

    public interface onLeftClick extends TwoBtTitleDialog.onLeftClick {
    }
}
