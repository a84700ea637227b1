/*
 * Click callbacks for the left button, title and right text of CommTitleView.
 */
package com.melsanor.comm_core.weight.commtitle;

import android.view.View;

public interface OnTitleListener {
    void onLeftClick(View v);

    void onTitleClick(View v);

    void onRightClick(View v);
}
