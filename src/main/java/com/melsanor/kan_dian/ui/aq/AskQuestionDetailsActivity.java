/*
 * Web page for a question's details. It exposes a JavaScript bridge named "android" so the page
 * can open the native ask-question screen, and it reloads itself when that screen returns
 * RESULT_OK.
 */
package com.melsanor.kan_dian.ui.aq;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.melsanor.comm_core.web.WebViewActivity;

/**
 * 问题详情
 */
public class AskQuestionDetailsActivity extends WebViewActivity {

    @Override
    public void initDataAfterView() {
        super.initDataAfterView();
        agentWeb.getJsInterfaceHolder().addJavaObject(
                "android", new AndroidJs(this));
    }

    public static class AndroidJs {
        /**
         * The activity that launches the ask-question screen, held for the bridge's lifetime.
         */
        private Activity context;

        public AndroidJs(Activity context) {
            this.context = context;
        }

        /**
         * H5调用原生的方法，跳转到提问题
         */
        @JavascriptInterface
        public void  H5ToNativeAskQuestion(String questionId) {
            Log.i("AndroidJs", "questionId = " + questionId);
            // Passes false and the question id. The trailing 1 matches the value onActivityResult
            // compares requestCode against.
            AskQuestionsActivityKt.enterAskQuestionsAct(context, false,questionId, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从提问页成功返回后刷新页面
        if (requestCode == 1
                && resultCode == RESULT_OK){
            agentWeb.getUrlLoader().reload();
        }
    }
}
