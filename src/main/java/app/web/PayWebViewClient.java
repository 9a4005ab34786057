/*
 * WebViewClient that keeps the Context given at construction and overrides no callbacks.
 */
package app.web;

import android.content.Context;
import android.webkit.WebViewClient;

/**
 * 支付页面的 WebViewClient：页面都在 WebView 内打开
 */
public class PayWebViewClient extends WebViewClient {
    public Context context;

    public PayWebViewClient(Context context) {
        this.context = context;
    }
}
