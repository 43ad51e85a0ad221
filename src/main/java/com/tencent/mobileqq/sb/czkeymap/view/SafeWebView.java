/*
 * A WebView that strips three built-in script interface names right after the platform
 * constructor, and turns off file access and password saving. Both constructors end in the
 * two-argument one, so every instance gets these settings.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A WebView without the system's own script bridges, so pages see only the interfaces the app
 * adds, and without file access.
 */
public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        this(context, null);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These run in the constructor, before any page can load, so no page ever sees these
        // names.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = getSettings();
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
    }
}
