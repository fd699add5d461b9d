/*
 * Full-screen page for showing an agreement: a 44 dp title bar with a background image, a centered
 * title and right-aligned close text, above a WebView that fills the remaining height. The owner
 * sets the title and URL and supplies the close action; the layout has no close behavior of its
 * own.
 */
package com.mellerel.framework.userAgreement.web;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerel.framework.constant.DrawableUtils;
import com.mellerel.bcore.platform.internal.common.tools.LayoutUtils;

/**
 * 协议网页布局: 标题栏(标题和关闭按钮)和网页<br>
 */
public class WebLayout extends LinearLayout {

    private final TextView mTitle;
    private final TextView mClose;
    private final WebView mWebView;

    public WebLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        RelativeLayout top = new RelativeLayout(context);
        // The background is null when there is no pa_top drawable, and the bar then shows the
        // white page behind it.
        top.setBackground(DrawableUtils.getMelleRelIcon(context, "pa_top"));
        mTitle = new TextView(context);
        mTitle.setTextSize(16);
        mTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        top.addView(mTitle, titleLp);
        mClose = new TextView(context);
        mClose.setText("关闭");
        mClose.setTextSize(16);
        mClose.setTextColor(Color.WHITE);
        mClose.setGravity(Gravity.CENTER);
        int pad = LayoutUtils.dip2px(context, 12);
        mClose.setPadding(pad, 0, pad, 0);
        // The close text spans the full bar height, and the 12 dp side padding widens it, so the
        // whole strip is tappable.
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        top.addView(mClose, closeLp);
        // The bar height of 44 dp is converted to pixels for this screen.
        addView(top, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutUtils.dip2px(context, 44)));
        mWebView = new WebView(context);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        mWebView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 gives the WebView all the space left below the bar.
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * 在本页加载链接
     */
    public void setUrl(String url) {
        // JavaScript stays at the WebView default of off, since this layout never changes the
        // settings.
        mWebView.loadUrl(url);
    }

    public void setonCloseClickListener(OnClickListener listener) {
        // Replaces any listener set earlier.
        mClose.setOnClickListener(listener);
    }
}
