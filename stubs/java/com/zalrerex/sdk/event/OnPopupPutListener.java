package com.zalrerex.sdk.event;

import com.zalrerex.sdk.module.PopupItem;

/** Stand-in for the vendor live SDK's popup listener. */
public interface OnPopupPutListener {
    void onPopupPut(PopupItem item);
}
