/*
 * Builds and refreshes a home-page block of promoted apps: two game lists plus a native banner ad.
 * It also keeps a third mini-games list that getMiniGamesList turns into AppInfo entries. Remote
 * configuration delivers each list as a JSON file to one of three listeners. Each listener stores
 * the text in shared preferences and then, on the handler's thread, either redraws the matching
 * section or broadcasts a change. bindContainer must be given the host view before anything is
 * drawn. The singleton's container, pushView and two visibility flags are shared by all of these
 * paths.
 */
package com.tencent.mobileqq.sb.homepage.apppush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.ad.AdManager;
import com.melsavio.onlineconfiguration.OnlineConfigManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tencent.mobileqq.sb.convert.log.Logger;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.sb.czkeymap.bean.AdIdUtils;
import com.tencent.mobileqq.sb.czkeymap.utils.AdConfigManager;
import com.tencent.mobileqq.sb.czkeymap.utils.AdType;
import com.tencent.mobileqq.sb.homepage.bean.AppInfo;
import com.tencent.mobileqq.shell.utils.ChannelUtils;
import com.tencent.mobileqq.shell.utils.FileUtils;
import com.tencent.mobileqq.shell.utils.MarketLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AppPushHelper {

    /**
     * Preference file and keys; each key holds the raw JSON array text from the last accepted
     * update.
     */
    public static final String prefsName = "AppPush_Prefs";
    public static final String gameHelperJsonKey = "gamehelper_json";
    private static final String topGamesJsonKey = "topgames_json";
    private static final String miniGamesJsonKey = "minigames_json";

    public static final String actionMiniGames = "action_mini_games";

    /**
     * Section codes for renderApps, which treats any value other than gameHelperType as top games.
     */
    private static final int gameHelperType = 1;
    private static final int topGamesType = 2;
    private static final int maxVisibleItems = 4;
    /**
     * Created in a field initializer while the singleton is built, so it uses that thread's
     * looper; listeners post to it so preference writes and view changes happen there.
     */
    private final Handler handler = new Handler();

    /**
     * Eager singleton; the constructor calls XApp.getInstance(), so the application object must
     * exist when this class is first used.
     */
    private static AppPushHelper instance = new AppPushHelper();
    private SharedPreferences prefs;
    private ViewGroup container;
    private View pushView;
    /**
     * Whether each section got at least one item in its latest render; updateVisibility hides the
     * whole container only when both are false.
     */
    private boolean gameHelperVisible = false;
    private boolean topGamesVisible = false;

    private final static String logTag = "AppPushHelper";

    private AppPushHelper() {
        this.prefs = XApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static AppPushHelper getInstance() {
        return instance;
    }

    /**
     * Outside the Google channel this returns before storing the container, so nothing is drawn
     * and the listeners, which check the channel too, ignore updates.
     */
    public void bindContainer(ViewGroup container) {
        if (!ChannelUtils.isGoogleChannel()) {
            return;
        }
        this.container = container;
        if (this.container == null)
            return;

        // Clearing first keeps repeated binds from stacking copies of the block.
        this.container.removeAllViews();
        this.pushView = LayoutInflater.from(this.container.getContext()).inflate(R.layout.app_push_container, null);
        this.container.addView(pushView);

        // Cached JSON from earlier updates lets the block show before new configuration arrives; a
        // missing key gives null, which renders as an empty section.
        String gameHelperJson = prefs.getString(gameHelperJsonKey, null);
        String topGamesJson = prefs.getString(topGamesJsonKey, null);

        renderApps(gameHelperJson, gameHelperType);
        renderApps(topGamesJson, topGamesType);

        loadBannerAd();
    }

    private void loadBannerAd() {
        LinearLayout layoutAdWrapper = this.pushView.findViewById(R.id.layout_ad_wrapper);

        // The banner is requested only when the homepage banner ad type is enabled in the ad
        // configuration.
        if (AdConfigManager.getInstance().isAdEnabled(AdType.HOMEPAGE_BANNER.number())) {
            AdManager.getInstance().showFacebookAd(AdIdUtils.get().getHomeNativeBannerId(), layoutAdWrapper);
        }
    }

    /**
     * Hide banner ads in the home page
     */
    public void hideBannerAd() {
        // The preload runs before the null check, so the next banner is requested even when no
        // block was ever bound.
        AdManager.getInstance().preloadFacebookAd(AdIdUtils.get().getHomeNativeBannerId());
        if (this.pushView == null) {
            return;
        }
        View adWrapper = this.pushView.findViewById(R.id.layout_ad_wrapper);
        if (adWrapper != null) {
            adWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts only to its own configuration key; the file is read on the caller's thread and the
     * result is handed to the handler.
     */
    private OnlineConfigManager.UpdateListener gameHelperUpdateListener = (key, code, fileName) -> {
        Logger.log(logTag, key + "_" + code + "_" + fileName);
        if (TextUtils.equals(key, "game_helpersnew") && ChannelUtils.isGoogleChannel()) {
            File file = new File(fileName);
            String content = FileUtils.readFileToString(file);
            Logger.e(logTag, "mGameHelperUpdateListener content = " + content);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // commit writes synchronously; when no block is bound the redraw is skipped,
                    // but the stored text is rendered by the next bindContainer.
                    prefs.edit().putString(gameHelperJsonKey, content).commit();
                    if (container != null && pushView != null) {
                        renderApps(content, gameHelperType);
                    }
                }
            });
        }
    };

    public OnlineConfigManager.UpdateListener getGameHelperUpdateListener() {
        return this.gameHelperUpdateListener;
    }

    /**
     * Same flow as the game helper listener, for the top games key and section.
     */
    private OnlineConfigManager.UpdateListener topGamesUpdateListener = (key, code, fileName) -> {
        Logger.log(logTag, key + "_" + code + "_" + fileName);
        if (TextUtils.equals(key, "top_games") && ChannelUtils.isGoogleChannel()) {
            File file = new File(fileName);
            String content = FileUtils.readFileToString(file);
            Logger.e(logTag, "mTopGamesUpdateListener content = " + content);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    prefs.edit().putString(topGamesJsonKey, content).commit();
                    if (container != null && pushView != null) {
                        renderApps(content, topGamesType);
                    }
                }
            });
        }
    };

    public OnlineConfigManager.UpdateListener getTopGamesUpdateListener() {
        return this.topGamesUpdateListener;
    }

    private OnlineConfigManager.UpdateListener miniGamesUpdateListener = (key, code, fileName) -> {
        Logger.log(logTag, key + "_" + code + "_" + fileName);
        // Mini games are not drawn here; this listener only stores the list and signals a change.
        if (TextUtils.equals(key, "mini_games") && ChannelUtils.isGoogleChannel()) {
            File file = new File(fileName);
            String content = FileUtils.readFileToString(file);
            Logger.e(logTag, "mMiniGamesUpdateListener content = " + content);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String miniGamesJson = prefs.getString(miniGamesJsonKey, null);
                    // Skips unchanged content: delivering the same file twice writes and
                    // broadcasts only once. The broadcast also needs a bound container; without
                    // one the list is stored silently.
                    if (!TextUtils.equals(miniGamesJson, content)) {
                        prefs.edit().putString(miniGamesJsonKey, content).commit();
                        if (container != null && container.getContext() != null) {
                            LocalBroadcastManager.getInstance(container.getContext()).sendBroadcast(new Intent(actionMiniGames));
                        }
                    }
                }
            });
        }
    };

    public OnlineConfigManager.UpdateListener getMiniGamesUpdateListener() {
        return this.miniGamesUpdateListener;
    }

    /**
     * Resetting the section flag first means empty or unparseable content leaves that section
     * counted as empty, so the container hides when the other section is empty too.
     */
    private void renderApps(String content, int type) {
        if (type == gameHelperType) {
            this.gameHelperVisible = false;
        } else {
            this.topGamesVisible = false;
        }
        if (TextUtils.isEmpty(content)) {
            updateVisibility();
            return;
        }
        final LinearLayout linearLayout;
        if (type == gameHelperType) {
            linearLayout = pushView.findViewById(R.id.game_helpers_container);
        } else {
            linearLayout = pushView.findViewById(R.id.top_games_container);
        }
        try {
            // Keeps the child at index 0 and removes every earlier item view before the list is
            // rebuilt.
            if(linearLayout.getChildCount() > 1) {
                linearLayout.removeViews(1, linearLayout.getChildCount() - 1);
            }
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not an object throws here; the catch below ends the loop and
                // keeps the items already added.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                final String packageId;
                if (jsonObject.has("app_id")) {
                    packageId = jsonObject.getString("app_id");
                    // The app's own package is never promoted.
                    if (TextUtils.equals(packageId, container.getContext().getPackageName())) {
                        continue;
                    }
                    // Top games that are already installed are not shown
                    if (type == topGamesType && XApp.getInstance().getPackageManager().getLaunchIntentForPackage(packageId) != null) {
                        continue;
                    }
                } else {
                    // Entries without app_id are still shown; a click on them can only use the
                    // download URL.
                    packageId = "";
                }
                String appName = "";
                if (jsonObject.has("name")) {
                    appName = jsonObject.getString("name");
                }
                String description = "";
                if (jsonObject.has("description")) {
                    description = jsonObject.getString("description");
                }
                String logoUrl = "";
                if (jsonObject.has("logo_url")) {
                    logoUrl = jsonObject.getString("logo_url");
                }
                final String downloadUrl;
                if (jsonObject.has("download_url")) {
                    downloadUrl = jsonObject.getString("download_url");
                } else {
                    downloadUrl = "";
                }
                LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.app_push_item, null);
                ImageView iconView = itemLayout.findViewById(R.id.app_icon);
                TextView nameView = itemLayout.findViewById(R.id.app_name);
                TextView descView = itemLayout.findViewById(R.id.app_description);
                // Picasso takes a null path as no image; an empty one throws.
                Picasso.with(XApp.getInstance()).load(TextUtils.isEmpty(logoUrl) ? null : logoUrl).into(iconView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The section layout becomes visible only when an icon loads, and errors
                        // change nothing, so this is separate from the container visibility set by
                        // updateVisibility.
                        linearLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                    }
                });
                nameView.setText(appName);
                descView.setText(description);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Click order: launch the installed app; otherwise open the store on the
                        // Google channel, else the download URL; with no package id, only the
                        // download URL is tried.
                        if (!TextUtils.isEmpty(packageId)) {
                            PackageManager packageManager = XApp.getInstance().getPackageManager();
                            Intent intent = packageManager.getLaunchIntentForPackage(packageId);
                            if (intent != null) {
                                // The activity is started from the application context, which
                                // requires FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                XApp.getInstance().startActivity(intent);
                            } else {
                                if (ChannelUtils.isGoogleChannel()) {
                                    // The second argument tags the store request by section, so
                                    // each list is reported separately.
                                    MarketLauncher.openMarket(packageId, (type == gameHelperType ? "octopus_game_helper" : "octopus"));
                                } else if (!TextUtils.isEmpty(downloadUrl)) {
                                    openUrl(container.getContext(), downloadUrl);
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(downloadUrl)) {
                                openUrl(container.getContext(), downloadUrl);
                            }
                        }
                    }
                });

                // The cap is checked against the layout's child count before each add. If one
                // child survives the clear, items are added while the count is 1 through 4, so
                // four items appear and later ones are skipped.
                if (linearLayout.getChildCount() > maxVisibleItems) {
                    continue;
                }

                // Set only for items actually added, so entries skipped as the own app, installed
                // or over the cap do not make the section count as visible.
                if (type == gameHelperType) {
                    this.gameHelperVisible = true;
                } else {
                    this.topGamesVisible = true;
                }

                linearLayout.addView(itemLayout);
            }
        } catch (Exception e) {
            // On a parse failure the items added so far stay, and the visibility update below
            // still runs.
            e.printStackTrace();
        }
        updateVisibility();
    }

    private void updateVisibility() {
        // Needs a non-null container; every caller reaches this only after bindContainer has
        // stored one or after checking it.
        this.container.setVisibility((this.gameHelperVisible || this.topGamesVisible) ? View.VISIBLE : View.GONE);
    }

    /**
     * Exceptions such as no activity handling the URI are printed and swallowed, so a bad URL
     * click does nothing.
     */
    private void openUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored, but an empty list when the array is empty or every game
     * is installed. A parse failure returns the entries gathered before it. Unlike renderApps,
     * this does not skip the app's own package.
     */
    public List<AppInfo> getMiniGamesList() {
        String miniGamesJson = prefs.getString(miniGamesJsonKey, null);
        if (TextUtils.isEmpty(miniGamesJson)) {
            return null;
        }
        List<AppInfo> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(miniGamesJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                final String packageId;
                if (jsonObject.has("app_id")) {
                    packageId = jsonObject.getString("app_id");
                } else {
                    packageId = "";
                }
                String appName = "";
                if (jsonObject.has("name")) {
                    appName = jsonObject.getString("name");
                }
                String logoUrl = "";
                if (jsonObject.has("logo_url")) {
                    logoUrl = jsonObject.getString("logo_url");
                }
                final String appUrl;
                if (jsonObject.has("download_url")) {
                    appUrl = jsonObject.getString("download_url");
                } else {
                    appUrl = "";
                }
                // Only games that have no launch intent, meaning not installed, are listed, each
                // marked external, so a tap opens its store or download page.
                if (XApp.getInstance().getPackageManager().getLaunchIntentForPackage(packageId) == null) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.external = true;
                    appInfo.appName = appName;
                    appInfo.iconUrl = logoUrl;
                    appInfo.downloadUrl = appUrl;
                    appInfo.packageName = packageId;
                    list.add(appInfo);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }
}
