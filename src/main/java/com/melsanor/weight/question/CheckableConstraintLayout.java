/*
 * Keeps a checked flag that goes into the drawable state, so a background selector can switch on
 * state_checked. Three marks replace the background with a rounded, outlined GradientDrawable.
 * After a mark is set the selector is gone, so setChecked still changes the state but no longer
 * changes the background.
 */
package com.melsanor.weight.question;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.ConvertUtils;

/**
 * An answer option: checkable (state_checked for its background selector), and marked as the right
 * answer chosen, the right answer missed, or a wrong answer chosen.
 */
public class CheckableConstraintLayout extends ConstraintLayout implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;

    public CheckableConstraintLayout(Context context) {
        super(context);
    }

    public CheckableConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // The state is refreshed only on a real change, so repeated calls with the same value do
        // not rebuild the drawable state.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room to append state_checked to
        // the array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        return checked ? mergeDrawableStates(state, CHECKED_STATE) : state;
    }

    public void setRightState() {
        mark("#ECFFF5", "#1FCD70");
    }

    public void setRightNoSelectState() {
        mark("#FFFFFF", "#1FCD70");
    }

    public void setErrorState() {
        mark("#FFF2F2", "#FB6965");
    }

    /**
     * Each call builds a new drawable with 8 dp corners and a 1 dp outline, so the marks never
     * share one mutable drawable.
     */
    private void mark(String fill, String line) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ConvertUtils.dp2px(8));
        drawable.setColor(Color.parseColor(fill));
        drawable.setStroke(ConvertUtils.dp2px(1), Color.parseColor(line));
        setBackground(drawable);
    }
}
