/*
 * Runs a daily spin-wheel page. Before each spin the wheel calls canSpin, which requires storage
 * and phone-state permissions, a network and spins left. onSpinEnd then maps the stop position to
 * a coin award, an interstitial ad or a rewarded video. Every award goes through addCoinAndUpdate.
 * The balance is also loaded at start, after permission is granted and when a withdraw broadcast
 * arrives; both paths parse the returned coin total and show it as coins and as money at one
 * million coins per unit. Ads are created at the end of onCreate, reloaded before each spin and
 * after each close, and the receiver and rewarded ad are released in onDestroy.
 */
package com.tencent.mobileqq.sb.mepage;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.melsavio.ad.AdManager;
import com.tencent.mobileqq.sb.BaseActivity;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.sb.czkeymap.bean.AdIdUtils;
import com.tencent.mobileqq.sb.mepage.misc.EarnManager;
import com.tencent.mobileqq.sb.mepage.widget.TurntableView;
import com.tencent.mobileqq.shell.utils.AnalyticsReporter;
import com.tencent.mobileqq.sb.widget.CashUserView;

import java.text.DecimalFormat;
import java.util.Map;

import np.ActivityGuard;

public class EarnCashActivity extends BaseActivity {
  /**
   * Preference flag that stays true until the first visit has played the balance zoom animation.
   */
  private static final String firstEarnKey = "KEY_FIRST_EARN";
  private static final String TAG = "EarnCashActivity";
  private ImageView backImage;
  private TextView titleView;
  private TextView spinsLeftView;
  private TextView moneyCountView;
  private TextView coinCountView;
  private ViewGroup moneyWrapper;
  private CashUserView cashUserView;
  private TurntableView turntableView;
  private LinearLayout withdrawPaypalLayout;
  private InterstitialAd interstitialAd;
  /**
   * Created with the activity, so the same instance is registered in onCreate and unregistered in
   * onDestroy.
   */
  private WithdrawReceiver withdrawReceiver = new WithdrawReceiver();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    ActivityGuard.guard(this);
    super.onCreate(savedInstanceState);
    initStatusBar();
    setContentView(R.layout.activity_earn_cash);
    AnalyticsReporter.reportEarnPageEnter();
    // Spin count is refreshed before any view or callback reads getTimesLeft.
    EarnManager.getInstance().refreshSpinTimes(XApp.getInstance());
    backImage = findViewById(R.id.image_back);
    backImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    titleView = findViewById(R.id.text_title);
    titleView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    cashUserView = findViewById(R.id.cash_user_list);

