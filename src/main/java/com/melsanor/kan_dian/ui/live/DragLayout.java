/*
 * Lets a frame be dragged around inside its parent while taps still reach its children.
 * onInterceptTouchEvent watches each gesture and takes it over only once the finger has moved
 * farther than the system touch slop. From then on, onTouchEvent moves the view by the finger's
 * travel since the down event, clamped to the parent's bounds. down records the starting finger
 * and view positions that both handlers share.
 */
package com.melsanor.kan_dian.ui.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The floating video window: the user drags it anywhere inside its parent, setLayout puts it at
 * a spot (its left and top in the parent). Taps still reach the views inside.
 */
public class DragLayout extends FrameLayout {
    /**
     * Distance in pixels, scaled for the screen, that a finger must travel before a press counts
     * as a drag.
     */
    private final int touchSlop;
    /**
     * Raw screen coordinates of the down event, plus the view's x and y at that moment; each move
     * places the view at the start position plus the finger's travel.
     */
    private float downX, downY, startX, startY;
    private boolean dragging;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayout(float x, float y) {
        setX(x);
        setY(y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            // Raw coordinates are used because the view itself moves under the finger. For
            // example, with a slop of 8, a move of (6, 6) gives about 8.49, so from then on the
            // gesture goes to onTouchEvent.
            dragging = Math.hypot(ev.getRawX() - downX, ev.getRawY() - downY) > touchSlop;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            View parent = (View) getParent();
            // Clamped so the view stays whole inside the parent: in a 1080-wide parent, a 300-wide
            // view keeps x between 0 and 780.
            float x = startX + ev.getRawX() - downX;
            float y = startY + ev.getRawY() - downY;
            setX(Math.max(0, Math.min(x, parent.getWidth() - getWidth())));
            setY(Math.max(0, Math.min(y, parent.getHeight() - getHeight())));
        }
        // Returns true even for a down that arrives here directly, so the rest of that gesture
        // also comes here.
        return true;
    }

    private void down(MotionEvent ev) {
        downX = ev.getRawX();
        downY = ev.getRawY();
        startX = getX();
        startY = getY();
        dragging = false;
    }
}
