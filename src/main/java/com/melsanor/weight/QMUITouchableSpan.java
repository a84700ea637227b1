/*
 * Paints a ClickableSpan from either a normal or a pressed pair of text and background colours,
 * and passes clicks to the subclass's onSpanClick. The pressed flag is set from outside and read
 * by updateDrawState, which runs only when the text is drawn, so the owning view has to redraw
 * before a change shows.
 */
package com.melsanor.weight;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/** A clickable span drawn in its own colours (0 keeps the text's colour or no background), no underline. */
public abstract class QMUITouchableSpan extends ClickableSpan {
    private final int normalTextColor;
    private final int pressedTextColor;
    private final int normalBgColor;
    private final int pressedBgColor;
    private boolean pressed;

    public QMUITouchableSpan(int normalTextColor, int pressedTextColor, int normalBgColor, int pressedBgColor) {
        this.normalTextColor = normalTextColor;
        this.pressedTextColor = pressedTextColor;
        this.normalBgColor = normalBgColor;
        this.pressedBgColor = pressedBgColor;
    }

    public abstract void onSpanClick(View widget);

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void onClick(@NonNull View widget) {
        onSpanClick(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        int textColor = pressed ? pressedTextColor : normalTextColor;
        // A text colour of 0 leaves the paint's current colour, for example the TextView's own.
        if (textColor != 0) {
            ds.setColor(textColor);
        }
        ds.bgColor = pressed ? pressedBgColor : normalBgColor;
        // ClickableSpan's default draw state underlines the span, and this turns that off.
        ds.setUnderlineText(false);
    }
}
