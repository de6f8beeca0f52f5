/*
 * Applies one shared set of WebView settings: JavaScript and DOM storage on, pages scaled to the
 * screen width, UTF-8 as the fallback text encoding and the default cache policy.
 */
package com.sydaria.omc.business;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings the app's web pages (exams, news, notices) need.
 */
public class WebViewSettings {

    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
