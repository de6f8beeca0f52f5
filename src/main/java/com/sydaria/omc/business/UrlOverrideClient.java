/*
 * Makes every link load inside the same WebView; returning true tells the WebView the navigation
 * is handled here.
 */
package com.sydaria.omc.business;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens links in the same WebView instead of an outside browser.
 */
public class UrlOverrideClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
