/*
 * Opens a full-screen WebView with JavaScript on and loads LuckMgr's stored resourceUrl, adding
 * query parameters taken from the starting intent; the view is destroyed and dropped in onDestroy.
 */
package os.sdk.lucksdk.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import os.sdk.luckscratchsdk.utils.LogUtil;
import os.sdk.lucksdk.manager.LuckMgr;

/**
 * Shows LuckMgr's resourceUrl. Type 1 (luck draw): "<url>?type=1&level=5" (level an int);
 * type 2 (cash-out): "<url>?type=2&level=12.5&missions=<encoded>" (level a float).
 */
public class WebViewActivity extends Activity {

    private static final String TAG = "WebViewActivity";
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);

        // A missing type defaults to 1, so any value other than 2 takes the integer-level branch.
        int type = getIntent().getIntExtra("Intent_Web_type", 1);
        String url = LuckMgr.mInstance.resourceUrl;
        StringBuilder sb = new StringBuilder(url);
        // Picks the separator from whether the address already has a query: "page" becomes
        // "page?type=1", while "page?x=1" becomes "page?x=1&type=1".
        sb.append(url.contains("?") ? "&" : "?").append("type=").append(type);
        if (type == 2) {
            sb.append("&level=").append(getIntent().getFloatExtra("Intent_Web_level", 0f));
            // Uri.encode percent-escapes the missions text so characters such as & or = inside it
            // cannot split it into extra parameters.
            sb.append("&missions=").append(Uri.encode(getIntent().getStringExtra("Intent_Web_CashOut_missions")));
        } else {
            sb.append("&level=").append(getIntent().getIntExtra("Intent_Web_level", 0));
        }
        LogUtil.d(TAG, "loadUrl: " + sb);
        webView.loadUrl(sb.toString());
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed and the field cleared before super.onDestroy, so later code
            // sees null rather than a destroyed view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
