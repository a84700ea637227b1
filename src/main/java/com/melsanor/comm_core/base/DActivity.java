package com.melsanor.comm_core.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import com.melsanor.comm_core.helper.EventBusHelper;

/**
 * Base screen: onCreate runs initDataBeforeView, sets the layout of getCreateViewLayoutId (before
 * the activity lifecycle callbacks hear of it), then findView, initView, initListener and initDataAfterView. A
 * screen with @Subscribe methods is on EventBus while it lives.
 */
public abstract class DActivity extends AppCompatActivity implements View.OnClickListener, BaseViewImpl.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set inside super.onCreate once the fragment host is attached (a layout may
        // hold <fragment>s), before the app's onActivityCreated hook looks for its views.
        initDataBeforeView();
        addOnContextAvailableListener(context -> setContentView(getCreateViewLayoutId()));
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
        View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        findView(root, savedInstanceState);
        initView(root, savedInstanceState);
        initListener();
        initDataAfterView();
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    public void initDataBeforeView() {
    }

    public abstract int getCreateViewLayoutId();

    public abstract void findView(View inflateView, Bundle savedInstanceState);

    public abstract void initView(View inflateView, Bundle savedInstanceState);

    public abstract void initListener();

    public abstract void initDataAfterView();

    public <T extends View> T FBIA(@IdRes int id) {
        return findViewById(id);
    }
}
