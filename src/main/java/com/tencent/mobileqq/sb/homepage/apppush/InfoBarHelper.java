/*
 * Shows a promotional banner, an image plus a close button, inside a host FrameLayout, built from
 * JSON that OnlineConfigManager delivers for the key XApp.homeInfobarKey. The update listener
 * reads the delivered file and posts a ConfigSaveTask, which stores the version and JSON in
 * preferences and queues refreshTask. refreshTask rebuilds the banner only when a container is set
 * and the stored version is above the last version the user closed. Clicking the image opens the
 * configured URL, and the close button records the current version as closed. setContainer is
 * expected before refresh, and setDisplayMode decides whether the banner becomes visible once its
 * image has loaded.
 */
package com.tencent.mobileqq.sb.homepage.apppush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melsavio.onlineconfiguration.OnlineConfigManager;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.WebViewActivity;
import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.sb.convert.util.Logger;
import com.tencent.mobileqq.sb.czkeymap.bean.InfobarInfo;
import com.tencent.mobileqq.shell.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * Every preference read and write and every view change goes through the single handler, so saves
 * and rebuilds run one after another.
 */
public class InfoBarHelper {

    private static final String TAG = "InfoBarHelper";

    private static final String PREFS_NAME = "_InfoBarHelper_";
    /**
     * Highest version the user dismissed, default -1; only versions strictly above it are shown.
     */
    private static final String KEY_CLOSED_VERSION = "KEY_FOR_CLOSED_VERSION2";
    private static final String KEY_CURRENT_VERSION = "KEY_FOR_CURRENT_VERSION2";
    private static final String KEY_CURRENT_JSON = "KEY_FOR_CURRENT_JSON2";
    private static final String KEY_CURRENT_PXN_VISION = "KEY_FOR_CURRENT_PXN10_VISION";
    private static final String KEY_SPLASH_AD = "KEY_FOR_SPLASH_AD";
    /**
     * Created eagerly when the class loads, so XApp.getInstance() must already be usable because
     * the constructor opens preferences.
     */
    private static InfoBarHelper INSTANCE = new InfoBarHelper();
    /**
     * Bound to the looper of the thread that loads this class; ConfigSaveTask and refreshTask both
     * run there.
     */
    private Handler handler = new Handler();
    private SharedPreferences prefs;
    private FrameLayout container;
    /**
     * Compared against Configuration.ORIENTATION_PORTRAIT when the image loads; the default 0
     * keeps the banner hidden.
     */
    private int displayMode;


    public static InfoBarHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Called for every config key, so other keys are ignored; the file is read on the caller's
     * thread and only the save is handed to the handler.
     */
    private OnlineConfigManager.UpdateListener downloadListener = (key, version, file) -> {
        Logger.log(TAG, key + "_" + version + "_" + file);
        if (!TextUtils.equals(key, XApp.homeInfobarKey)) return;
        String content = FileUtils.readFileToString(new File(file));
        handler.post(new ConfigSaveTask(version, content));
    };

