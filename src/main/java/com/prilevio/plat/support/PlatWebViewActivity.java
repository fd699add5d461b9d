/*
 * A static starter packs the title and URL into an Intent under EXTRA_TITLE and EXTRA_URL, and
 * onCreate reads both back from the same keys, so starter and reader must keep using these
 * constants.
 */
package com.prilevio.plat.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page (EXTRA_URL) full screen, titled EXTRA_TITLE; links in it open in the same
 * view.
 */
public class PlatWebViewActivity extends Activity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";

    public static void startPlatWebViewActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, PlatWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An Intent without the title extra gives null here.
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
