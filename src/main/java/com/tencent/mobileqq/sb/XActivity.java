/*
 * onCreate builds the main screen in a fixed order: pages, then ad setup, then the splash, then
 * event and broadcast registration, then push-target routing and the update check. onDestroy
 * clears the handler's posts and undoes both registrations. The three fragments live in pages,
 * indexed by the PAGE_ constants. The pager, tabs, broadcast receiver and EventBus handler all
 * reach the fragments through those indices. One Handler drives the splash timeout and is cleared
 * whenever the splash hides, and showInterstitialAd lets other screens put navigation behind the
 * interstitial.
 */
package com.tencent.mobileqq.sb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.melsavio.ad.AdConfig;
import com.melsavio.ad.AdManager;
import com.melsavio.ad.callback.AdEventListener;
import com.squareup.picasso.Picasso;
import com.tencent.mobileqq.sb.czkeymap.bean.AdIdUtils;
import com.tencent.mobileqq.sb.czkeymap.bean.SplashConfigItem;
import com.tencent.mobileqq.sb.czkeymap.helper.VersionControlHelper;
import com.tencent.mobileqq.sb.czkeymap.utils.AdConfigManager;
import com.tencent.mobileqq.sb.czkeymap.utils.AdType;
import com.tencent.mobileqq.sb.event.AppAddedEvent;
import com.tencent.mobileqq.sb.fcm.JumpRouter;
import com.tencent.mobileqq.sb.featureapppage.FeatureappFragment;
import com.tencent.mobileqq.sb.homepage.HomeFragment;
import com.tencent.mobileqq.sb.homepage.apppush.SplashHelper;
import com.tencent.mobileqq.sb.mepage.MeFragment;
import com.tencent.mobileqq.sb.mepage.NoAdActivity;
import com.tencent.mobileqq.sb.mepage.misc.ShellStatusMonitor;
import com.tencent.mobileqq.sb.widget.MatrixImageView;
import com.tencent.mobileqq.sb.widget.SplashCashView;
import com.tencent.mobileqq.shell.utils.AnalyticsReporter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: shows the splash the online config picks, then hosts the Home, Featured and Me
 * pages and switches between them with the tabs below.
 */
public class XActivity extends BaseActivity {

    public static final int PAGE_HOME = 0;
    public static final int PAGE_FEATURED = 1;
    public static final int PAGE_ME = 2;

    /**
     * Milliseconds before the splash hides by itself when it is neither skipped nor tapped.
     */
    private static final long SPLASH_DURATION = 3000;

    /**
     * Created while the activity is built on the main thread, so posted runnables such as the
     * splash timeout run there; hideSplash clears all of its messages.
     */
    private final Handler handler = new Handler();
    /**
     * Index order must match the PAGE_ constants and the tab array; PageAdapter replaces entries
     * with the fragments the manager restores.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private ViewPager viewPager;
    private TextView[] tabs;
    private View splashLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x);
        // Pages are set up first, because the broadcast receiver and the event handler registered
        // below reach the fragments through pages.
        initPages();
        initAds();
        showSplash();
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_removed_ad");
        filter.addAction("ACTION_SHOW_AD_BUTTON");
        filter.addAction("ACTION_REFRESH_APP_LIST");
        // These three actions drive the ad-removed, ad-button and list-refresh branches of
        // localReceiver, which stays registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);
        // A push notification tapped while the app was not running opens it with its target.
        JumpRouter.getInstance().readTarget(getIntent().getExtras());
        JumpRouter.getInstance().launch(this);
        // After an app update, the saved key maps that the version log names are cleared.
        VersionControlHelper.getInstance().checkUpdate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending splash timeout so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }

    /**
     * Ads start once consent is answered (the form shows on this activity); then the native ads of
     * the add-app list and the game-launch rewarded video load. The interstitial preloads with init.
     */
    private void initAds() {
        AdManager.getInstance().targetActivityClass = NoAdActivity.class;
        // Stored here, not run; it uses the application context, so the requests it makes do not
        // hold this activity.
        AdManager.getInstance().pendingAction = () -> {
            AdManager.getInstance().loadNativeAds(getApplicationContext(), AdIdUtils.get().getAddAppNativeId(),
                    AdManager.DEFAULT_NATIVE_COUNT);
            AdManager.getInstance().loadRewardedVideo(getApplicationContext(), AdIdUtils.get().getLaunchAppRewardId());
        };
        // The unit id given here is the launch-app interstitial, which showInterstitialAd shows
        // only when the second-page ad type is enabled.
        AdManager.getInstance().init(this, new AdConfig().setAppId(AdIdUtils.get().getAppId())
                .setAdUnitId(AdIdUtils.get().getLaunchAppInterstitialId()), true);
    }

