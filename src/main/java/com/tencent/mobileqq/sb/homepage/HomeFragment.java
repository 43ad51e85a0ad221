/*
 * Drives the launcher home page: it inflates the layout, wires the header, guide, menu and toolbar
 * buttons, and fills a game grid with pushed mini games followed by the apps kept by
 * GameListManager. Tapping a grid item runs launchApp, which screens out add tiles, external apps,
 * missing permissions and special packages. It then calls launchWithAd, which may show an
 * interstitial or rewarded video and park the app in pendingApp until the ad closes. startGame
 * finally hands the app to LaunchAppHelper and reacts to the result code. Listeners and receivers
 * registered in initViews are released in onDestroyView, and package removals, local refresh
 * broadcasts and device changes feed back into reloadAppList or the device indicator.
 */
package com.tencent.mobileqq.sb.homepage;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.ad.AdManager;
import com.melsavio.ad.callback.AdEventListener;
import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.client.env.SpecialApps;
import com.melsavio.supreme.helper.utils.SystemCompat;
import com.melsavio.supreme.permission.PermissionIntents;
import com.melsavio.supreme.server.bit64.AddonContentProvider;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.WebViewActivity;
import com.tencent.mobileqq.sb.XActivity;
import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.sb.czkeymap.DialogFactoryLib;
import com.tencent.mobileqq.sb.czkeymap.InputDeviceHelper;
import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;
import com.tencent.mobileqq.sb.czkeymap.utils.AdType;
import com.tencent.mobileqq.sb.czkeymap.utils.PermissionHelper;
import com.tencent.mobileqq.sb.fakelocation.ChooseLocationActivity;
import com.tencent.mobileqq.sb.fakelocation.FakeLocationLauncher;
import com.tencent.mobileqq.sb.handlecorrecte.CorrecteActivity;
import com.tencent.mobileqq.sb.homepage.apppush.AppPushHelper;
import com.tencent.mobileqq.sb.homepage.apppush.GameListManager;
import com.tencent.mobileqq.sb.homepage.apppush.InfoBarHelper;
import com.tencent.mobileqq.sb.homepage.apppush.LaunchAppHelper;
import com.tencent.mobileqq.sb.homepage.bean.AddAppInfo;
import com.tencent.mobileqq.sb.homepage.bean.AppInfo;
import com.tencent.mobileqq.sb.homepage.widget.DeviceIndicatorView;
import com.tencent.mobileqq.sb.homepage.widget.GameLauncherLayout;
import com.tencent.mobileqq.sb.homepage.widget.MorePopupWindow;
import com.tencent.mobileqq.sb.homepage.widget.RocketPopupWindow;
import com.tencent.mobileqq.sb.homepage.widget.SuggestNoADDialog;
import com.tencent.mobileqq.sb.mepage.ActivationActivity;
import com.tencent.mobileqq.sb.mepage.AddGmsActivity;
import com.tencent.mobileqq.sb.mepage.DialogFactory;
import com.tencent.mobileqq.sb.mepage.NoAdActivity;
import com.tencent.mobileqq.sb.mepage.misc.ShellStatusMonitor;
import com.tencent.mobileqq.shell.utils.AddonStateHelper;
import com.tencent.mobileqq.shell.utils.AnalyticsReporter;
import com.tencent.mobileqq.shell.utils.AsyncUtils;
import com.tencent.mobileqq.shell.utils.TvUtils;
import com.tencent.mobileqq.shell.utils.ChannelUtils;
import com.tencent.mobileqq.shell.utils.LocaleUtils;
import com.tencent.mobileqq.shell.utils.MarketLauncher;
import com.tencent.mobileqq.sb.widget.TreasureBoxView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces so InputDeviceHelper and ShellStatusMonitor can call back
 * into the fragment; it adds itself to both in initViews and removes itself in onDestroyView.
 */
public class HomeFragment extends Fragment implements InputDeviceHelper.DeviceStatusListener, ShellStatusMonitor.StateListener {

    private static final String TAG = "HomeFragment";

    /**
     * Preference key for the first-run guide; a missing value reads as true, so the guide shows
     * until its close button stores false.
     */
    private final static String showGuideKey = "KEY_SHOW_GUIDE";

    public static final String GAMEPAD_PACKAGE = "com.panda.gamepad";

