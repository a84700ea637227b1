/*
 * Ignores touch scrolling until setScroll(true) is called. While the flag is off, both touch hooks
 * return false without reaching RecyclerView's own handling.
 */
package com.melsanor.weight.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView whose scrolling by touch is off until switched on. */
public class NoRecyclerView extends RecyclerView {
    private boolean scroll = false;

    public NoRecyclerView(Context context) {
        super(context);
    }

    public NoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The && short-circuits, so with scrolling off the super call never runs. The list neither
        // intercepts nor tracks drags, and its children still receive the touches.
        return scroll && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return scroll && super.onTouchEvent(e);
    }
}
