/*
 * Adds scaling to the colour fade of its parent title. onEnter grows the title linearly from
 * minScale to 1 as enterPercent goes from 0 to 1, and onLeave shrinks it back along the same line.
 */
package com.melsanor.weight;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/** A pager title that also grows from minScale to full size as its page comes in. */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    private float minScale = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Example with minScale 0.75: enterPercent 0.5 gives 0.75 + 0.25 * 0.5 = 0.875.
        setScale(minScale + (1.0f - minScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Example: leavePercent 0.5 gives 1 - 0.25 * 0.5 = 0.875, the same size as an entering
        // title at the same point.
        setScale(1.0f + (minScale - 1.0f) * leavePercent);
    }

    private void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}
