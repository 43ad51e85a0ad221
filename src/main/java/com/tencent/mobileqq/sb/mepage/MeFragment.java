/*
 * Builds the settings page: rows that open other screens, an exit action, an advance-mode status
 * line and ad-removal state driven by billing. onCreateView inflates the layout and stores
 * rootView before initViews runs, because initViews looks up views through rootView. Several rows
 * open their screen only from an interstitial ad's onAdClosed. A ShellStatusMonitor listener keeps
 * the mode text current. A billing connection's purchase listener sets the ad-free flag and
 * broadcasts local actions. onDestroyView unregisters the monitor listener and releases billing. A
 * debug panel for copying and requesting keymap config appears only when a test server file
 * exists.
 */
package com.tencent.mobileqq.sb.mepage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.melsavio.supreme.SupremeHelper;
import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.client.helper.ClientHelper;
import com.google.android.gms.ads.AdListener;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.XActivity;
import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.sb.convert.log.ToLog;
import com.tencent.mobileqq.sb.czkeymap.utils.AdConfigManager;
import com.tencent.mobileqq.sb.czkeymap.utils.AdType;
import com.tencent.mobileqq.sb.czkeymap.utils.KeymapPrefs;
import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;
import com.tencent.mobileqq.sb.fakelocation.ChooseLocationActivity;
import com.tencent.mobileqq.sb.handlecorrecte.CorrecteActivity;
import com.tencent.mobileqq.sb.homepage.apppush.GameListManager;
import com.tencent.mobileqq.sb.homepage.bean.AppInfo;
import com.tencent.mobileqq.sb.mepage.misc.ShellStatusMonitor;
import com.tencent.mobileqq.sb.mepage.widget.SimpleInfoLayout;
import com.tencent.mobileqq.shell.utils.AdFreeStore;
import com.tencent.mobileqq.shell.utils.AnalyticsReporter;
import com.tencent.mobileqq.shell.utils.AsyncUtils;
import com.tencent.mobileqq.shell.utils.TvUtils;
import com.tencent.mobileqq.shell.utils.FileUtils;
import com.tencent.mobileqq.shell.utils.GoogleBillingUtils;
import com.tencent.mobileqq.shell.utils.UpdateChecker;
import com.tencent.mobileqq.sb.widget.EarnCashItemLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @file MeFragment
 * @brief 我的fragment 包含应用配置 关于我们 评价
 */
public class MeFragment extends Fragment implements ShellStatusMonitor.StateListener {

