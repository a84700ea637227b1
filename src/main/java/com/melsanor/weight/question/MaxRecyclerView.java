/*
 * Limits a RecyclerView's height by measuring it under an AT_MOST spec of a maximum that is read
 * once at construction.
 */
package com.melsanor.weight.question;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.kan_dian.R;

/** A RecyclerView no taller than its mrv_max_height attribute (half the screen when not set). */
public class MaxRecyclerView extends RecyclerView {
    private final int maxHeight;

    public MaxRecyclerView(Context context) {
        this(context, null);
    }

    public MaxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxRecyclerView);
        // Without the attribute the limit is half the display height, for example 960 px on a
        // screen 1920 px tall.
        maxHeight = a.getDimensionPixelSize(R.styleable.MaxRecyclerView_mrv_max_height,
                context.getResources().getDisplayMetrics().heightPixels / 2);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's height spec is replaced rather than combined, so the list is as tall as its
        // content but never more than maxHeight.
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
    }
}
