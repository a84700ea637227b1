/** Stand-in for lepai's SpaceItemDecoration (not served here): a side inset (px) on each row and a gap (px) between rows. */
package com.shangde.lepai.uilib.viewgroup.layoutmanager;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSide, mGap;

    public SpaceItemDecoration(int side, int gap) {
        mSide = side;
        mGap = gap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = mSide;
        outRect.right = mSide;
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = mGap;
    }
}
