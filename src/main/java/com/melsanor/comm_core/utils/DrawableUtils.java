/*
 * Builds GradientDrawable backgrounds with a corner radius in dp, an optional fill and an optional
 * 1 dp stroke, each colour given as a resource id, and sets them on views. Some overloads also set
 * a text colour.
 */
package com.melsanor.comm_core.utils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;

/**
 * Rounded backgrounds built in code. Radii are in dp, colours are colour resources; the text colour
 * applies when the view is a TextView.
 */
public class DrawableUtils {

    public static void setRoundBg(View v, int radius, int fillColor) {
        v.setBackground(shape(radius, fillColor, 0));
    }

    public static void setRoundBg(View v, int radius, int fillColor, int textColor) {
        setRoundBg(v, radius, fillColor);
        setTextColor(v, textColor);
    }

    public static void setRoundLineBg(View v, int radius, int lineColor) {
        v.setBackground(shape(radius, 0, lineColor));
    }

    public static void setRoundLineBg(View v, int radius, int lineColor, int textColor) {
        setRoundLineBg(v, radius, lineColor);
        setTextColor(v, textColor);
    }

    public static void setTvRoundLineBg(TextView tv, int fillColor, int radius, int lineColor, int textColor) {
        tv.setBackground(shape(radius, fillColor, lineColor));
        tv.setTextColor(CommonUtils.getColor(textColor));
    }

    /**
     * A colour id of 0 means none, so setRoundBg draws no stroke and setRoundLineBg leaves the
     * shape unfilled. A radius of 8 becomes ConvertUtils.dp2px(8) px, which is 24 on a 3x-density
     * screen.
     */
    private static GradientDrawable shape(int radius, int fillColor, int lineColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ConvertUtils.dp2px(radius));
        if (fillColor != 0) {
            drawable.setColor(CommonUtils.getColor(fillColor));
        }
        if (lineColor != 0) {
            drawable.setStroke(ConvertUtils.dp2px(1), CommonUtils.getColor(lineColor));
        }
        return drawable;
    }

    /**
     * Views that are not TextViews are left alone, so textColor has no effect on them.
     */
    private static void setTextColor(View v, int textColor) {
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(CommonUtils.getColor(textColor));
        }
    }
}
