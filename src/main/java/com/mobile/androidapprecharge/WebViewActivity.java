/*
 * Loads the "url" extra in the layout's WebView. Setting a plain WebViewClient keeps links
 * followed on the page inside this WebView instead of handing them to a browser app.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

// Opens the gateway page given by the "url" extra.
public class WebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
