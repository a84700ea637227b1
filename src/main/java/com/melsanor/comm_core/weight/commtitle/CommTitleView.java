/*
 * Inflates comm_title_view into this RelativeLayout and keeps its left icon, title and right text
 * views, filling them from the CommTitleView attributes at construction. Callers change the title
 * and icon through setters or reach the two text views directly. setOnTitleBarListener wires all
 * three clicks to one OnTitleListener.
 */
package com.melsanor.comm_core.weight.commtitle;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.melsanor.kandian_lib.R;

/**
 * Title bar: a back button on the left, the title in the middle, a text button on the right.
 * XML attributes comm_title, comm_right_text and comm_left_icon set them up.
 */
public class CommTitleView extends RelativeLayout {
    private final ImageView leftView;
    private final TextView titleView;
    private final TextView rightView;

    public CommTitleView(Context context) {
        this(context, null);
    }

    public CommTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as root attaches the layout's views to this view, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.comm_title_view, this);
        leftView = findViewById(R.id.iv_title_left);
        titleView = findViewById(R.id.tv_title);
        rightView = findViewById(R.id.tv_title_right);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommTitleView);
        titleView.setText(a.getString(R.styleable.CommTitleView_comm_title));
        rightView.setText(a.getString(R.styleable.CommTitleView_comm_right_text));
        // A value of 0 means the attribute is absent, and the layout's own image is kept.
        int icon = a.getResourceId(R.styleable.CommTitleView_comm_left_icon, 0);
        if (icon != 0) {
            leftView.setImageResource(icon);
        }
        // The TypedArray goes back to the pool once all attributes are read.
        a.recycle();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightView() {
        return rightView;
    }

    public void setLeftIcon(@DrawableRes int icon) {
        leftView.setImageResource(icon);
    }

    public void setOnTitleBarListener(OnTitleListener listener) {
        // Each call replaces all three click listeners; a null listener throws here because the
        // method references are bound at once.
        leftView.setOnClickListener(listener::onLeftClick);
        titleView.setOnClickListener(listener::onTitleClick);
        rightView.setOnClickListener(listener::onRightClick);
    }
}
