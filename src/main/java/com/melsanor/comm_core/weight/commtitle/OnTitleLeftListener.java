package com.melsanor.comm_core.weight.commtitle;

import android.view.View;

/** An OnTitleListener for the left button only. */
public abstract class OnTitleLeftListener implements OnTitleListener {
    @Override
    public abstract void onLeftClick(View v);

    @Override
    public void onTitleClick(View v) {
    }

    @Override
    public void onRightClick(View v) {
    }
}