    private void initPages() {
        pages.add(new HomeFragment());
        pages.add(new FeatureappFragment());
        pages.add(new MeFragment());
        viewPager = findViewById(R.id.view_pager_main);
        // A limit equal to the page count keeps every page attached while the pager is shown, so
        // switching tabs does not drop a fragment.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_featured),
                findViewById(R.id.tab_me)};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each lambda captures its own index.
            final int page = i;
            tabs[i].setOnClickListener(v -> showPage(page));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
                // Only entering the Me page is reported; other page changes just recolor the tabs.
                if (position == PAGE_ME) {
                    AnalyticsReporter.reportEnterMePage();
                }
            }
        });
        // The pager starts on page 0 without an onPageSelected call, so the first tab colors are
        // set by hand.
        updateTabs(PAGE_HOME);
    }

    private void updateTabs(int selected) {
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab takes the first color and the rest take the second; with selected
            // 2, only tabs[2] gets the first color.
            tabs[i].setTextColor(i == selected ? 0xFF5E35B1 : 0xFF888888);
        }
    }

    public void showPage(int page) {
        viewPager.setCurrentItem(page);
    }

    /**
     * The casts here rely on initPages having filled each slot with the matching fragment type.
     */
    public HomeFragment getHomeFragment() {
        return (HomeFragment) pages.get(PAGE_HOME);
    }

    public FeatureappFragment getFeatureappFragment() {
        return (FeatureappFragment) pages.get(PAGE_FEATURED);
    }

    public void showFeatureAppPage() {
        showPage(PAGE_FEATURED);
    }

    /**
     * Shows the second-page interstitial when it is allowed and loaded. The listener's onAdClosed
     * is always called, after the ad or at once, so callers open their next screen there.
     */
    public void showInterstitialAd(AdListener listener) {
        if (AdConfigManager.getInstance().isAdEnabled(AdType.SECOND_PAGE_INTERSTITIAL.number())
                && AdManager.getInstance().isInterstitialLoaded()) {
            // Replaces the manager's listener on each show, so only the latest caller's onAdClosed
            // is forwarded.
            AdManager.getInstance().setAdListener(new AdEventListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailed() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    listener.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                }
            });
            AdManager.getInstance().showInterstitial(this);
        } else {
            listener.onAdClosed();
        }
    }

    /** Reports a game start with whether the key-map service was up. */
    public void reportAppUsage(String pkg) {
        AnalyticsReporter.reportLaunchAppForShell(pkg, ShellStatusMonitor.getInstance().isRunning());
    }

    /**
     * MAIN thread mode runs this on the main thread, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppAdded(AppAddedEvent event) {
        getHomeFragment().addApp(event.packageName);
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so the fragments can be updated directly
     * here.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The Me page keeps the paid flag; the other pages follow it.
            if (TextUtils.equals(action, "action_removed_ad")) {
                ((MeFragment) pages.get(PAGE_ME)).showAdRemovedState();
                getHomeFragment().hideNoAdButton();
                getHomeFragment().clearAdBanner();
                getFeatureappFragment().hideAd();
            } else if (TextUtils.equals(action, "ACTION_SHOW_AD_BUTTON")) {
                ((MeFragment) pages.get(PAGE_ME)).showAdButton();
                getHomeFragment().showNoAdButton();
            } else if (TextUtils.equals(action, "ACTION_REFRESH_APP_LIST")) {
                getHomeFragment().reloadAppList();
            }
        }
    };

    /**
     * Image, video and earn-cash items show for a few seconds or until skipped; the default item
     * (and the ad networks' splash, which has no SDK here) shows none.
     */
    private void showSplash() {
        // Looked up before the type check, so hideSplash has the layout even when no splash is
        // shown.
        splashLayout = findViewById(R.id.layout_splash);
        SplashConfigItem item = SplashHelper.getInstance().pickSplashItem();
        View content;
        if (item.type == SplashConfigItem.TYPE_IMAGE) {
            MatrixImageView image = findViewById(R.id.splash_image);
            Picasso.with(this).load(item.url).into(image);
            content = image;
        } else if (item.type == SplashConfigItem.TYPE_VIDEO) {
            VideoView video = findViewById(R.id.splash_video);
            // The video is read from the external cache dir, named by the item id; id 7 gives
            // 7.mp4.
            video.setVideoPath(new File(getExternalCacheDir(), item.id + ".mp4").getPath());
            video.start();
            content = video;
        } else if (item.type == SplashConfigItem.TYPE_CASH) {
            SplashCashView cash = findViewById(R.id.splash_cash);
            cash.startRotation();
            content = cash;
        } else {
            // The default item returns before anything is recorded or shown, and it posts no
            // timeout.
            return;
        }
        // Recorded only for items that are about to be shown.
        SplashHelper.getInstance().recordShown(item);
        content.setVisibility(View.VISIBLE);
        // Without a target url the content is not clickable, and only skip or the timeout hides
        // it.
        if (!TextUtils.isEmpty(item.targetUrl)) {
            content.setOnClickListener(v -> {
                hideSplash();
                // The splash hides first, so going back from the browser lands on the main pages.
                WebViewActivity.start(this, item.targetUrl);
            });
        }
        splashLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.text_skip).setOnClickListener(v -> hideSplash());
        // Skip, tap and this timeout all end in hideSplash, which clears the handler, so whichever
        // path runs first wins and the rest do nothing.
        handler.postDelayed(this::hideSplash, SPLASH_DURATION);
    }

    private void hideSplash() {
        // Cancels the pending timeout, whichever path called in.
        handler.removeCallbacksAndMessages(null);
        // A second call, or a call when the splash was never shown, stops here.
        if (splashLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        // The cash rotation and the video are both stopped, whichever item was shown.
        splashLayout.setVisibility(View.GONE);
        ((SplashCashView) findViewById(R.id.splash_cash)).stopRotation();
        ((VideoView) findViewById(R.id.splash_video)).stopPlayback();
    }

    /** Keeps the page list pointing at the fragments the manager restores after recreation. */
    private class PageAdapter extends FragmentPagerAdapter {

        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the fragment manager has no fragment for this position.
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter returns the fragment the manager already holds for this
            // position when there is one; writing it back into pages keeps the getters and casts
            // pointing at the live fragment after recreation.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            pages.set(position, fragment);
            return fragment;
        }
    }
}