    withdrawPaypalLayout = findViewById(R.id.layout_withdraw_paypal);
    withdrawPaypalLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(EarnCashActivity.this, WithdrawActivity.class);
        startActivity(intent);
      }
    });

    moneyWrapper = findViewById(R.id.layout_money_wrapper);
    // Waits for the first layout pass so that getHeight is known when the pivot is set.
    moneyWrapper.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // Removing itself first keeps this one-shot, since pre-draw fires before every frame.
        moneyWrapper.getViewTreeObserver().removeOnPreDrawListener(this);
        // Only the first visit animates, because the flag is written false right after the
        // animation starts.
        if (XApp.getPrefs().getBoolean(firstEarnKey, true)) {
          // Pivot at the left edge and the vertical centre, so the 1.5x zoom shrinks back toward
          // the left side.
          moneyWrapper.setPivotX(0f);
          moneyWrapper.setPivotY(moneyWrapper.getHeight() / 2f);
          moneyWrapper.setScaleX(1.5f);
          moneyWrapper.setScaleY(1.5f);
          ValueAnimator animator = ValueAnimator.ofFloat(1.5f, 1f);
          // Holds the enlarged state for 800 ms, then shrinks back to 1x over another 800 ms.
          animator.setStartDelay(800);
          animator.setDuration(800);
          animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
              float scale = (float) animation.getAnimatedValue();
              moneyWrapper.setScaleX(scale);
              moneyWrapper.setScaleY(scale);
            }
          });
          animator.start();
          XApp.getPrefs().edit().putBoolean(firstEarnKey, false).apply();
        }
        // Returning false cancels only this drawing pass; the next pass draws with the 1.5 scale
        // already applied.
        return false;
      }
    });
    moneyCountView = findViewById(R.id.text_money_count);
    coinCountView = findViewById(R.id.text_coin_count);

    spinsLeftView = findViewById(R.id.text_spins_left);

    turntableView = findViewById(R.id.turntable_view);
    turntableView.setTurntableCallback(new TurntableView.TurntableCallback() {
      // Checks run in order: permissions (requesting them if missing), then network, then spins
      // left. Only the last can allow a spin, and each refusal shows its own prompt or permission
      // request.
      @Override
      public boolean canSpin() {
        if (!hasPermissions()) {
          requestPermissionsIfNeeded();
          return false;
        } else if (!isNetworkAvailable(EarnCashActivity.this)) {
          EarnNoNormalDialogHelper.showNetworkErrorDialog(EarnCashActivity.this);
          return false;
        } else {
          if (EarnManager.getInstance().getTimesLeft() > 0) {
            return true;
          }
          EarnNoNormalDialogHelper.showNoSpinDialog(EarnCashActivity.this);
          return false;
        }
      }

      @Override
      public void onSpinStart() {
        int left = EarnManager.getInstance().getTimesLeft();
        spinsLeftView.setText(getString(R.string.spins_left_today, left + ""));
        if (!interstitialAd.isLoaded()) {
          interstitialAd.loadAd(AdManager.getInstance().createAdRequestBuilder().build());
        }
        if (!rewardedVideoAd.isLoaded()) {
          rewardedVideoAd.loadAd(AdIdUtils.get().getEarnCashRewardId(),
                AdManager.getInstance().createAdRequestBuilder().build());
        }
      }

      @Override
      public void onSpinEnd(int stopPosition) {
        // Fixed prize table: positions 1, 2, 4, 5 and 7 grant 10000, 500, 100, 200 and 300 coins
        // with a dialog. Positions 0 and 6 try an interstitial and position 3 tries a rewarded
        // video; an ad that isn't loaded falls back to 10 coins. A position outside these cases
        // grants nothing and refreshes nothing.
        switch (stopPosition) {
          case TurntableView.PRIZE_0:
          case TurntableView.PRIZE_6:
            AnalyticsReporter.reportEarnAdNeedShow("INTERSTITIAL");
            if (interstitialAd.isLoaded()) {
              interstitialAd.show();
              // Zero coins still goes through addCoinAndUpdate, so the balance and spins-left text
              // refresh after the spin.
              addCoinAndUpdate(0);
            } else {
              EarnCoinDialogHelper.showEarnCoinDialog(EarnCashActivity.this, 10);
              addCoinAndUpdate(10);
            }
            break;
          case TurntableView.PRIZE_1:
            EarnCoinDialogHelper.showEarnCoinDialog(EarnCashActivity.this, 10000);
            addCoinAndUpdate(10000);
            break;
          case TurntableView.PRIZE_2:
            EarnCoinDialogHelper.showEarnCoinDialog(EarnCashActivity.this, 500);
            addCoinAndUpdate(500);
            break;
          case TurntableView.PRIZE_3:
            AnalyticsReporter.reportEarnAdNeedShow("REWARDED_VIDEO");
            if (rewardedVideoAd.isLoaded()) {
              rewardedVideoAd.show();
              // The 500-coin reward for this video is granted later by onRewardedVideoCompleted,
              // not here.
              addCoinAndUpdate(0);
            } else {
              EarnCoinDialogHelper.showEarnCoinDialog(EarnCashActivity.this, 10);
              addCoinAndUpdate(10);
            }
            break;
          case TurntableView.PRIZE_4:
            EarnCoinDialogHelper.showEarnCoinDialog(EarnCashActivity.this, 100);
            addCoinAndUpdate(100);
            break;
          case TurntableView.PRIZE_5:
            EarnCoinDialogHelper.showEarnCoinDialog(EarnCashActivity.this, 200);
            addCoinAndUpdate(200);
            break;
          case TurntableView.PRIZE_7:
            EarnCoinDialogHelper.showEarnCoinDialog(EarnCashActivity.this, 300);
            addCoinAndUpdate(300);
            break;
        }
      }
    });

    IntentFilter filter = new IntentFilter();
    filter.addAction(PaypalAccountActivity.WITHDRAW_ACTION);
    // Local broadcast within this process, so the receiver reloads the balance when a withdrawal
    // is announced.
    LocalBroadcastManager.getInstance(this).registerReceiver(withdrawReceiver, filter);

    // If permissions are missing, loadCoinCash on the next line returns at once and the balance is
    // loaded from onRequestPermissionsResult instead.
    requestPermissionsIfNeeded();
    loadCoinCash();

    // The spin callbacks above read interstitialAd and rewardedVideoAd, which exist only after
    // this call.
    initAds();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(withdrawReceiver);
    // Releases the rewarded ad instance obtained for this activity in initAds.
    rewardedVideoAd.destroy(this);
  }

  /**
   * Returns true only when an active network exists and reports isAvailable; a null context or no
   * active network gives false.
   */
  public boolean isNetworkAvailable(Context context) {
    if (context == null) {
      return false;
    } else {
      ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = conn.getActiveNetworkInfo();
      if (networkInfo != null) {
        return networkInfo.isAvailable();
      }
    }
    return false;
  }

  private void updateSpinsLeft() {
    int left = EarnManager.getInstance().getTimesLeft();
    spinsLeftView.setText(getString(R.string.spins_left_today, left + ""));
  }

  /**
   * Does nothing without both permissions. Otherwise it fetches the balance asynchronously and
   * posts the view update through runOnUiThread, so the views are touched on the UI thread
   * whichever thread delivers the callback.
   */
  private void loadCoinCash() {
    if (!hasPermissions()) {
      return;
    }
    EarnManager.getInstance().fetchCoinBalance(XApp.getInstance(), new EarnManager.EarnCallback() {
      @Override
      public void onSuccess(final Map<String, String> map) {
        // A reply without a coin entry leaves every view unchanged.
        if(map.get("coin") == null) return;
        final int total = Integer.parseInt(
              map.get("coin"));
        // Groups thousands and keeps up to five decimals, so a total of 1234567 shows as 1,234,567
        // coins and a money value of 1.234567 as 1.23457.
        final DecimalFormat format = new DecimalFormat("###,###,###,###,###.#####");
        // One million coins make one money unit, so 10000 coins are 0.01.
        final double money = total / 1000000.00;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            coinCountView.setText(format.format(total));
            moneyCountView.setText(format.format(money));
            updateSpinsLeft();
          }
        });
      }

      @Override
      public void onError(int code, String msg) {
        Log.e(TAG, "updateCoinCash code:" + code + " msg:" + msg);
      }
    });
  }

  /**
   * Sends the amount to EarnManager and shows the total it returns, with the same parsing and
   * formatting as loadCoinCash. Errors are only logged, so the views keep their old values.
   */
  private void addCoinAndUpdate(int coin) {
    EarnManager.getInstance().addCoin(this, coin, new EarnManager.EarnCallback() {
      @Override
      public void onSuccess(final Map<String, String> map) {
        if(map.get("coin") == null) return;
        final int total = Integer.parseInt(map.get("coin"));
        final DecimalFormat format = new DecimalFormat("###,###,###,###,###.#####");
        final double money = total / 1000000.00;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            coinCountView.setText(format.format(total));
            moneyCountView.setText(format.format(money));
            int left = EarnManager.getInstance().getTimesLeft();
            spinsLeftView.setText(getString(R.string.spins_left_today, left + ""));
          }
        });
      }

      @Override
      public void onError(int code, String msg) {
        Log.e(TAG, "addCoinAndUpdate code:" + code + " msg:" + msg);
      }
    });
  }

  private void initStatusBar() {
    // The status bar colour can only be set from Lollipop on; older versions keep the theme's bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(getResources().getColor(R.color.earn_cash_bg));
    }
  }

  /**
   * Creates both ads and starts their first load. Each listener reloads its ad after close, so the
   * next ad prize can show one.
   */
  private void initAds() {
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(AdIdUtils.get().getEarnCashInterstitialId());
    interstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad(int errorCode) {
        Log.i(TAG, "onAdFailedToLoad " + errorCode);
      }

      @Override
      public void onAdClosed() {
        // Starts the next load as soon as the shown ad closes.
        interstitialAd.loadAd(AdManager.getInstance().createAdRequestBuilder().build());
      }

      @Override
      public void onAdOpened() {
        super.onAdOpened();
        AnalyticsReporter.reportEarnAdShown("INTERSTITIAL");
      }
    });
    interstitialAd.loadAd(AdManager.getInstance().createAdRequestBuilder().build());

    // The rewarded ad instance comes from MobileAds for this context and is destroyed in
    // onDestroy.
    rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
    rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoListenerAdapter() {
      // Records whether the current viewing reached completion: reset when an ad opens, set on
      // completion, read on close.
      private boolean rewardEarned = false;

      @Override
      public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.i(TAG, "onRewardedVideoAdFailedToLoad " + errorCode);
      }

      @Override
      public void onRewardedVideoCompleted() {
        // Completion grants a fixed 500 coins with a dialog; the RewardItem amount is not used,
        // since onRewarded is left empty.
        rewardEarned = true;
        EarnCoinDialogHelper.showEarnCoinDialog(EarnCashActivity.this, 500);
        addCoinAndUpdate(500);
      }

      @Override
      public void onRewardedVideoAdClosed() {
        // Closing before completion shows the watch-full prompt and grants no coins.
        if (!rewardEarned) {
          EarnNoNormalDialogHelper.showWatchFullVideoDialog(EarnCashActivity.this);
        }
        rewardedVideoAd.loadAd(
              AdIdUtils.get().getEarnCashRewardId(),
              AdManager.getInstance().createAdRequestBuilder().build());
      }

      @Override
      public void onRewardedVideoAdOpened() {
        super.onRewardedVideoAdOpened();
        rewardEarned = false;
        AnalyticsReporter.reportEarnAdShown("REWARDED_VIDEO");
      }
    });
    rewardedVideoAd.loadAd(
          AdIdUtils.get().getEarnCashRewardId(),
          AdManager.getInstance().createAdRequestBuilder().build());
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Forwards the resume and pause lifecycle to the user list view while it exists.
    if (cashUserView != null) {
      cashUserView.resume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (cashUserView != null) {
      cashUserView.markPaused();
    }
  }

  /**
   * Assigned in initAds and read by the spin callbacks and onDestroy.
   */
  RewardedVideoAd rewardedVideoAd;

  /**
   * No-op implementation of every RewardedVideoAdListener callback, so the listener in initAds
   * overrides only the ones it needs.
   */
  class RewardedVideoListenerAdapter implements RewardedVideoAdListener {
    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewarded(RewardItem item) {
    }
  }


  /**
   * Both storage write and phone-state must be granted; spinning and the balance load depend on
   * this.
   */
  private boolean hasPermissions() {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED
          && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
          == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Below M nothing happens, since permissions are granted at install. At M and later it either
   * refreshes spins and balance straight away or asks for both permissions with request code 100.
   */
  private void requestPermissionsIfNeeded() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED) {
        updateSpinsLeft();
        loadCoinCash();
      } else {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE}, 100);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Matches the code 100 used in requestPermissionsIfNeeded. When the first entry is granted,
    // spins and balance refresh, and loadCoinCash checks both permissions again itself.
    if (requestCode == 100) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        updateSpinsLeft();
        loadCoinCash();
      }
    }
  }

  /**
   * Reloads the balance whenever the withdraw action arrives, so the views show the total fetched
   * after a withdrawal.
   */
  private class WithdrawReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (PaypalAccountActivity.WITHDRAW_ACTION.equals(intent.getAction())) {
        loadCoinCash();
      }
    }
  }
}