    /**
     * Each help address picks one of two hosts when the field is initialized, depending on whether
     * XApp reports a test-server file, so the choice is fixed for the life of this fragment
     * instance.
     */
    public String helpUrl = XApp.getInstance().hasTestServerFile() ? "http://www.primary.example/app/help"
        : "http://www.mirror.example/app/help";
    public String helpUrlEn = XApp.getInstance().hasTestServerFile() ? "http://www.primary.example/app/help_en"
        : "http://www.mirror.example/app/help_en";
    public String helpVideoUrl = XApp.getInstance().hasTestServerFile() ? "http://www.primary.example/app/help_useage_video"
        : "http://www.mirror.example/app/help_useage_video";
    public String unlockHelpUrl = XApp.getInstance().hasTestServerFile() ? "http://www.primary.example/app/help_unlock"
        : "http://www.mirror.example/app/help_unlock";
    public String backgroundHelpUrl = XApp.getInstance().hasTestServerFile() ? "http://www.test.primary.example/app/help_background"
            : "http://www.mirror.example/app/help_background";

    private ViewGroup container;
    private View contentView;
    private View rootView;
    private LinearLayout headerLayout;
    private ViewGroup guideLayout;
    private DeviceIndicatorView deviceIndicator;
    private ImageView bannerImage;
    private ImageView logoImage;
    private TextView titleText;
    private TreasureBoxView treasureBox;
    private LinearLayout footerLayout;
    private GameLauncherLayout gameLauncher;
    /**
     * Single list instance handed to the grid; reloadAppList clears and refills it with push mini
     * games first, then the managed game list.
     */
    private List<AppInfo> appList = new ArrayList<>();
    /**
     * Registered in initViews and unregistered, then nulled, in onDestroyView; the null check
     * there keeps a second teardown from unregistering it twice.
     */
    private PackageRemovedReceiver packageReceiver;
    private MorePopupWindow menuPopup;
    private RocketPopupWindow optimizePopup;

    /**
     * Startup-loading dialog shown while LaunchAppHelper prepares a launch; onResult dismisses it
     * and clears the field.
     */
    private Dialog promptDialog = null;
    /**
     * Guards startGame against re-entry: it is set just before LaunchAppHelper.launch and cleared
     * only in onResult, so further launch requests during a launch are dropped.
     */
    private boolean launching = false;

    /**
     * App waiting for an ad to close; resumePendingApp starts and clears it, and launchWithAd
     * clears it when no ad is ready.
     */
    private AppInfo pendingApp;
    /**
     * Reset when the user accepts the video tip, then set by the rewarded-video callbacks; on the
     * Google channel both this and rewardGranted must be true on close for the pending app to
     * start.
     */
    private boolean rewardedVideoOpened;
    private boolean rewardGranted;

