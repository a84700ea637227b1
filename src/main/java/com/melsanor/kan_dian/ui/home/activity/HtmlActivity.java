/*
 * Renders an HTML string passed in the "url" extra in a plain WebView, with the page title taken
 * from the "title" extra. initView sets up the web view first: wide viewport, overview mode and a
 * single-column layout, so content is fitted to the screen width. Only then does initDataAfterView
 * load the markup, so these settings already apply to the first render. The title bar's left
 * button closes the page.
 */
package com.melsanor.kan_dian.ui.home.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.just.agentweb.AgentWebConfig;
import com.melsanor.comm_core.base.DActivity;
import com.melsanor.comm_core.weight.commtitle.CommTitleView;
import com.melsanor.comm_core.weight.commtitle.OnTitleLeftListener;
import com.melsanor.kandian_lib.R;

public class HtmlActivity extends DActivity{


    public CommTitleView mCommtitle;
    /**
     * Plain WebView found in findView; all settings and loading go through it.
     */
    private WebView webview;
    public final static String TITLE = "title";
    public final static String URL = "url";
    /**
     * Filled from the "url" extra in initDataAfterView.
     */
    protected String mUrl;


    @Override
    public void initDataBeforeView() {
        // Clears AgentWeb's disk cache before the layout is built.
        AgentWebConfig.clearDiskCache(this);

    }

    @Override
    public void findView(View rootView, Bundle savedInstanceState) {
        mCommtitle = findViewById(R.id.commtitle);
        webview = findViewById(com.melsanor.kan_dian.R.id.webview);

    }

    @Override
    public void initView(View root, Bundle savedInstanceState) {
        // Runs before initDataAfterView, so the layout settings are already in place when the
        // markup is loaded.
        WebSettings mWebSettings = webview.getSettings();

//调整图片至适合webview的大小
        mWebSettings.setUseWideViewPort(true);

//缩放至屏幕的大小
        mWebSettings.setLoadWithOverviewMode(true);

//单列排列
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

    }

    @Override
    public void initDataAfterView() {
        // mUrl holds markup, not an address. loadDataWithBaseURL takes it as plain text, so a
        // literal '#' or '%' needs no escaping.
        mUrl = getIntent().getStringExtra(URL);
        mCommtitle.setTitle(getIntent().getStringExtra(TITLE));

        // "url" 参数中传入的是 HTML 内容
        webview.loadDataWithBaseURL(null, mUrl, "text/html", "UTF-8", null);
        // Logs the whole markup string; a missing extra logs "null".
        Log.e("H5",mUrl+"");
    }

    @Override
    public void initListener() {
        // The title bar's left button only finishes the activity.
        mCommtitle.setOnTitleBarListener(new OnTitleLeftListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

    }

    @Override
    public int getCreateViewLayoutId() {
        return com.melsanor.kan_dian.R.layout.activity_html;
    }

    @Override
    public void onClick(View v) {

    }
}
