package com.melsanor.comm_core.base;

import android.view.View;

public interface BaseViewImpl {
    /** A click listener that RxBindingUtils throttles. */
    interface OnClickListener {
        void onClick(View v);
    }
}
