package com.melsanor.weight.question;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

/** Shows a question's HTML text (formulas as the markup gives them). */
public class MyMathView extends WebView {

    public MyMathView(Context context) {
        this(context, null);
    }

    public MyMathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setText(String html) {
        loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
    }
}
