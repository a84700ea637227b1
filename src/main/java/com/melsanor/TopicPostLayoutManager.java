package com.melsanor;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid for a post's pictures: one picture takes the whole row, two or four go two to a row, other
 * counts three to a row.
 */
public class TopicPostLayoutManager extends GridLayoutManager {

    public TopicPostLayoutManager(Context context) {
        super(context, 6);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int count = getItemCount();
                return count == 1 ? 6 : count == 2 || count == 4 ? 3 : 2;
            }
        });
    }
}
