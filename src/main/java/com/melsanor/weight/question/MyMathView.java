/*
 * Loads HTML strings into a WebView with a transparent background, and setMaxHeight can limit the
 * view's measured height.
 */
package com.melsanor.weight.question;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

/** Shows a question's HTML text (formulas as the markup gives them). */
public class MyMathView extends WebView {
    private int maxHeight;

    public MyMathView(Context context) {
        this(context, null);
    }

    public MyMathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /** Caps the height (px); 0 for none. */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // A new limit only applies once the view is measured again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // With a limit set, the parent's height spec is replaced by an AT_MOST spec of the
            // limit; otherwise the parent's spec is used unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setText(String html) {
        // A null string is shown as an empty page.
        loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
    }
}
