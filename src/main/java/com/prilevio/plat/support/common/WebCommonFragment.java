package com.prilevio.plat.support.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * A web page inside a platform screen. Placed in a layout as a fragment element, it loads the URL
 * given as its android:tag; links in the page open in the same view.
 */
public class WebCommonFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, link taps would leave for another app.
        webView.setWebViewClient(new WebViewClient());
        // The fragment's tag doubles as the URL, so the layout's android:tag must hold the full
        // page address.
        webView.loadUrl(getTag());
        return webView;
    }
}
