/** Stand-in for TUIKit's CaptureLayout: the camera's bottom bar (cancel, shutter, private iv_custom_right). */
package com.tencent.qcloud.tim.uikit.component.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureLayout extends LinearLayout {
    private final TextView iv_custom_left;
    /**
     * A plain Button that only takes a click, where TUIKit's CaptureLayout has a capture button
     * that also records video on a long press.
     */
    private final Button btn_capture;
    private final ImageView iv_custom_right;

    public CaptureLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int size = Math.round(64 * getResources().getDisplayMetrics().density);
        iv_custom_left = new TextView(context);
        iv_custom_left.setText("取消");
        iv_custom_left.setTextColor(Color.WHITE);
        iv_custom_left.setGravity(Gravity.CENTER);
        btn_capture = new Button(context);
        btn_capture.setText("拍照");
        iv_custom_right = new ImageView(context);
        addView(iv_custom_left, new LayoutParams(size, size));
        addView(btn_capture, new LayoutParams(size * 2, size));
        addView(iv_custom_right, new LayoutParams(size, size));
    }

    void setLeftClickListener(OnClickListener listener) {
        iv_custom_left.setOnClickListener(listener);
    }

    void setCaptureListener(OnClickListener listener) {
        btn_capture.setOnClickListener(listener);
    }
}
