/*
 * Builds a black layer with a single centered retry button, whose clicks are forwarded to the
 * Listener given at construction.
 */
package com.melsanor.melsanor_live_sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.melsanor.melsanor_live_sdk.R;

/**
 * 盖在课件上的一层：直播间登录超时时显示重试按钮（btn_ws_tiemout_retry），点击交给 Listener。
 */
public class PptTopLayer extends FrameLayout {
    public interface Listener {
        void onClick(View v);
    }

    public PptTopLayer(Context context, final Listener listener) {
        super(context);
        setBackgroundColor(Color.BLACK);
        Button retry = new Button(context);
        // The fixed id lets findViewById locate this button as R.id.btn_ws_tiemout_retry.
        retry.setId(R.id.btn_ws_tiemout_retry);
        retry.setText(R.string.live_sdk_retry);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is used without a null check, so it must be non-null or the first click
                // throws NullPointerException.
                listener.onClick(v);
            }
        });
        // WRAP_CONTENT with Gravity.CENTER keeps the button at its own size in the middle of the
        // layer.
        addView(retry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
