/*
 * A WebView that sends a fixed set of CZ headers on loadUrl(String) and exposes a host object to
 * page JavaScript as nativeClient. Through it the page can open store or browser pages, check
 * installed apps and store availability, show a toast, close the hosting Activity and read device
 * info. The headers and the host object are built once, in the constructor.
 */
package com.tencent.mobileqq.sb.recommendpage.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import com.melsavio.device.DeviceInfoProvider;
import com.melsavio.supreme.helper.Keep;
import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.sb.czkeymap.view.SafeWebView;
import com.tencent.mobileqq.shell.utils.MarketLauncher;
import com.tencent.mobileqq.shell.utils.PackageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DiscoveryWebView extends SafeWebView {

    public DiscoveryWebView(Context context) {
        this(context, null);
    }

    public DiscoveryWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private Map<String, String> extraHeaders;

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        extraHeaders = new HashMap<>();
        extraHeaders.put("CZFrom", "Virtual 10");
        extraHeaders.put("CZVersionCode", "32475");
        extraHeaders.put("CZVersionName", "4.7.5");
        extraHeaders.put("CZFlavor", "googleps");
        extraHeaders.put("CZBuildType", "release");
        String localLanguage = Locale.getDefault().getLanguage();
        extraHeaders.put("CZLang", localLanguage.toLowerCase());
        // Sent as the text true or false.
        extraHeaders.put("CZGooglePlayAvailable", "" + MarketLauncher.isGooglePlayAvailable(XApp.getInstance()));

        getSettings().setJavaScriptEnabled(true);
        // Each WebHost method marked @JavascriptInterface becomes callable from the page as
        // nativeClient followed by the method name.
        addJavascriptInterface(new WebHost(getContext()), "nativeClient");
        setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void loadUrl(String url) {
        // Only this one-argument overload adds the headers; loadUrl calls that pass their own
        // header map are not altered here.
        super.loadUrl(url, extraHeaders);
    }

    @Keep
    private class WebHost {

        private String deviceInfo;
        Context context;

        public WebHost(Context context) {
            this.context = context;
            // Device info is read once, when the host is built, and later returned unchanged by
            // deviceInfo().
            this.deviceInfo = new DeviceInfoProvider().getDeviceInfo(this.context);
        }

        @JavascriptInterface
        public void appDetail(String packageName) {
            if (TextUtils.isEmpty(packageName)) return;
        }

        @JavascriptInterface
        public void jumpGooglePlay(String packageName) {
            if (TextUtils.isEmpty(packageName)) return;
            MarketLauncher.openMarket(packageName);
        }

        @JavascriptInterface
        public void jumpBrowser(String url) {
            if (TextUtils.isEmpty(url)) return;
            try {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // Only http and https links go on; any other scheme, or a missing one, ends the
                // call.
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return;

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // If an activity can handle the link, the intent is pinned to the first one
                // returned, so that app opens directly.
                List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolves != null && !resolves.isEmpty()) {
                    ResolveInfo resolve = resolves.get(0);
                    if (resolve.activityInfo != null)
                        intent.setClassName(resolve.activityInfo.packageName, resolve.activityInfo.name);
                }
                // Any exception, such as no matching activity, is caught, so the page gets no
                // signal of failure.
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void callAppMarket(String pkgName) {
            if (TextUtils.isEmpty(pkgName)) return;
            try {
                // Builds a market-scheme URI for the package; if nothing handles it, startActivity
                // throws and the catch ends the call quietly.
                String marketUrl = "market://details?id=" + pkgName;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(marketUrl));
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public boolean isAppInstall(String packageName) {
            if (TextUtils.isEmpty(packageName)) return false;
            return PackageUtils.isAppInstalled(XApp.getInstance(), packageName);
        }

        @JavascriptInterface
        public boolean isGooglePlayAvailable() {
            return MarketLauncher.isGooglePlayAvailable(XApp.getInstance());
        }

        @JavascriptInterface
        public void showToast(final String toast) {
            // JavaScript interface calls arrive off the UI thread, so the toast is posted to the
            // view's thread; appending an empty string turns a null message into the text null.
            post(() -> Toast.makeText(XApp.getInstance(), toast + "", Toast.LENGTH_SHORT).show());
        }

        @JavascriptInterface
        public void finish() {
            // Closes the host only when the view's context is an Activity, again posted to the UI
            // thread.
            if (this.context instanceof Activity) {
                post(() -> {
                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {
                    }
                });
            }
        }

        @JavascriptInterface
        public String deviceInfo() {
            return deviceInfo;
        }
    }
}
