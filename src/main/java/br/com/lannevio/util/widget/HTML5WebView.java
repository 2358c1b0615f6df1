/*
 * Each of the three constructors runs configura right after super, so the same settings apply
 * whether the view is created in code or inflated from a layout. Along with scripting and storage,
 * it turns on wide-viewport layout, lets media start without a tap, and installs default chrome
 * and view clients.
 */
package br.com.lannevio.util.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView com os recursos de HTML5 ligados (JavaScript, DOM storage, mídia) que abre os links
 * dentro dela mesma.
 */
public class HTML5WebView extends WebView {

    public HTML5WebView(Context context) {
        super(context);
        configura();
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configura();
    }

    public HTML5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configura();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configura() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Combined with setUseWideViewPort, this opens pages zoomed out to their full width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new WebViewClient());
    }
}
