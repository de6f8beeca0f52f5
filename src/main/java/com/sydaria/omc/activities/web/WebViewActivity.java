/*
 * Shows a web page in a WebView, titled from the Intent. onCreate reads the url, title and the
 * optional params, id and userId extras, configures the view and loads the address. Both the
 * toolbar back button and the system back key reload the page before leaving.
 */
package com.sydaria.omc.activities.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.utils.tools.LogUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.business.UrlOverrideClient;
import com.sydaria.omc.business.WebViewSettings;

/**
 * 自定义网页
 */
@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {

    @InjectView(R.id.webview)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //参数  没有就直接转  有就拼接
        String param = getIntent().getStringExtra("params");
        String userId = getIntent().getStringExtra("userId");
        String id = getIntent().getStringExtra("id");
        //原生网址
        String url = getIntent().getStringExtra("url");
        //标题
        String title = getIntent().getStringExtra("title");
        WebViewSettings.configure(webView);
        toolbar.setTitleContent(title);
        LogUtils.d(url + "?" + param + "=" + id);
        // The extras are joined by plain concatenation, without URL encoding. For example, url X
        // with params courseId, id 5 and userId 9 gives X?courseId=5&userId=9. With no userId the
        // &userId part is dropped, an empty params loads url unchanged, and a null id becomes the
        // text null.
        if (!TextUtils.isEmpty(param)) {
            if (TextUtils.isEmpty(userId)) {
                webView.loadUrl(url + "?" + param + "=" + id);
            } else {
                webView.loadUrl(url + "?" + param + "=" + id + "&userId=" + userId);
            }
        } else {
            webView.loadUrl(url);
        }
        webView.setWebViewClient(new UrlOverrideClient());
    }

    @Override
    protected void onLeftButtonClick() {
        webView.reload();
        super.onLeftButtonClick();
    }

    @Override
    public void onBackPressed() {
        webView.reload();
        super.onBackPressed();
    }
}
