/**
 * Stand-in for the guide library's NGV (not served here): shows guide pages over an activity, one after another
 * (a tap moves on), and only as many times per label as setShowC allows (counted in SharedPreferences).
 */
package com.a.h.ngv;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.a.h.ngv.model.Page;

import java.util.ArrayList;
import java.util.List;

public class NGV {
    private final Activity mActivity;
    private final List<Page> mPages = new ArrayList<>();
    private String mLabel = "";
    private int mShowCount = 1;

    private NGV(Activity activity) {
        mActivity = activity;
    }

    public static NGV with(Activity activity) {
        return new NGV(activity);
    }

    /** The label the times shown are counted under. */
    public NGV setL(String label) {
        mLabel = label;
        return this;
    }

    /** How many times the guide is shown at most. */
    public NGV setShowC(int count) {
        mShowCount = count;
        return this;
    }

    public NGV addPage(Page page) {
        mPages.add(page);
        return this;
    }

    public void show() {
        SharedPreferences prefs = mActivity.getSharedPreferences("ngv_guide", Activity.MODE_PRIVATE);
        int shown = prefs.getInt(mLabel, 0);
        if (shown >= mShowCount || mPages.isEmpty()) return;
        prefs.edit().putInt(mLabel, shown + 1).apply();
        final ViewGroup content = mActivity.findViewById(android.R.id.content);
        final FrameLayout layer = new FrameLayout(mActivity);
        layer.setClickable(true);
        content.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showPage(content, layer, 0);
    }

    private void showPage(final ViewGroup content, final FrameLayout layer, final int index) {
        if (index >= mPages.size()) {
            content.removeView(layer);
            return;
        }
        layer.removeAllViews();
        LayoutInflater.from(mActivity).inflate(mPages.get(index).getLayoutRes(), layer, true);
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(content, layer, index + 1);
            }
        });
    }
}