    /**
     * Bound to this fragment in initViews and passed to SuggestNoADDialog, so confirming the
     * suggestion resumes the pending app.
     */
    private WeakFragmentHolder noAdCallback = new WeakFragmentHolder();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases everything initViews registered, mirroring it one to one, because initViews
        // runs again each time the view is recreated.
        if (packageReceiver != null) {
            getContext().unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        InputDeviceHelper.getInstance().removeListener(this);
        ShellStatusMonitor.getInstance().removeStateListener(this);
        // Clearing the container drops the info-bar helper's link to this view tree.
        InfoBarHelper.getInstance().setContainer(null);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // gameLauncher is null until the view exists, so hints delivered before onCreateView are
        // ignored; in focus (TV) mode the grid takes focus whenever the page becomes visible.
        if (gameLauncher != null && TvUtils.isFocusMode(XApp.getInstance())) {
            if (isVisibleToUser) {
                gameLauncher.requestFocus();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // orientation starts at 0 and is set in initViews, so only a real change of orientation
        // refreshes the info bar and the column count.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            InfoBarHelper.getInstance().setDisplayMode(orientation);
            InfoBarHelper.getInstance().refresh();
            updateColumnCount();
        }
    }

    private void updateColumnCount() {
        // Portrait gives 4 columns; any other orientation value, including undefined, gives 6.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            gameLauncher.setColumnCount(4);
        } else {
            gameLauncher.setColumnCount(6);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Last known Configuration orientation; updateColumnCount reads it, so it must be set before
     * that is called.
     */
    private int orientation;
    private void initViews(View rootView) {
        // The more-button listener below uses menuPopup, which initMenu creates.
        initMenu();
        // Mask over the page whose touches go through OutsideTouchListener, which is how a tap
        // outside the grid leaves edit mode.
        rootView.findViewById(R.id.view_mask_1).setOnTouchListener(new OutsideTouchListener());
        headerLayout = rootView.findViewById(R.id.layout_header);
        footerLayout = rootView.findViewById(R.id.layout_footer);
        treasureBox = rootView.findViewById(R.id.image_treasure_box);
        rootView.findViewById(R.id.image_more).setOnClickListener((v) -> menuPopup.showAsDropDown(v));
        deviceIndicator = new DeviceIndicatorView(getContext());
        // The connect-status page opens only after the interstitial closes; openConnectStatus
        // checks the activity again because that may happen much later.
        deviceIndicator.setOnClickListener((v) -> {
            XActivity activity = (XActivity) getActivity();
            activity.showInterstitialAd(new AdListener() {
                @Override
                public void onAdClosed() {
                    openConnectStatus();
                }//onAdClosed
            });

        });

        // Header views are inflated without a parent and then added in order: device indicator,
        // info bar, then the GMS entry.
        View infobarView = LayoutInflater.from(getContext()).inflate(R.layout.item_infobar, null);
        View gmsHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.item_add_game_header, null);
        gmsHeaderView.findViewById(R.id.gms_home_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddGmsActivity.class));
            }
        });
        headerLayout.addView(deviceIndicator);
        headerLayout.addView(infobarView);
        headerLayout.addView(gmsHeaderView);
        gameLauncher = rootView.findViewById(R.id.layout_game_launcher);
        gameLauncher.setOnItemActionListener(new GameLauncherLayout.OnItemActionListener() {
            @Override
            public void onItemClick(View itemView, AppInfo app) {
                launchApp(app);
            }

            @Override
            public void onItemLongClick(View itemView, AppInfo app) {
                // A long press on a real app puts the grid into edit mode; the add tile ignores
                // it.
                if (app instanceof AddAppInfo) {
                    return;
                }
                gameLauncher.setEditing(true);
            }

            @Override
            public void onItemRemove(View itemView, AppInfo app) {
                // Removing from GameListManager first and then reloading rebuilds the grid from
                // the manager, so the grid shows the list after removal.
                GameListManager.getInstance().removeApp(app.packageName);
                reloadAppList();
            }
        });
        AppPushHelper.getInstance().bindContainer((ViewGroup) rootView.findViewById(R.id.app_push));
        initGuide(rootView);
        // Captured before updateColumnCount, which reads it.
        orientation = getResources().getConfiguration().orientation;
        updateColumnCount();
        updateDeviceIndicator();
        // Uninstalls are matched with the package data scheme; a filter without addDataScheme
        // would not match these broadcasts, because they carry a package URI.
        packageReceiver = new PackageRemovedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        getContext().registerReceiver(packageReceiver, intentFilter);
        // The info bar gets its container before any refresh; in focus mode the first grid item
        // takes focus and no info-bar refresh runs here.
        InfoBarHelper.getInstance().setContainer((FrameLayout) infobarView.findViewById(R.id.layout_infobar));
        if (TvUtils.isFocusMode(XApp.getInstance())) {
            gameLauncher.requestFirstItemFocus();
        } else {
            InfoBarHelper.getInstance().setDisplayMode(orientation);
            InfoBarHelper.getInstance().refresh();
        }
        InputDeviceHelper.getInstance().addListener(this);
        ShellStatusMonitor.getInstance().addStateListener(this);

        // load, prepare and verify run in that order as one deferred task; only after it completes
        // is the grid filled and onLoaded signaled, so the grid stays empty until then.
        AsyncUtils.getDeferredManager().when(() -> {
            GameListManager.getInstance().load();
            GameListManager.getInstance().prepare();
            GameListManager.getInstance().verify();
        }).done((result) -> {
            reloadAppList();
            GameListManager.getInstance().onLoaded();
        });

        // The holder keeps only a weak reference, so the listener handed to SuggestNoADDialog does
        // not hold the fragment itself.
        noAdCallback.bind(this);
        SuggestNoADDialog.setSuggestListener(noAdCallback);
        rootView.findViewById(R.id.image_no_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getContext(), NoAdActivity.class));
            }
        });

        // Created against the activity window and shown centered over this page.
        optimizePopup = new RocketPopupWindow(getContext(), getActivity().getWindow());
        rootView.findViewById(R.id.image_optimize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optimizePopup.showAtLocation(HomeFragment.this.rootView, Gravity.CENTER, -1, -1);
            }
        });

        rootView.findViewById(R.id.image_fake_loc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XActivity activity = (XActivity) getActivity();
               activity.showInterstitialAd(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // The ad can close after the fragment was detached or the activity began
                        // finishing, so no activity is started in that case.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        getActivity().startActivity(new Intent(getActivity(), ChooseLocationActivity.class));
                    }//onAdClosed
                });
            }
        });

        // Cached for launchWithAd, which scans recent tasks after showing an ad.
        activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Local broadcasts with the mini-games action rebuild the grid; the receiver is
        // unregistered in onDestroyView.
        IntentFilter miniGamesFilter = new IntentFilter(AppPushHelper.actionMiniGames);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, miniGamesFilter);
        // The more button may be absent from the layout, so it is wired only if found.
        if (rootView.findViewById(R.id.app_push_btn_more) != null) {
            rootView.findViewById(R.id.app_push_btn_more).setOnClickListener((v) -> {
                ((XActivity) getActivity()).showFeatureAppPage();
            });
        }
    }

    /**
     * Both visibility toggles do nothing before the view is created.
     */
    public void showNoAdButton() {
        if (rootView != null) {
            rootView.findViewById(R.id.image_no_ad).setVisibility(View.VISIBLE);
        }
    }

    public void hideNoAdButton() {
        if (rootView != null) {
            rootView.findViewById(R.id.image_no_ad).setVisibility(View.GONE);
        }
    }

    public void clearAdBanner() {
        AppPushHelper.getInstance().hideBannerAd();
    }

    private void initGuide(View rootView) {
        guideLayout = rootView.findViewById(R.id.layout_guide_root);
        guideLayout.findViewById(R.id.image_guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = XApp.getPrefs().edit();
                editor.putBoolean(showGuideKey, false);
                editor.apply();
                guideLayout.setVisibility(View.GONE);
            }
        });
        // Default true: a fresh install shows the guide until the close button stores false.
        boolean showGuide = XApp.getPrefs().getBoolean(showGuideKey, true);
        if (showGuide) {
            guideLayout.setVisibility(View.VISIBLE);
        } else {
            guideLayout.setVisibility(View.GONE);
        }
        guideLayout.findViewById(R.id.layout_guide_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(getContext(), helpVideoUrl);
            }
        });
        // On API 26 and above the second guide entry is hidden, though its click listener is still
        // set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            guideLayout.findViewById(R.id.layout_guide_2).setVisibility(View.GONE);
        }
        guideLayout.findViewById(R.id.layout_guide_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(getContext(), unlockHelpUrl);
            }
        });
        guideLayout.findViewById(R.id.layout_guide_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddGmsActivity.class));
            }
        });

        guideLayout.findViewById(R.id.layout_guide_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(getContext(), backgroundHelpUrl);
            }
        });

    }

    /**
     * Item positions follow insertion order: 0 opens help (Chinese or English page by locale), 1
     * activation, 2 correction.
     */
    private void initMenu() {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.help));
        items.add(getString(R.string.advance_mode));
        items.add(getString(R.string.handle_correcte));
        menuPopup = new MorePopupWindow(getContext());
        menuPopup.setItems(items);
        menuPopup.setOnItemSelectedListener((position) -> {
            if (position == 0) {
                WebViewActivity.start(getActivity(), LocaleUtils.isChinese() ? helpUrl : helpUrlEn);
            }
            if (position == 1) {
                startActivity(new Intent(getContext(), ActivationActivity.class));
            }
            if (position == 2) {
                startActivity(new Intent(getContext(), CorrecteActivity.class));
            }
        });
    }

    /**
     * Called from an ad-closed callback, so the activity may be gone; analytics is reported only
     * when the page actually opens.
     */
    private void openConnectStatus() {
        if (getActivity() == null) {
            return;
        }
        AnalyticsReporter.reportEnterConnectStatus();
        Intent intent = new Intent(getActivity(), ConnectStatusActivity.class);
        startActivity(intent);
    }

    /**
     * Screens a tapped tile in a fixed order, and each step can stop it: no context, grid in edit
     * mode, add tile, external app, channel-specific package notice, overlay permission, then
     * special-package warnings; only a tile that passes all of them reaches launchWithAd.
     */
    public void launchApp(AppInfo appInfo) {
        if (getContext() == null) {
            return;
        }
        if (gameLauncher.isEditing()) {
            return;
        }
        if (appInfo instanceof AddAppInfo) {
            startActivity(new Intent(getActivity(), AddAppActivity.class));
            return;
        }
        // External apps are started outside this fragment: by their launch intent if installed,
        // otherwise through the market on the Google channel or by viewing downloadUrl; the try
        // swallows any failure to parse or open that address.
        if (appInfo.external) {
            Intent intent = XApp.getInstance().getPackageManager()
                .getLaunchIntentForPackage(appInfo.packageName);
            if (intent != null) {
                // NEW_TASK is needed because the intent is started from the application context,
                // not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                XApp.getInstance().startActivity(intent);
            } else {
                if (ChannelUtils.isGoogleChannel()) {
                    MarketLauncher.openMarket(appInfo.packageName);
                } else {
                    try {
                        Uri uri = Uri.parse(appInfo.downloadUrl);
                        XApp.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return;
        }
        // On this channel one specific package gets a notice dialog instead of a launch.
        if (ChannelUtils.mocuteChannel()) {
            if (TextUtils.equals(appInfo.packageName, "com.tencent.tmgp.pubgmhd")) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("使用示例牌EXAMPLEPAD手柄玩刺激战场，请直接在桌面启动游戏，从游戏中直接连接手柄玩。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                return;
            }
        }
        // On overlay-restricted systems at API 25 and above the permission itself is never
        // checked; after the first prompt, launches go straight on. Elsewhere a missing overlay
        // permission opens the permission screen and stops the launch.
        if (SystemCompat.getInstance().isOverlayRestricted() &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // The overlay prompt is shown only for the first launch
            if (firstOverlayPrompt) {
                firstOverlayPrompt = false;
                showOverlayPrompt(appInfo);
                return;
            }
        } else if (!PermissionHelper.isOverlayGranted(getContext())) {
            DrawOverlayActivity.startOverlayPermission(getActivity());
            return;
        }

        // Packages in these two sets stop at a warning dialog instead of reaching launchWithAd.
        if (SpecialApps.PUBG_PACKAGES.contains(appInfo.packageName)) {
            DialogFactory.showPubgWarning(getActivity());
            return;
        }
        if (SpecialApps.COD_PACKAGES.contains(appInfo.packageName)) {
            DialogFactory.showCodWarning(getActivity());
            return;
        } else {
            launchWithAd(appInfo);
        }
    }

    /**
     * Set in initViews; used only to find and raise the ad activity's task.
     */
    ActivityManager activityManager;
    /**
     * Decides whether an ad comes before the launch. If launch ads are enabled for this package
     * and any ad is loaded, the app is parked in pendingApp and both ad listeners are replaced so
     * that closing the ad resumes it; a loaded rewarded video is preferred and shown only after
     * the user accepts a tip dialog. With ads enabled but none loaded, a new interstitial load is
     * requested and the game starts at once; with ads disabled it starts directly.
     */
    public void launchWithAd(AppInfo appInfo) {
        if (com.tencent.mobileqq.sb.czkeymap.utils.AdConfigManager.getInstance()
            .isAdEnabled(AdType.LAUNCHAPP_INTERSTITIAL.number(), appInfo.packageName)) {
            if (AdManager.getInstance().isInterstitialLoaded() ||
                AdManager.getInstance().isRewardedVideoLoaded()) {
                pendingApp = appInfo;
                AdManager.getInstance().setRewardedVideoListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {

                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        rewardedVideoOpened = true;
                    }

                    @Override
                    public void onRewardedVideoStarted() {

                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        // Google channel: the app starts only if the video was opened and a reward
                        // or completion was reported. For example, closing a 30-second video at 5
                        // seconds leaves rewardGranted false, so the no-ad suggestion is shown and
                        // its confirm resumes the launch through noAdCallback. Other channels
                        // resume in every case.
                        if (ChannelUtils.isGoogleChannel()) {
                            if (rewardedVideoOpened &&
                                rewardGranted) {
                                resumePendingApp();
                            } else {
                                SuggestNoADDialog.showSuggestion(getContext());
                            }
                        }else{
                            resumePendingApp();
                        }

                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        rewardGranted = true;
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {

                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        rewardGranted = true;
                    }
                });
                AdManager.getInstance().setAdListener(new AdEventListener() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdClosed() {
                        resumePendingApp();
                    }

                    @Override
                    public void onAdFailed() {

                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdLeftApplication() {

                    }
                });
                if (AdManager.getInstance().isRewardedVideoLoaded()) {
                    DialogFactory.showVideoAdTip(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both flags are reset just before the video is shown, so state left
                            // from an earlier video cannot satisfy the close check.
                            rewardedVideoOpened = false;
                            rewardGranted = false;
                            AdManager.getInstance().showRewardedVideo();
                        }
                    });

                } else {
                    AdManager.getInstance().showInterstitial(XApp.getInstance());
                }
                // Bring the task of the ad activity to the front
                List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED | ActivityManager.RECENT_IGNORE_UNAVAILABLE);
                // Looks for a task whose base activity class is the ads library's AdActivity and
                // raises only the first match; a SecurityException from moveTaskToFront is logged
                // and the loop still stops. This scan runs right after the tip dialog or
                // interstitial call.
                for (ActivityManager.RecentTaskInfo recentTaskInfo : recentTasks) {
                    if(recentTaskInfo.baseIntent != null
                        && recentTaskInfo.baseIntent.getComponent() != null
                        && recentTaskInfo.baseIntent.getComponent().getClassName() != null
                        && recentTaskInfo.baseIntent.getComponent().getClassName().equals("com.google.android.gms.ads.AdActivity")) {
                        try {
                            activityManager.moveTaskToFront(recentTaskInfo.id, 0);
                        }catch (SecurityException e){
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            } else {
                // No ad is ready: the parked app is dropped, a new interstitial load is requested
                // and the game starts immediately.
                pendingApp = null;
                AdManager.getInstance().reloadInterstitial(XApp.getInstance());
                startGame(appInfo);
            }
        } else {
            startGame(appInfo);
        }
    }

    /**
     * startGame may return early while another launch is running, but pendingApp is cleared either
     * way, so a resumed app is not retried.
     */
    public void resumePendingApp() {
        if (pendingApp != null) {
            startGame(pendingApp);
            pendingApp = null;
        }
    }

    /**
     * The message and positive label depend on whether the addon is outdated or in another state;
     * the positive action opens the market page of the addon package on the Google channel,
     * otherwise a download page, and then dismisses the dialog.
     */
    private void show64BitPrompt(AppInfo appInfo, int addonState) {
        String packageName = CoreManager.getInstance().getAddonPackageName();
        DialogFactoryLib.LaunchAppPromptDialog dialog = DialogFactoryLib.createLaunchAppPromptDialog(getActivity());
        dialog.setMessage(addonState == AddonStateHelper.STATE_OUTDATED ? R.string.launch_app_64bit_prompt2
            : R.string.launch_app_64bit_prompt1);
        dialog.setCancelText(R.string.cancel);
        dialog.setPositiveButton(addonState == AddonStateHelper.STATE_OUTDATED ? R.string.update_now : R.string.downloading,
            (view) -> {
                if (ChannelUtils.isGoogleChannel()) {
                    MarketLauncher.openMarket(packageName);
                } else {
                    Uri uri = Uri.parse("http://www.download.example/");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                dialog.dismiss();
            });
    }

    /**
     * The grant action tries the primary settings intent and, if starting it throws, the fallback
     * intent; a null intent at either step ends quietly.
     */
    private void showLauncherPermissionPrompt() {
        DialogFactoryLib.LaunchAppPromptDialog dialog = DialogFactoryLib.createLaunchAppPromptDialog(getActivity());
        dialog.setMessage(R.string.launcher64_permission_notice);
        dialog.setCancelText(R.string.cancel);
        dialog.setPositiveButton(R.string.grant,
            (view) -> {
                dialog.dismiss();
                Intent intent = PermissionIntents.getSettingsIntent(getContext());
                if (intent != null) {
                    try {
                        startActivity(intent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        intent = PermissionIntents.getFallbackSettingsIntent(getContext());
                        if (intent != null) {
                            try {
                                startActivity(intent);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                }
            });
    }

    /**
     * Kept per fragment instance, so a recreated fragment shows the prompt once more.
     */
    private boolean firstOverlayPrompt = true;
    /**
     * Choosing "already enabled" goes straight to launchWithAd and skips the special-package
     * warnings in launchApp; the other button only opens overlay settings, so the user has to tap
     * the tile again afterwards.
     */
    private void showOverlayPrompt(AppInfo appInfo) {
        DialogFactoryLib.LaunchAppPromptDialog dialog = DialogFactoryLib.createLaunchAppPromptDialog(getActivity());
        dialog.setTitle(R.string.config_key_map);
        dialog.setMessage(R.string.overlay_permission_request);
        dialog.setNegativeButton(R.string.has_enable_overlay,
            (view) -> {
                dialog.dismiss();
                launchWithAd(appInfo);
            });
        dialog.setPositiveButton(R.string.enable_overlay,
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    PermissionHelper.openOverlaySettings(getActivity());
                }
            });
    }

    /**
     * Reports the launch to analytics, fake-location and usage tracking, then hands the app to
     * LaunchAppHelper. onReady shows a loading dialog; onResult dismisses it, clears launching and
     * branches on the result code. Both callbacks return early once the fragment is no longer
     * added.
     */
    private void startGame(AppInfo appInfo) {
        if (launching) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        AnalyticsReporter.reportLaunchApp(appInfo.packageName);
        FakeLocationLauncher.reportLaunchWithFakeLocation(getActivity(), appInfo.packageName);
        ((XActivity) getActivity()).reportAppUsage(appInfo.packageName);
        promptDialog = null;
        launching = true;
        LaunchAppHelper.getInstance().launch(getActivity(), appInfo, false,
            new LaunchAppHelper.LaunchCallback() {
                @Override
                public void onReady(AppInfo launchedApp) {
                    if (isAdded() == false) {
                        return;
                    }
                    promptDialog = DialogFactory.showStartupLoading(getActivity(), launchedApp.packageName);
                }

                @Override
                public void onResult(AppInfo launchedApp, int resultCode, Runnable proceed) {
                    if (isAdded() == false) {
                        return;
                    }
                    if (promptDialog != null) {
                        promptDialog.dismiss();
                        promptDialog = null;
                    }
                    launching = false;
                    // A 64-bit requirement is handled in two stages: a missing or outdated addon
                    // gets the download prompt, and an installed addon without provider permission
                    // gets the permission prompt; otherwise nothing further happens here.
                    if (resultCode == LaunchAppHelper.RESULT_NEEDS_64BIT) {
                        int addonState = AddonStateHelper.getAddonState();

                        if (addonState != AddonStateHelper.STATE_INSTALLED) {
                            show64BitPrompt(appInfo, addonState);
                            return;
                        } else if (AddonContentProvider.hasPermission() == false) {
                            showLauncherPermissionPrompt();
                            return;
                        }
                    } else if (resultCode == LaunchAppHelper.RESULT_OK) {
                        // A successful launch rebuilds the grid from the manager.
                        reloadAppList();
                    } else if (resultCode == LaunchAppHelper.RESULT_CONFIRM) {
                        // The first action opens the GMS page with forced login; the second runs
                        // the proceed callback supplied by LaunchAppHelper.
                        DialogFactory.showGmsWarning(getActivity(), (v) -> {
                            startActivity(new Intent(getActivity(), AddGmsActivity.class)
                                .putExtra(AddGmsActivity.forceLoginExtra, true));
                        }, v -> {
                            proceed.run();
                        });
                        return;
                    }
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The treasure-box animation runs only while the fragment is resumed; onPause stops it.
        if (treasureBox != null) {
            treasureBox.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (treasureBox != null) {
            treasureBox.stop();
        }
    }

    /**
     * Pushes the helper's current device list into the header indicator, and does nothing while
     * the indicator does not exist yet.
     */
    private void updateDeviceIndicator() {
        InputDeviceHelper helper = InputDeviceHelper.getInstance();
        if(deviceIndicator != null) {
            deviceIndicator.setDevices(helper.getDevices());
        }
    }

    /**
     * Rebuilds the shared appList: with push games [p1] and managed games [g1, g2], the grid gets
     * [p1, g1, g2]. Returns early before the view exists.
     */
    public void reloadAppList() {
        if (gameLauncher == null) {
            return;
        }
        List<AppInfo> newList = GameListManager.getInstance().getGameList();

        appList.clear();
        appendPushApps(appList);
        appList.addAll(newList);

        gameLauncher.setNewAppList(appList);
    }

    public void appendPushApps(List<AppInfo> appInfos) {

        // A null or empty push list adds nothing.
        List<AppInfo> appPushs = AppPushHelper.getInstance().getMiniGamesList();
        if (appPushs != null && appPushs.size() > 0) {
            for (AppInfo info : appPushs) {
                appInfos.add(info);
            }
        }
    }

    /**
     * Static nested class, so it holds no implicit reference to the fragment; onConfirm does
     * nothing once the fragment has been collected.
     */
    private static class WeakFragmentHolder implements SuggestNoADDialog.OnSuggestListener {

        WeakReference<HomeFragment> fragmentRef;

        public void bind(HomeFragment fragment) {
            fragmentRef = new WeakReference<HomeFragment>(fragment);
        }

        @Override
        public void onConfirm() {
            if (fragmentRef.get() != null) {
                fragmentRef.get().resumePendingApp();
            }
        }
    }

    /**
     * Ignores empty names and packages already in the list; a new package is added, its key-map
     * config is requested from the cloud, and the grid is rebuilt.
     */
    public void addApp(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (!GameListManager.getInstance().contains(pkg)) {
            GameListManager.getInstance().addApp(pkg);
            // 自动拉取按键配置
            KeyMapClient.getInstance().requestCloudKeyMapConfig(new String[]{pkg}, true, true);
            reloadAppList();
        }
    }

    /**
     * Batch form of addApp: only packages not yet present are added, and all of them go into one
     * config request followed by one reload. For [a, b] with a already present, only b is added
     * and requested; if none is new, nothing happens.
     */
    public void addApps(List<String> pkgs) {
        if (pkgs == null || pkgs.isEmpty()) {
            return;
        }
        ArrayList<String> addPkgs = new ArrayList<>();
        for (String pkg : pkgs) {
            if (!GameListManager.getInstance().contains(pkg)) {
                GameListManager.getInstance().addApp(pkg);
                addPkgs.add(pkg);
            }
        }
        if (!addPkgs.isEmpty()) {
            String[] arr = new String[addPkgs.size()];
            addPkgs.toArray(arr);
            // 自动拉取按键配置
            KeyMapClient.getInstance().requestCloudKeyMapConfig(arr, true, true);
            reloadAppList();
        }
    }

    @Override
    public void onDeviceStatusChanged() {
        // The helper may call back after the fragment is detached, so the indicator is updated
        // only while the fragment is added.
        if (isAdded()) {
            updateDeviceIndicator();
        }
    }

    private class PackageRemovedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name is the scheme-specific part of the package URI. Removals flagged
            // EXTRA_REPLACING belong to an update, so the game stays in the list.
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {
                Uri uri = intent.getData();
                String pkg = uri.getSchemeSpecificPart();
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (replacing) {
                    return;
                }
                GameListManager.getInstance().removeApp(pkg);
                reloadAppList();
            }
        }
    }

    /**
     * Touches inside the grid pass through unhandled. Outside it, while editing, DOWN is consumed
     * so that the matching UP is delivered here and ends edit mode; when not editing, UP triggers
     * performClick and nothing is consumed.
     */
    private class OutsideTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isTouchInside(event, gameLauncher)) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (gameLauncher.isEditing()) {
                        gameLauncher.setEditing(false);
                        return true;
                    }
                    v.performClick();
                    return false;

                case MotionEvent.ACTION_DOWN:
                    if (gameLauncher.isEditing()) {
                        return true;
                    }
                    return false;

                default:
                    break;
            }
            return false;
        }

        /**
         * Compares raw screen coordinates with the view's visible screen rectangle: with the grid
         * visible at (0,300)-(1080,1900), a touch at raw (540,150) counts as outside.
         */
        private boolean isTouchInside(MotionEvent event, View view) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            return rect.contains((int) event.getRawX(), (int) event.getRawY());
        }
    }

    /**
     * Any local broadcast with the mini-games action rebuilds the grid, so the push mini games at
     * its head reflect AppPushHelper's current list.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadAppList();
        }//onReceive
    };




}
