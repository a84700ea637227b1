/*
 * Pairs a DActivity with a presenter of type P, built by createPresenter with this activity as its
 * view.
 */
package com.melsanor.comm_core.base.mvp;

import android.os.Bundle;

import com.melsanor.comm_core.base.DActivity;
import com.melsanor.comm_core.base.ibase.IBaseView;

/** A DActivity that creates its presenter before the layout hooks run. */
public abstract class MvpActivity<P> extends DActivity implements IBaseView {
    private P presenter;

    protected abstract P createPresenter(IBaseView baseView);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the presenter exists when DActivity's init hooks call
        // getPresenter.
        presenter = createPresenter(this);
        super.onCreate(savedInstanceState);
    }

    public P getPresenter() {
        return presenter;
    }
}
