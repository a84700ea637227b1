/** Stand-in for BRVAH's SimpleLoadMoreView (not served here): a spinner and a line of text, built in code. */
package com.chad.library.adapter.base.loadmore;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SimpleLoadMoreView extends LoadMoreView {
    @Override
    public View createView(ViewGroup parent) {
        // The row is built in code, where BRVAH's SimpleLoadMoreView inflates a layout resource
        // and finds its loading, fail and end views by id.
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
        ProgressBar progress = new ProgressBar(context);
        int size = (int) (20 * density);
        row.addView(progress, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setTextColor(Color.GRAY);
        text.setTextSize(14);
        text.setPadding((int) (8 * density), 0, 0, 0);
        row.addView(text);
        return row;
    }

    @Override
    public void convert(View view, int status) {
        LinearLayout row = (LinearLayout) view;
        row.getChildAt(0).setVisibility(status == STATUS_LOADING ? View.VISIBLE : View.GONE);
        TextView text = (TextView) row.getChildAt(1);
        text.setText(status == STATUS_LOADING ? "正在加载中..." : status == STATUS_FAIL ? "加载失败" : status == STATUS_END ? "没有更多数据了" : "");
    }
}
