/*
 * Shows a list of featured apps read from a JSON array saved in the AppPushHelper shared
 * preferences, plus an optional native ad banner. The root view is inflated once and reused across
 * onCreateView calls; loadData renders the rows and then sets the empty-text visibility from their
 * count. Becoming visible with no rows loads again, so data saved after the first render shows up
 * later. Tapping a row launches the installed app, or else opens the store page on the Google
 * channel or the download link otherwise.
 */
package com.tencent.mobileqq.sb.featureapppage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.ad.AdManager;
import com.squareup.picasso.Picasso;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.sb.czkeymap.bean.AdIdUtils;
import com.tencent.mobileqq.sb.czkeymap.utils.AdConfigManager;
import com.tencent.mobileqq.sb.czkeymap.utils.AdType;
import com.tencent.mobileqq.sb.homepage.apppush.AppPushHelper;
import com.tencent.mobileqq.shell.utils.ChannelUtils;
import com.tencent.mobileqq.shell.utils.MarketLauncher;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeatureappFragment extends Fragment {

    private View rootView;
    private LinearLayout container;
    private SharedPreferences prefs;
    private TextView titleView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing rootView keeps rendered rows when the view is recreated; it is detached from its
        // old parent first because a view that still has a parent cannot be added to a new one.
        if (rootView == null) {
            rootView = View.inflate(getContext(), R.layout.fragment_featureapp, null);
            initViews();
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * container must be assigned before loadData, since renderApps and updateEmptyView read it.
     */
    private void initViews() {
        titleView = rootView.findViewById(R.id.text_title);

        container = rootView.findViewById(R.id.layout_feature_app_container);
        loadData();
        initAdBanner();

    }

    private void initAdBanner() {
        LinearLayout wrapper = rootView.findViewById(R.id.layout_ad_wrapper);
        // The banner is requested only when the homepage-banner ad type is enabled; otherwise the
        // wrapper is left as inflated.
        if (AdConfigManager.getInstance().isAdEnabled(AdType.HOMEPAGE_BANNER.number())) {
            AdManager.getInstance().showFacebookAd(AdIdUtils.get().getFeaturedNativeBannerId(), wrapper);
        }
    }

    private void loadData() {

        prefs = XApp.getInstance().getSharedPreferences(AppPushHelper.prefsName, Context.MODE_PRIVATE);

        // A missing key gives null, and building a JSONArray from null throws; renderApps catches
        // it, so the list stays empty and the no-data text shows.
        String gameHelperJson = prefs.getString(AppPushHelper.gameHelperJsonKey, null);

        renderApps(gameHelperJson);
        updateEmptyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // container is null until the view is created, so a visibility hint arriving before
        // onCreateView loads nothing.
        if (isVisibleToUser && container != null && container.getChildCount() == 0){
            loadData();
        }
    }

    /**
     * Preloads the next banner for the same placement and collapses the wrapper; the rootView and
     * wrapper checks let it run before the view exists.
     */
    public void hideAd(){
        AdManager.getInstance().preloadFacebookAd(AdIdUtils.get().getFeaturedNativeBannerId());
        if (rootView != null) {
            LinearLayout wrapper = rootView.findViewById(R.id.layout_ad_wrapper);
            if (wrapper != null) {
                wrapper.setVisibility(View.GONE);
            }
        }
    }

    private void renderApps(String gameHelperJson) {
        try {
            // Old rows are cleared first so a reload does not append duplicates.
            container.removeAllViews();
            JSONArray array = new JSONArray(gameHelperJson);
            for (int i = 0; i < array.length(); i++) {
                // A non-object element throws ClassCastException, which ends the render at that
                // element; rows already added stay on screen.
                JSONObject jsonObject = (JSONObject) array.get(i);
                String appId = "";
                // Each field defaults to an empty string when its key is absent; an entry without
                // app_id is still shown and can only open its download link.
                if (jsonObject.has("app_id")) {
                    appId = jsonObject.getString("app_id");
                    // Skip this app itself
                    if (TextUtils.equals(appId, container.getContext().getPackageName())) {
                        continue;
                    }
                }

                String name = "";
                if (jsonObject.has("name")) {
                    name = jsonObject.getString("name");
                }
                String desc = "";
                if (jsonObject.has("description")) {
                    desc = jsonObject.getString("description");
                }
                String logoUrl = "";
                if (jsonObject.has("logo_url")) {
                    logoUrl = jsonObject.getString("logo_url");
                }
                String downloadUrl = "";
                if (jsonObject.has("download_url")) {
                    downloadUrl = jsonObject.getString("download_url");
                }


                LinearLayout gameHelperItem = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.app_push_item, null);

                ImageView icon = gameHelperItem.findViewById(R.id.app_icon);
                TextView txtName = gameHelperItem.findViewById(R.id.app_name);
                TextView txtDesc = gameHelperItem.findViewById(R.id.app_description);

                // Picasso takes a null path as no image; an empty one throws.
                Picasso.with(XApp.getInstance()).load(TextUtils.isEmpty(logoUrl) ? null : logoUrl).into(icon);
                txtName.setText(name);
                txtDesc.setText(desc);

                // Copies for the anonymous listener, which needs effectively final values.
                String finalAppId = appId;
                String finalDownloadUrl = downloadUrl;
                gameHelperItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(finalAppId)) {
                            // getLaunchIntentForPackage returns null when the package is not
                            // installed or has no launcher activity, which selects the fallback
                            // branch.
                            Intent intent = XApp.getInstance().getPackageManager().getLaunchIntentForPackage(finalAppId);
                            if (intent != null) {
                                // NEW_TASK is required because the application context, not an
                                // activity, starts it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                XApp.getInstance().startActivity(intent);
                            } else {
                                // Google channel builds open the store page; other builds open
                                // download_url if present and do nothing when it is empty.
                                if (ChannelUtils.isGoogleChannel()) {
                                    MarketLauncher.openMarket(finalAppId, "octopus_game_helper");
                                } else {
                                    if (!TextUtils.isEmpty(finalDownloadUrl)) {
                                        openUrl(container.getContext(), finalDownloadUrl);
                                    }
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(finalDownloadUrl)) {
                                openUrl(container.getContext(), finalDownloadUrl);
                            }
                        }
                    }
                });
                container.addView(gameHelperItem);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void updateEmptyView() {
        // Decided by rendered rows, not array length: a saved array whose only entry is this app
        // renders zero rows, so the no-data text shows.
        if (container == null || container.getChildCount() == 0) {
            rootView.findViewById(R.id.text_no_data).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.text_no_data).setVisibility(View.GONE);
        }
    }

    /**
     * A url that no installed app can handle makes startActivity throw; the exception is logged
     * and the tap has no effect.
     */
    private void openUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