    private InfoBarHelper() {
        this.prefs = XApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Cancels a queued rebuild meant for the old container and hides the new one until an image
     * loads; it does not rebuild by itself, so refresh() must follow.
     */
    public void setContainer(FrameLayout container) {
        this.container = container;
        handler.removeCallbacks(refreshTask);
        if (this.container == null) {
            return;
        }
        container.setVisibility(View.GONE);
    }

    /**
     * Each post runs a full rebuild; the old views are removed first, so banners do not stack.
     */
    public void refresh() {
        handler.post(refreshTask);
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    /**
     * Carries one delivered config from the listener's thread onto the handler thread.
     */
    private class ConfigSaveTask implements Runnable {

        private final int version;
        private final String json;

        public ConfigSaveTask(int version, String json) {
            this.version = version;
            this.json = json;
        }

        @Override
        public void run() {
            // The version is committed before the JSON, in two separate edits.
            prefs.edit().putInt(KEY_CURRENT_VERSION, version).commit();
            prefs.edit().putString(KEY_CURRENT_JSON, json).commit();
            // Removing first leaves at most one pending refresh, even after several quick updates.
            handler.removeCallbacks(refreshTask);
            handler.post(refreshTask);
        }
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Example: with nothing stored, both values are -1 and nothing shows; after version 4
            // arrives and version 3 was closed, 4 > 3 and the banner is built.
            int version = prefs.getInt(KEY_CURRENT_VERSION, -1);
            int closedVersion = prefs.getInt(KEY_CLOSED_VERSION, -1);
            if (version <= closedVersion) {
                return;
            }
            if (container == null) {
                return;
            }
            try {
                // Malformed JSON throws and lands in the catch below; a null result or a missing
                // url or img returns and leaves the current views untouched.
                String json = prefs.getString(KEY_CURRENT_JSON, "");
                InfobarInfo info = new Gson().fromJson(json, InfobarInfo.class);
                if (info == null || TextUtils.isEmpty(info.url) || TextUtils.isEmpty(info.img)) {
                    return;
                }
                container.removeAllViews();
                // Captures the container as it is now, so the image callback changes the one it
                // was built for even if setContainer swaps it later.
                FrameLayout filled = container;

                ImageView image = new ImageView(XApp.getInstance());
                Picasso.with(XApp.getInstance()).load(info.img).into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Visibility is only decided once the image loads, for the container it was
                        // loaded into: displayMode 1 shows it and any other value hides it. On a
                        // load error the visibility is left as it was.
                        if (displayMode == Configuration.ORIENTATION_PORTRAIT) {
                            filled.setVisibility(View.VISIBLE);
                        } else {
                            filled.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
                // Reads the container field at click time and falls back to the application
                // context when it has been cleared.
                image.setOnClickListener(v -> {
                    Context cxt;
                    if (container == null) {
                        cxt = XApp.getInstance();
                    } else {
                        cxt = container.getContext();
                    }
                    if (info.external) {
                        try {
                            Uri url = Uri.parse(info.url);
                            Intent openBrowser = new Intent(Intent.ACTION_VIEW, url);
                            // Pins the intent to the first matching activity; if none matches, the
                            // intent stays implicit, and a failed start is swallowed by the catch.
                            List<ResolveInfo> ris = cxt.getPackageManager().queryIntentActivities(openBrowser, PackageManager.MATCH_DEFAULT_ONLY);
                            if (ris != null && !ris.isEmpty()) {
                                ResolveInfo ri = ris.get(0);
                                if (ri.activityInfo != null) {
                                    openBrowser.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                                }
                            }
                            // A non-Activity context can start an activity only in a new task.
                            if (!(cxt instanceof Activity)) {
                                openBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            cxt.startActivity(openBrowser);
                        } catch (Exception e) {

                        }
                    } else {
                        WebViewActivity.start(cxt, info.url);
                    }
                });
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setAdjustViewBounds(true);
                // Padding and margins are raw pixels, not density-scaled.
                image.setPadding(5, 7, 5, 7);
                image.setFocusable(true);
                image.setBackground(XApp.getInstance().getResources().getDrawable(R.drawable.bg_purple_focus_selector));
                // The image is added before the close button, so the button draws on top at the
                // top-right corner.
                container.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                ImageView close = new ImageView(XApp.getInstance());
                close.setFocusable(true);
                close.setBackground(XApp.getInstance().getResources().getDrawable(R.drawable.bg_purple_focus_selector));
                close.setImageResource(R.drawable.button_home_app_remove);
                close.setOnClickListener(v -> {
                    // Stores the version read at the start of this rebuild, so a later config with
                    // a higher version shows the banner again.
                    prefs.edit().putInt(KEY_CLOSED_VERSION, version).commit();
                    if (container != null) {
                        container.setVisibility(View.GONE);
                    }
                });
                FrameLayout.LayoutParams closeParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
                closeParam.topMargin = 5;
                closeParam.rightMargin = 5;
                container.addView(close, closeParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Must be registered with OnlineConfigManager for any banner to arrive.
     */
    public OnlineConfigManager.UpdateListener getDownloadListener() {
        return downloadListener;
    }


}
