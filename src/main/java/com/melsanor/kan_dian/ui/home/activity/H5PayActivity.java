/*
 * Loads a payment page in an AgentWeb inside rv_web_content, with the address and page title taken
 * from the "url" and "title" intent extras. Every request the page makes passes through
 * shouldInterceptRequest. When a request URL contains payStatus=PAYMENT_SUCCESS, the page opens
 * the order list, backs out of itself and closes GoodsDetailsActivity. Pause, resume, destroy and
 * key events are forwarded to AgentWeb. Those overrides use agentWeb, which exists only after
 * initDataAfterView has run. The disk cache is cleared on entry and on destroy, and the settings
 * turn off cache reads, so each visit loads fresh.
 */
package com.melsanor.kan_dian.ui.home.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.IAgentWebSettings;
import com.melsanor.comm_core.base.BaseViewImpl;
import com.melsanor.comm_core.base.DActivity;
import com.melsanor.comm_core.weight.commtitle.CommTitleView;
import com.melsanor.comm_core.weight.commtitle.OnTitleLeftListener;
import com.melsanor.kan_dian.ui.my.MyOrderListActivity;
import com.melsanor.kandian_lib.R;

public class H5PayActivity extends DActivity implements BaseViewImpl.OnClickListener{

    private RelativeLayout mRv_web_content;
    /**
     * Null until initDataAfterView builds it; every lifecycle and key override dereferences it.
     */
    public AgentWeb agentWeb;
    public CommTitleView mCommtitle;

    /**
     * Intent extra keys that callers must use for the title and address.
     */
    public final static String TITLE = "title";
    public final static String URL = "url";

    protected String mUrl;

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPause() {
        // The web view is paused before the activity's own pause handling.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();

    }


    @Override
    protected void onDestroy() {
        agentWeb.getWebLifeCycle().onDestroy();
        // Clearing again here leaves no cached payment pages behind after the screen closes.
        AgentWebConfig.clearDiskCache(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When AgentWeb consumes the key, the event stops here; otherwise the activity's default
        // handling runs.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initDataBeforeView() {
        AgentWebConfig.clearDiskCache(this);

    }

    @Override
    public void findView(View rootView, Bundle savedInstanceState) {
        mRv_web_content = (RelativeLayout) findViewById(R.id.rv_web_content);
        mCommtitle = (CommTitleView) findViewById(R.id.commtitle);

    }

    @Override
    public void initView(View root, Bundle savedInstanceState) {

    }

    @Override
    public void initDataAfterView() {
        mUrl = getIntent().getStringExtra(URL);
        mCommtitle.setTitle(getIntent().getStringExtra(TITLE));

        // Built here, after findView, because it needs mRv_web_content as its parent;
        // LayoutParams(-1, -1) means MATCH_PARENT for both width and height.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(mRv_web_content, new RelativeLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                        // Logs each intercepted request URL, including subresources, not only page
                        // loads.
                        Log.e("TAG1", url + "");

                        // 支付成功回调地址：跳转订单列表并关闭支付相关页面
                        if (url.contains("payStatus=PAYMENT_SUCCESS")) {
                            // WebView calls shouldInterceptRequest off the main thread, so the
                            // navigation is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The order list starts first, then this page backs out, then
                                    // the goods page is closed, so the user ends up on the order
                                    // list.
                                    ActivityUtils.startActivity(MyOrderListActivity.class);
                                    onBackPressed();
                                    ActivityUtils.finishActivity(GoodsDetailsActivity.class);
                                }
                            });
                        }
                        // The request is never replaced; the success check only observes the URL
                        // and the page keeps loading normally.
                        return super.shouldInterceptRequest(view, url);
                    }
                })
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setAgentWebWebSettings(new AbsAgentWebSettings() {
                    @Override
                    public IAgentWebSettings toSetting(WebView webView) {
                        IAgentWebSettings iAgentWebSettings = super.toSetting(webView);
                        // LOAD_NO_CACHE makes every load go to the network and ignore cached
                        // copies.
                        iAgentWebSettings.getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存内容


                        return iAgentWebSettings;
                    }

                    @Override
                    protected void bindAgentWebSupport(AgentWeb agentWeb) {

                    }
                })
                .createAgentWeb()
                .ready()
                .go(mUrl);

        // Logs the address that was loaded; a missing extra shows up as "null".
        Log.e("H5", mUrl + "");
    }

    @Override
    public void initListener() {
        mCommtitle.setOnTitleBarListener(new OnTitleLeftListener() {
            @Override
            public void onLeftClick(View v) {
                // The title bar's left button closes the page directly, without going through the
                // web history.
                finish();
            }
        });

    }

    @Override
    public int getCreateViewLayoutId() {
        return com.melsanor.kan_dian.R.layout.activity_h5_pay;
    }
}
