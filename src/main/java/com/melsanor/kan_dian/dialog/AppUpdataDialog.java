/*
 * Builds the update prompt from an AppUpdata. getInstance copies the forced flag, version, summary
 * and url into the fragment arguments, and onActivityCreated reads them back to fill the
 * two-button title layout and wire its buttons. The arguments are the only state the two methods
 * share, so nothing else has to be set before the dialog is shown.
 */
package com.melsanor.kan_dian.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melsanor.comm_core.helper.BaseDialogHelper;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.entity.AppUpdata;

/**
 * New-version notice on the two-button title layout: "立即更新" opens the download url. A forced
 * update (isCompel 1) has no "以后再说" button and stays open.
 */
public class AppUpdataDialog extends BaseDialogHelper {
    public static AppUpdataDialog getInstance(AppUpdata data) {
        AppUpdataDialog dialog = new AppUpdataDialog();
        // Only the value 1 counts as forced; 0 or any other number gives a dialog the user can
        // close.
        boolean compel = data.getInfo().isCompel() == 1;
        dialog.setGravity(Gravity.CENTER);
        Bundle args = new Bundle();
        args.putBoolean("compel", compel);
        // String.valueOf turns whatever type the version has into text, e.g. 3 becomes "3" and the
        // title reads "发现新版本 3".
        args.putString("version", String.valueOf(data.getInfo().getVersion()));
        args.putString("summary", data.getInfo().getSummary());
        args.putString("url", data.getInfo().getUrl());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        Bundle args = getArguments();
        boolean compel = args.getBoolean("compel");
        setCanceledBack(!compel);
        setCanceledOnTouchOutside(false);
        ((TextView) view.findViewById(com.melsanor.kandian_lib.R.id.tv_title)).setText("发现新版本 " + args.getString("version"));
        ((TextView) view.findViewById(R.id.tv_content)).setText(args.getString("summary"));
        TextView tvLeft = view.findViewById(R.id.tv_left);
        TextView tvRight = view.findViewById(R.id.tv_right);
        tvLeft.setText("以后再说");
        tvLeft.setVisibility(compel ? View.GONE : View.VISIBLE);
        tvLeft.setOnClickListener(v -> dismiss());
        tvRight.setText("立即更新");
        tvRight.setOnClickListener(v -> {
            // In forced mode the dialog is not dismissed, so after coming back from the opened
            // page the user still faces only this button.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args.getString("url"))));
            if (!compel) {
                dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_two_button_title_layout;
    }
}
