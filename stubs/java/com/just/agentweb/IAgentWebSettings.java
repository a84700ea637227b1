/** Stand-in for AgentWeb's IAgentWebSettings (not served here): applies settings to a WebView and gives them back. */
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface IAgentWebSettings<T extends WebSettings> {
    IAgentWebSettings toSetting(WebView webView);

    T getWebSettings();
}
