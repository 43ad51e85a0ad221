/*
 * Activity that reads a url from its starting intent and loads it into the layout's
 * DiscoveryWebView; start builds that intent.
 */
package com.tencent.mobileqq.sb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mobileqq.sb.recommendpage.widget.DiscoveryWebView;

/**
 * In-app browser: opens one url in a DiscoveryWebView, whose pages may call the app's nativeClient.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Key of the url extra, written by start and read in onCreate.
     */
    public static final String EXTRA_URL = "url";

    private DiscoveryWebView webView;

    /** Works from any context: outside an Activity the page opens in a new task. */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Starting an Activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.web_view);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
