/*
 * Hosts a web page in an AgentWeb instance placed inside the fl_web_content frame, under a
 * CommTitleView whose left button closes the screen. The title comes from the "title" extra in
 * initView, and the page from the "url" extra in initDataAfterView. Key presses and the pause,
 * resume and destroy callbacks are handed to agentWeb, so they rely on it having been built in
 * initDataAfterView.
 */
package com.melsanor.comm_core.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.just.agentweb.AgentWeb;
import com.melsanor.comm_core.base.DActivity;
import com.melsanor.comm_core.weight.commtitle.CommTitleView;
import com.melsanor.comm_core.weight.commtitle.OnTitleLeftListener;
import com.melsanor.kandian_lib.R;

/** Shows the page of the "url" extra under a title bar with the "title" extra. */
public class WebViewActivity extends DActivity {
    protected AgentWeb agentWeb;
    private CommTitleView commTitle;
    private FrameLayout webContent;

    @Override
    public int getCreateViewLayoutId() {
        return R.layout.comm_web_view;
    }

    @Override
    public void findView(View inflateView, Bundle savedInstanceState) {
        commTitle = findViewById(R.id.commtitle);
        webContent = findViewById(R.id.fl_web_content);
    }

    @Override
    public void initView(View inflateView, Bundle savedInstanceState) {
        commTitle.setTitle(getIntent().getStringExtra("title"));
    }

    @Override
    public void initListener() {
        commTitle.setOnTitleBarListener(new OnTitleLeftListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initDataAfterView() {
        // The web view fills the frame in both directions and shows AgentWeb's default loading
        // indicator.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first; only a key it does not consume reaches the activity's
        // normal handling.
        return agentWeb.handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity itself.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }
}
