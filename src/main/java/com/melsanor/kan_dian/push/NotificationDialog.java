/*
 * showDialog checks NotificationManagerCompat first and returns without showing anything when
 * notifications are already enabled; otherwise it shows a new dialog under the tag
 * "NotificationDialog". onActivityCreated fills the two-button title layout, the same one the
 * update dialog uses, with fixed texts.
 */
package com.melsanor.kan_dian.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;

import com.melsanor.comm_core.helper.BaseDialogHelper;
import com.melsanor.kan_dian.R;

/**
 * Asks the user to switch notifications on when they are off for this app; "去开启" opens the
 * app's notification settings.
 */
public class NotificationDialog extends BaseDialogHelper {

    public static void showDialog(Activity activity, FragmentManager fm) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return;
        }
        NotificationDialog dialog = new NotificationDialog();
        // Only outside taps are turned off here; nothing is set for the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setGravity(Gravity.CENTER);
        dialog.show(fm, "NotificationDialog");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        ((TextView) view.findViewById(com.melsanor.kandian_lib.R.id.tv_title)).setText("开启通知");
        ((TextView) view.findViewById(R.id.tv_content)).setText("开启通知，及时收到上课提醒和老师消息");
        TextView tvLeft = view.findViewById(R.id.tv_left);
        TextView tvRight = view.findViewById(R.id.tv_right);
        tvLeft.setText("暂不开启");
        tvRight.setText("去开启");
        tvLeft.setOnClickListener(v -> dismiss());
        tvRight.setOnClickListener(v -> {
            Intent intent;
            // ACTION_APP_NOTIFICATION_SETTINGS exists from API 26 and finds the app through
            // EXTRA_APP_PACKAGE. Older systems get the app's details page from a package: uri
            // instead.
            if (Build.VERSION.SDK_INT >= 26) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", requireContext().getPackageName(), null));
            }
            startActivity(intent);
            // The dialog closes as soon as the settings page starts, whether or not the user then
            // enables notifications.
            dismiss();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_two_button_title_layout;
    }
}