    private SimpleInfoLayout manageGameLayout;
    private SimpleInfoLayout advanceModeLayout;
    private SimpleInfoLayout handleCorrecteLayout;
    private SimpleInfoLayout aboutLayout;
    private SimpleInfoLayout evaluateLayout;
    private SimpleInfoLayout updateLayout;
    private SimpleInfoLayout removeAdLayout;
    private SimpleInfoLayout addGmsLayout;
    private TextView exitView;
    /**
     * Guards exitApp against repeated taps; initViews resets it to false each time the view is
     * built.
     */
    private boolean exiting;
    private EarnCashItemLayout earnCashLayout;
    /**
     * Created in initViews, so it is non-null from onCreateView until onDestroyView releases it.
     */
    private GoogleBillingUtils billingUtils;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        manageGameLayout = view.findViewById(R.id.layout_manage_game);
        advanceModeLayout = view.findViewById(R.id.layout_advance_mode);
        // The advance-mode row stays visible only on API levels 21 through 25; below 21 or from 26
        // on it is hidden.
        if ((android.os.Build.VERSION.SDK_INT < 21)
                || android.os.Build.VERSION.SDK_INT >= 26) {
            advanceModeLayout.setVisibility(View.GONE);
        }
        handleCorrecteLayout = view.findViewById(R.id.layout_handle_correcte);
        aboutLayout = view.findViewById(R.id.layout_about);
        evaluateLayout = view.findViewById(R.id.layout_evaluate);
        updateLayout = view.findViewById(R.id.layout_update);
        removeAdLayout = view.findViewById(R.id.layout_remove_ad);
        addGmsLayout = view.findViewById(R.id.layout_add_gms);
        final SharedPreferences mAddGmsEnterStatus = getActivity()
                .getSharedPreferences("Add_GMS", Activity.MODE_PRIVATE);
        // The red dot stays until the Add GMS screen is opened once, since openAddGms stores
        // enter_activity as true and clears the dot.
        if (!mAddGmsEnterStatus.getBoolean("enter_activity", false)) {
            addGmsLayout.setRedDot(true);
        }
        updateLayout.setOnClickListener(v -> {
            new UpdateChecker().checkUpdate(getActivity(), true);
            AnalyticsReporter.reportCheckUpdate();
        });
        earnCashLayout = view.findViewById(R.id.layout_earn_cash);
        earnCashLayout.setOnClickListener(v -> startActivity(new Intent(getContext(), EarnCashActivity.class)));
        exitView = view.findViewById(R.id.layout_exit);
        exiting = false;
        exitView.setOnClickListener(v -> exitApp());
        evaluateLayout.setOnClickListener(v -> FileUtils.rateApp(getActivity()));
        // Navigation waits for the interstitial's onAdClosed, and the activity null check skips it
        // when the fragment has been detached while the ad was showing.
        manageGameLayout.setOnClickListener(
                v -> ((XActivity) getActivity()).showInterstitialAd(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (getActivity() == null) {
                            return;
                        }
                        startActivity(new Intent(getActivity(), GameManageActivity.class));
                    }
                }));
        advanceModeLayout.setOnClickListener(
                v -> ((XActivity) getActivity()).showInterstitialAd(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (getActivity() == null) {
                            return;
                        }
                        startActivity(new Intent(getContext(), ActivationActivity.class));
                    }
                }));

        handleCorrecteLayout
                .setOnClickListener(v -> ((XActivity) getActivity())
                        .showInterstitialAd(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                if (getActivity() == null) {
                                    return;
                                }
                                startActivity(new Intent(getContext(), CorrecteActivity.class));
                            }
                        }));

        aboutLayout.setOnClickListener(v -> startActivity(new Intent(getContext(), AboutActivity.class)));
        evaluateLayout.setOnClickListener(v -> {
            AnalyticsReporter.reportEnterCommentPage();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + XApp.getInstance().getPackageName());
            intent.setData(uri);
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
        });
        // The default shows the right image and hides the right text; showAdRemovedState swaps the
        // two.
        removeAdLayout.setRightTextVisibility(View.GONE);
        removeAdLayout.setRightImageVisibility(View.VISIBLE);
        removeAdLayout
                .setOnClickListener(v -> getActivity().startActivity(new Intent(getContext(),
                        NoAdActivity.class)));
        addGmsLayout.setOnClickListener(v -> {
            openAddGms();
        });
        // The listener is registered before monitoring starts, and onDeviceStatusChanged then
        // refreshes the mode text; updateModeText below sets the starting text.
        ShellStatusMonitor.getInstance().addStateListener(this);
        ShellStatusMonitor.getInstance().startMonitoring();
        updateModeText();
        initDebugPanel(view);
        initBilling();
        // The remove-ad row is hidden whenever the config disables the NOADS_BUTTON ad type,
        // regardless of purchase state.
        if (!AdConfigManager.getInstance()
                .isAdEnabled(AdType.NOADS_BUTTON.number())) {
            removeAdLayout.setVisibility(View.GONE);
        }

        // rootView is already set here because onCreateView assigns it before calling initViews.
        rootView.findViewById(R.id.image_no_ad).setOnClickListener(v -> {
            getActivity().startActivity(new Intent(getContext(), NoAdActivity.class));
        });

        rootView.findViewById(R.id.layout_fake_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((XActivity) getActivity()).showInterstitialAd(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // This handler also returns if the activity is finishing, not only when it
                        // is detached.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        getActivity()
                                .startActivity(new Intent(getActivity(), ChooseLocationActivity.class));
                    }
                });
            }
        });
    }

    /**
     * Clears the paid flag and shows the no-ad button; the rootView check covers calls made before
     * onCreateView has run.
     */
    public void showAdButton() {
        AdConfigManager.getInstance().setUserPaid(false);
        if (rootView != null) {
            rootView.findViewById(R.id.image_no_ad).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the paid flag, hides the no-ad button and makes the remove-ad row show its text instead
     * of its image; each view change is skipped if the views do not exist yet.
     */
    public void showAdRemovedState() {
        AdConfigManager.getInstance().setUserPaid(true);
        if (rootView != null) {
            rootView.findViewById(R.id.image_no_ad).setVisibility(View.GONE);
        }
        if (removeAdLayout != null) {
            removeAdLayout.setRightImageVisibility(View.GONE);
            removeAdLayout.setRightTextVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化计费相关工具类
     */
    private void initBilling() {
        // The listener is added after connect, and onDestroyView removes it before release.
        billingUtils = new GoogleBillingUtils();
        billingUtils.connect();
        billingUtils.addPurchasesQueryListener(purchaseListener);
    }

    /**
     * The screen is started first; commit() then writes enter_activity synchronously, and the red
     * dot is removed for the current view.
     */
    private void openAddGms() {
        getActivity().startActivity(new Intent(getContext(), AddGmsActivity.class));
        getActivity().getSharedPreferences("Add_GMS",
                Activity.MODE_PRIVATE).edit().putBoolean("enter_activity", true).commit();
        addGmsLayout.setRedDot(false);
    }

    /**
     * Undoes what initViews set up: removes the state listener so the monitor stops calling
     * updateModeText, removes the purchase listener, then releases billing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ShellStatusMonitor.getInstance().removeStateListener(this);
        if (purchaseListener != null) {
            billingUtils.removePurchasesQueryListener(purchaseListener);
        }
        billingUtils.release();
    }

    /**
     * This can be called before onCreateView, so the row check here and the one inside
     * updateModeText prevent touching views that do not exist yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (manageGameLayout != null) {
            // On a TV device, focus moves to the manage-game row whenever the page becomes
            // visible.
            if (TvUtils.isTvDevice(XApp.getInstance()) && isVisibleToUser) {
                manageGameLayout.requestFocus();
            }
        }

        updateModeText();
    }

    /**
     * Picks R.string.actived when the monitor reports running and R.string.notactive otherwise,
     * and reads it from the application's resources, so no attached activity is needed.
     */
    private void updateModeText() {
        if (advanceModeLayout != null) {
            final String active = XApp.getInstance().getResources().getString(ShellStatusMonitor.getInstance().isRunning() ? R.string.actived
                    : R.string.notactive);
            advanceModeLayout.setSecondTitleText(active);
        }
    }

    /**
     * Finishes the activity at once and then, 300 ms later, hands the shutdown to the deferred
     * manager: it kills all apps, stops the client if the core has started, and ends this process.
     */
    private void exitApp() {
        if (exiting) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }

        exiting = true;

        new Handler().postDelayed(() -> {
            AsyncUtils.getDeferredManager()
                    .when(() -> {
                        // If killAllApps or ClientHelper.stop throws, the exception is only
                        // printed and killProcess is skipped, so the process keeps running.
                        try {
                            CoreManager.get().killAllApps();
                            if (CoreManager.get().isStarted()) {
                                ClientHelper.stop();
                            }
                            Process.killProcess(Process.myPid());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    });
        }, 300);

    }

    /**
     * The debug rows are shown and wired only when XApp reports a test server file; otherwise
     * layout_hide keeps its layout state and has no listeners from here.
     */
    private void initDebugPanel(View view) {
        if (XApp.getInstance().hasTestServerFile()) {
            view.findViewById(R.id.layout_hide).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_copy_keymap).setOnClickListener(v -> copyKeymapConfig());
            view.findViewById(R.id.layout_request_keymap).setOnClickListener(v -> requestKeymapConfig());
        }
    }

    /**
     * Reads keymap_local_config_json through KeymapPrefs on a background thread and writes it
     * under the same name at the root of external storage, overwriting any existing file.
     */
    private void copyKeymapConfig() {
        final Handler handler = new Handler();
        // The Handler is created here, on the thread that calls this method, so posts from the
        // worker thread run back on that thread.
        final File file = new File(Environment.getExternalStorageDirectory(), "keymap_local_config_json");
        Thread copyToSdcardThread = new Thread() {
            @Override
            public void run() {
                String json = KeymapPrefs.readFileToString(getActivity(),
                        "keymap_local_config_json");
                PrintStream printStream = null;
                try {
                    printStream = new PrintStream(new FileOutputStream(file));
                    // If the read returned null, PrintStream.print writes the text "null".
                    printStream.print(json);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // FileNotFoundException can only come from the FileOutputStream constructor,
                    // so printStream is still null here; the return skips the toast.
                    return;
                } finally {
                    if (printStream != null) {
                        printStream.close();
                    }
                }
                // The handler was created on the calling thread, so the toast is posted back
                // there. It is shown only when the file could be opened and while the fragment is
                // still attached.
                handler.post(() -> {
                    if (MeFragment.this.getActivity() != null) {
                        Toast.makeText(
                                XApp.getInstance(),
                                "copy success!\npath: /sdcard/keymap_local_config_json",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        // An InternalError from start() is logged, and the copy does not happen.
        try {
            copyToSdcardThread.start();
        } catch (InternalError e) {
            ToLog.printError("MeFragment", "thread start error", e);
        }
    }

    /**
     * Collects the package names of the game list and sends them in one cloud keymap request. An
     * empty list, or a list whose names are all empty, returns without a request. For example,
     * entries named a, "" and b give the array {a, b}.
     */
    private void requestKeymapConfig() {
        GameListManager manager = GameListManager.getInstance();
        List<AppInfo> list = manager.getGameList();
        if (list == null || list.size() <= 0) {
            ToLog.e("ConfigManager", "initKeymapService pkg size == 0");
            return;
        }
        List<String> pkgs = new ArrayList<>();
        for (AppInfo info : list) {
            if (TextUtils.isEmpty(info.packageName)) {
                continue;
            }
            pkgs.add(info.packageName);
        }
        if (pkgs.size() <= 0) {
            return;
        }
        for (String pkg : pkgs) {
            ToLog.e("ConfigManager", "TEST: request http keymap config pkg = " + pkg);
        }
        String[] pkgArr = new String[pkgs.size()];
        // The array is sized to pkgs, so toArray fills it in place and returns it.
        pkgs.toArray(pkgArr);

        KeyMapClient.getInstance().requestCloudKeyMapConfig(pkgArr, true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ticker runs only between onResume and onPause, so it does not tick while the page is
        // paused.
        if (earnCashLayout != null) {
            earnCashLayout.startTicker();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (earnCashLayout != null) {
            earnCashLayout.stopTicker();
        }
    }

    @Override
    public void onDeviceStatusChanged() {
        updateModeText();
    }

    /**
     * Built when the fragment is constructed, so it is non-null by the time initBilling registers
     * it.
     */
    private GoogleBillingUtils.PurchasesQueryListener purchaseListener =
            new GoogleBillingUtils.PurchasesQueryListener() {
                @Override
                public void onPurchasesLoaded(List<Purchase> purchases) {
                    // The decision comes from billingUtils via hasPurchasedAdRemoval; the result
                    // is saved in AdFreeStore and sent as a local broadcast, action_removed_ad
                    // when an ad-free SKU is owned and ACTION_SHOW_AD_BUTTON otherwise.
                    if (hasPurchasedAdRemoval()) {
                        AdFreeStore.setAdFree(true);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent()
                                .setAction("action_removed_ad"));
                    } else {
                        AdFreeStore.setAdFree(false);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent()
                                .setAction("ACTION_SHOW_AD_BUTTON"));
                    }
                    // GMS is turned off when AdFreeStore reports no purchase and GMS is enabled;
                    // when a purchase exists, an analytics event is recorded instead.
                    if (!AdFreeStore.hasPurchased(billingUtils)
                            && SupremeHelper.isGmsEnabled()) {
                        SupremeHelper.disableGms();
                    } else if (AdFreeStore.hasPurchased(billingUtils)) {
                        MobclickAgent.onEvent(XApp.getInstance()
                                ,"GMS_HAS_PURCHASED");
                    }
                }

                @Override
                public void onPurchasesEmpty() {
                    AdFreeStore.setAdFree(false);
                    AdConfigManager.getInstance().setUserPaid(false);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent()
                            .setAction("ACTION_SHOW_AD_BUTTON"));
                    if (SupremeHelper.isGmsEnabled()) {
                        SupremeHelper.disableGms();
                    }
                }
            };

    /**
     * Returns false for a null or empty purchase list, otherwise true at the first purchase whose
     * SKU AdFreeStore treats as ad-free. For example, a list of one ordinary SKU followed by an
     * ad-free SKU returns true on the second item.
     */
    public boolean hasPurchasedAdRemoval() {
        List<Purchase> purchaseList = billingUtils.getPurchases();
        if (purchaseList == null || purchaseList.size() == 0) {
            return false;
        }
        for (Purchase purchase : purchaseList) {
            if (AdFreeStore.isAdFreeSku(purchase.getSku())) {
                return true;
            }
        }
        return false;
    }
}
