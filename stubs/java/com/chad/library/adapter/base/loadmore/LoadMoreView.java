/** Stand-in for BRVAH's LoadMoreView (not served here): the row at the end of a list that shows the load-more state. */
package com.chad.library.adapter.base.loadmore;

import android.view.View;
import android.view.ViewGroup;

public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1, STATUS_LOADING = 2, STATUS_FAIL = 3, STATUS_END = 4;
    private int mStatus = STATUS_DEFAULT;
    private boolean mEndGone;

    public int getLoadMoreStatus() {
        return mStatus;
    }

    public void setLoadMoreStatus(int status) {
        mStatus = status;
    }

    public boolean isLoadEndGone() {
        return mEndGone;
    }

    public void setLoadMoreEndGone(boolean endGone) {
        mEndGone = endGone;
    }

    /** Builds the row. */
    public abstract View createView(ViewGroup parent);

    /** Shows the current status on a row made by createView. */
    public abstract void convert(View view, int status);
}
