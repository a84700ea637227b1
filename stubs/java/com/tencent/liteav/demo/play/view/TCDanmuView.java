package com.tencent.liteav.demo.play.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stand-in for the SuperPlayer demo's danmaku view: shows each line over the video for 5 s. */
public class TCDanmuView extends LinearLayout {
    private static final int MAX_LINES = 5;

    public TCDanmuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void addDanmu(String text) {
        TextView line = new TextView(getContext());
        line.setText(text);
        line.setTextColor(Color.WHITE);
        line.setShadowLayer(2, 1, 1, Color.BLACK);
        addView(line);
        if (getChildCount() > MAX_LINES) removeViewAt(0);
        postDelayed(() -> removeView(line), 5000);
    }
}
