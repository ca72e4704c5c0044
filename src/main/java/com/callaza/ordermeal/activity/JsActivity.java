/*
 * Shows a web page named by the launching Intent: initComponent sets the title bar from the
 * "Title" extra, turns on JavaScript, attaches a plain WebViewClient and loads the "Url" extra.
 */
package com.callaza.ordermeal.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callaza.ordermeal.R;
import com.eltero.annotation.view.ViewInject;
import com.eltero.util.StringUtil;

/**
 * 网页（广告链接）
 */
public class JsActivity extends BaseActivity {

    @ViewInject(id = R.id.activity_js_webview)
    private WebView mWebView;

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_js;
    }

    @Override
    protected void initComponent() {
        setTitleBarTitle(StringUtil.getContent(getIntent().getStringExtra("Title")), true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("Url"));
    }
}
