/*
 * Walks the user from installing an add-on, through an in-app purchase, to installing Google
 * services and a sign-in package inside the virtual environment, and then starting sign-in.
 * Billing callbacks, add-on package broadcasts and button clicks all lead into refreshUi, which
 * reads the gmsAvailable, unlockSucceeded and forceLogin flags and either shows the download, pay
 * or success layout or starts the unlock flow. Installs run on deferred background tasks. When
 * dangerous permissions remain, AddGmsAlertActivity is shown, and its EventBus post brings control
 * back to onMessageEvent to request them. operationInProgress blocks leaving the screen while that
 * work runs.
 */
package com.tencent.mobileqq.sb.mepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.melsavio.supreme.SupremeHelper;
import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.client.manager.VirtualActivityManager;
import com.melsavio.supreme.client.manager.VirtualPackageManager;
import com.melsavio.supreme.helper.SupremeLog;
import com.melsavio.supreme.helper.compat.PermissionCompat;
import com.melsavio.supreme.remote.InstallOptions;
import com.tencent.mobileqq.sb.BaseActivity;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.Holders;
import com.tencent.mobileqq.sb.homepage.widget.LoadingDialog;
import com.tencent.mobileqq.shell.utils.AddonStateHelper;
import com.tencent.mobileqq.shell.utils.AdFreeStore;
import com.tencent.mobileqq.shell.utils.AsyncUtils;
import com.tencent.mobileqq.shell.utils.GoogleBillingUtils;
import com.tencent.mobileqq.shell.utils.MarketLauncher;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import np.ActivityGuard;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddGmsActivity extends BaseActivity implements View.OnClickListener {
   private static final String TAG = "AddGmsActivity";
   private LinearLayout downloadAddOnLayout;
   private LinearLayout gmsUnlockLayout;
   private LinearLayout gmsInitializingLayout;
   private LinearLayout gmsUnlockSuccessLayout;
   private TextView downloadAddOnButton;
   private TextView gmsUnlockButton;
   private TextView gmsDoneButton;
   private TextView clickHereButton;
   private TextView googleSignInButton;
   private ImageView loadingImage;
   private LoadingDialog loadingDialog;
   /**
    * Intent extra key read in initViews. When it is true, refreshUi skips the success layout until
    * finishUnlock clears forceLogin, so the unlock and sign-in path runs again even on a device
    * that is already unlocked.
    */
   public static String forceLoginExtra = "EXTRA_FORCE_LOGIN";
   private MyInstalledReceiver installReceiver;
   /**
    * True when the add-on is installed or reported unsupported. It is set from AddonStateHelper at
    * start and afterwards from package broadcasts.
    */
   private boolean gmsAvailable = false;
   private boolean unlockSucceeded = false;
   /**
    * Set by the last queued permission step. It forces startUnlockFlow into its install branch,
    * which kills all virtual apps before reinstalling, and the flag is cleared once that install
    * is done.
    */
   private boolean pendingPermissionFlow = false;
   /**
    * While true, both the back button and the system back press are ignored.
    */
   private boolean operationInProgress = false;
   /**
    * signInStarted stops a second sign-in launch. pausedDuringSignIn records a pause after that
    * launch, so onResume can tell the user has come back.
    */
   private boolean signInStarted = false;
   private boolean pausedDuringSignIn = false;
   private boolean forceLogin = false;
   /**
    * Passed to PermissionsActivity; onActivityResult only advances the queue for this code.
    */
   private final int requestCode = 100;
   /**
    * Queue built by queuePermissionRequests and run one step per successful activity result.
    */
   private ArrayList<Runnable> pendingActions = new ArrayList<>();
   private GoogleBillingUtils billingUtils;
   private GoogleBillingUtils.SetupListener initListener;

   private GoogleBillingUtils.PurchaseListener purchaseListener = new GoogleBillingUtils.PurchaseListener() {
      @Override
      public void onPurchaseCompleted(List<Purchase> list) {
         // Re-evaluates the screen against the new purchase state, which can lead into the unlock
         // flow.
         refreshUi();
      }

      @Override
      public void onPurchaseFailed(int i) {

      }
   };
   private GoogleBillingUtils.SkuDetailsListener skuDetailsListener = new GoogleBillingUtils.SkuDetailsListener() {
      @Override
      public void onSkuDetailsLoaded(List<SkuDetails> list, String type) {
         // Only in-app SKU results are handled. Loaded, failed and unavailable all do the same
         // thing: close the loading dialog, mark unlock done when the add-on, the purchase and GMS
         // are all present, and refresh. So even a billing failure lands on a layout chosen from
         // current state.
         if (TextUtils.equals(type, BillingClient.SkuType.INAPP)) {
            if (loadingDialog != null) {
               loadingDialog.dismissLoading();
               loadingDialog = null;
            }
            // On a return visit where all three hold, this skips the unlock flow and goes straight
            // to the success layout.
            if (gmsAvailable
                  && AdFreeStore.isPurchased(billingUtils)
                  && SupremeHelper.isGmsInstalled()) {
               unlockSucceeded = true;
            }
            refreshUi();
         }
      }

      @Override
      public void onSkuDetailsFailed(int responseCode, String type) {
         if (TextUtils.equals(type, BillingClient.SkuType.INAPP)) {
            if (loadingDialog != null) {
               loadingDialog.dismissLoading();
               loadingDialog = null;
            }
            if (gmsAvailable
                  && AdFreeStore.isPurchased(billingUtils)
                  && SupremeHelper.isGmsInstalled()) {
               unlockSucceeded = true;
            }
            refreshUi();
         }
      }

      @Override
      public void onSkuDetailsUnavailable(String type) {
         if (TextUtils.equals(type, BillingClient.SkuType.INAPP)) {
            if (loadingDialog != null) {
               loadingDialog.dismissLoading();
               loadingDialog = null;
            }
            if (gmsAvailable
                  && AdFreeStore.isPurchased(billingUtils)
                  && SupremeHelper.isGmsInstalled()) {
               unlockSucceeded = true;
            }
            refreshUi();
         }
      }
   };

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      ActivityGuard.guard(this);
      super.onCreate(savedInstanceState);
      setContentView(R.layout.add_gms_activity);
      MobclickAgent.onEvent(this, "GMS_ENTER");
      initViews();
   }

   private void initViews() {
      downloadAddOnLayout = findViewById(R.id.download_add_on_layout);
      gmsUnlockLayout = findViewById(R.id.gms_unlock_layoug);
      gmsInitializingLayout = findViewById(R.id.gms_initializing_layout);
      gmsUnlockSuccessLayout = findViewById(R.id.gms_unlock_success_layout);
      downloadAddOnButton = findViewById(R.id.download_add_on_btn);
      gmsUnlockButton = findViewById(R.id.gms_unlock_btn);
      gmsDoneButton = findViewById(R.id.gms_done_btn);
      clickHereButton = findViewById(R.id.click_here_btn);
      loadingImage = findViewById(R.id.gms_initializing_loading_img);
      googleSignInButton = findViewById(R.id.btn_google_signin);
      findViewById(R.id.gms_back).setOnClickListener(this);
      downloadAddOnButton.setOnClickListener(this);
      gmsUnlockButton.setOnClickListener(this);
      gmsDoneButton.setOnClickListener(this);
      clickHereButton.setOnClickListener(this);
      googleSignInButton.setOnClickListener(this);

      Intent intent = getIntent();
      forceLogin = intent != null && intent.getBooleanExtra(forceLoginExtra, false);

      // An outdated add-on only changes the button text. gmsAvailable stays false because only
      // INSTALLED or UNSUPPORTED count, so the download layout is shown.
      int addonState = AddonStateHelper.getAddonState();
      if (addonState == AddonStateHelper.STATE_OUTDATED) {
         downloadAddOnButton.setText(R.string.update_now);
      }
      gmsAvailable = (addonState == AddonStateHelper.STATE_INSTALLED
            || addonState == AddonStateHelper.STATE_UNSUPPORTED);
      // Without the add-on, any GMS already in the virtual environment is removed, so
      // isGmsInstalled cannot later mark the unlock as done.
      if (!gmsAvailable) {
         if (SupremeHelper.isGmsInstalled()) {
            SupremeHelper.uninstallGms();
         }
      }

      // Whichever comes first of a SKU-details callback, a setup failure or a disconnect dismisses
      // this dialog and nulls the field, so the later ones skip it.
      loadingDialog = new LoadingDialog(this, getString(R.string.loading));
      loadingDialog.showLoading();

      billingUtils = new GoogleBillingUtils();
      // A setup failure shows a toast and closes the screen through onPurchaseFailed.
      // onSetupFinished does nothing; refreshUi is called from the SKU-details and purchase
      // callbacks instead.
      initListener = new GoogleBillingUtils.SetupListener() {
         @Override
         public void onSetupFailed(int responseCode) {
            if (loadingDialog != null) {
               loadingDialog.dismissLoading();
               loadingDialog = null;
            }
            onPurchaseFailed();
         }

         @Override
         public void onSetupFinished() {
         }

         @Override
         public void onServiceDisconnected() {
            if (loadingDialog != null) {
               loadingDialog.dismissLoading();
               loadingDialog = null;
            }
         }
      };

      // The listeners are added before connect, so they are already in place when connecting
      // begins.
      billingUtils.addSetupListener(initListener);
      billingUtils.addSkuDetailsListener(skuDetailsListener);
      billingUtils.addPurchaseListener(purchaseListener);
      billingUtils.connect();

      // Listens for every package added or removed; onReceive filters the broadcasts down to the
      // add-on package.
      installReceiver = new MyInstalledReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_PACKAGE_ADDED);
      filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
      filter.addDataScheme("package");
      registerReceiver(installReceiver, filter);
      // Receives the EmptyHolder posted by the button in AddGmsAlertActivity.
      EventBus.getDefault().register(this);
   }

   private void onPurchaseFailed() {
      MobclickAgent.onEvent(this, "PAIY_FAIL_TOAST");
      Toast.makeText(this, getResources().getString(R.string.purchase_init), Toast.LENGTH_LONG).show();
      finish();
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onMessageEvent(Holders.EmptyHolder eventData) {
      // Both requests run inside the deferred task and each blocks until it is answered, GMS first
      // and then the store package. Only after both does the flow clear operationInProgress and
      // finish the unlock.
      AsyncUtils.getDeferredManager().when(() -> {
         handleGmsPermissions();
         handleVendingPermissions();
      }).done(result -> {
         operationInProgress = false;
         finishUnlock();
      });
   }

   /**
    * Hides every layout and the spinner, then picks one state. The order matters: success beats a
    * missing add-on, which beats a purchase. For example, if the add-on is removed after
    * unlocking, the receiver also clears unlockSucceeded, so the download layout wins.
    */
   private void refreshUi() {
      downloadAddOnLayout.setVisibility(View.GONE);
      gmsUnlockLayout.setVisibility(View.GONE);
      gmsUnlockSuccessLayout.setVisibility(View.GONE);

      hideLoadingAnimation();

      if (unlockSucceeded && !forceLogin) {
         gmsUnlockSuccessLayout.setVisibility(View.VISIBLE);
         updateSignInButton();
      } else if (!gmsAvailable) {
         downloadAddOnLayout.setVisibility(View.VISIBLE);
      } else if (AdFreeStore.isPurchased(billingUtils)) {
         // Purchased but not yet unlocked: no layout is shown, only the spinner from the unlock
         // flow.
         startUnlockFlow();
      } else {
         gmsUnlockLayout.setVisibility(View.VISIBLE);
         // The price comes from the "google_framework" SKU. A null or empty list falls back to the
         // fixed "us$1.45" text. A list without that SKU leaves the button text as it was.
         List<SkuDetails> skuList = billingUtils.getSkuDetailsList();
         if (skuList != null && skuList.size() > 0) {
            for (SkuDetails details : skuList) {
               if (TextUtils.equals(details.getSku(), "google_framework")) {
                  String price = String.valueOf(details.getPrice());
                  gmsUnlockButton.setText(String.format(getResources().getString(R.string.pay_to_unlock), price));
               }
            }
         } else {
            gmsUnlockButton.setText(String.format(getResources().getString(R.string.pay_to_unlock), "us$1.45"));
         }
      }
   }

   private void startUnlockFlow() {
      showLoadingAnimation();
      // GMS is installed and no permission pass is pending. If either package still has dangerous
      // permissions, the alert screen is shown and operationInProgress stays set until
      // onMessageEvent clears it; otherwise the unlock finishes at once.
      if (SupremeHelper.isGmsInstalled() && !pendingPermissionFlow) {
         if (hasDangerousPermissions("com.google.android.gms")
               || hasDangerousPermissions("com.android.vending")) {
            operationInProgress = true;
            Intent intent = new Intent().setClass(this, AddGmsAlertActivity.class);
            startActivity(intent);
         } else {
            finishUnlock();
         }
      } else {
         // Installs GMS and the sign-in package in the background. On a permission pass, every
         // virtual app is killed first.
         operationInProgress = true;
         AsyncUtils.getDeferredManager().when(() -> {
            if (pendingPermissionFlow) {
               CoreManager.get().killAllApps();
            }
            SupremeHelper.installGms(0);
            installSigninPackage();
         }).done(result -> {
            pendingPermissionFlow = false;
            operationInProgress = false;
            // Re-enters with pendingPermissionFlow cleared only when GMS is now installed, so the
            // next pass takes the first branch. Otherwise the spinner stops.
            if (SupremeHelper.isGmsInstalled()) {
               startUnlockFlow();
            } else {
               hideLoadingAnimation();
            }
         }).fail(e -> {
            // A failed install frees back and stops the spinner.
            operationInProgress = false;
            hideLoadingAnimation();
         });
      }
   }

   /**
    * Clearing forceLogin lets refreshUi show the success layout. With no account name, sign-in is
    * launched instead, and onResume refreshes the screen when the user returns.
    */
   private void finishUnlock() {
      forceLogin = false;
      unlockSucceeded = true;
      if (TextUtils.isEmpty(SupremeHelper.getAccountName())) {
         launchSignIn();
      } else {
         refreshUi();
      }
   }

   /**
    * True when PermissionCompat finds a non-empty list of dangerous permissions for the package as
    * it is known to the virtual package manager. The flag passed in is whether the package is
    * external.
    */
   private boolean hasDangerousPermissions(String packageName) {
      boolean enabled = CoreManager.get().isExtPackage(packageName);
      String[] permissions = PermissionCompat.findDangerousPermissions(VirtualPackageManager.get().getPackageInfo(packageName), enabled);
      return permissions != null && permissions.length > 0;
   }

   /**
    * Blocks the calling thread until the permission callback opens the ConditionVariable. The
    * finally block opens it even if isRequestGranted throws. The grant result is returned to
    * PermissionCompat and not used here.
    */
   private void handleGmsPermissions() {
      boolean enabled = CoreManager.get().isExtPackage("com.google.android.gms");
      String[] permissions = PermissionCompat.findDangerousPermissions(VirtualPackageManager.get().getPackageInfo("com.google.android.gms"), enabled);
      if (permissions != null && permissions.length > 0) {
         ConditionVariable sync = new ConditionVariable();
         PermissionCompat.requestPermissions(this, enabled, permissions, (requestCode, what, values) -> {
            try {
               return PermissionCompat.isRequestGranted(values);
            } finally {
               sync.open();
            }
         });
         sync.block();
      }
   }

   /**
    * Same blocking request as the GMS case, for the store package.
    */
   private void handleVendingPermissions() {
      boolean enabled = CoreManager.get().isExtPackage("com.android.vending");
      String[] permissions = PermissionCompat.findDangerousPermissions(VirtualPackageManager.get().getPackageInfo("com.android.vending"), enabled);
      if (permissions != null && permissions.length > 0) {
         ConditionVariable sync = new ConditionVariable();
         PermissionCompat.requestPermissions(this, enabled, permissions, (requestCode, what, values) -> {
            try {
               return PermissionCompat.isRequestGranted(values);
            } finally {
               sync.open();
            }
         });
         sync.block();
      }
   }

   private void showLoadingAnimation() {
      // 3600000 degrees over 20000000 ms is 0.18 degrees per ms, so a steady half turn each
      // second. With infinite repeat, it restarts only after about 5.5 hours.
      RotateAnimation animation = new RotateAnimation(0, 3600000, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      animation.setDuration(20000000);
      animation.setInterpolator(new LinearInterpolator());
      animation.setRepeatCount(Animation.INFINITE);
      animation.setRepeatMode(Animation.RESTART);
      loadingImage.startAnimation(animation);

      gmsInitializingLayout.setVisibility(View.VISIBLE);
   }

   private void hideLoadingAnimation() {
      gmsInitializingLayout.setVisibility(View.GONE);
      loadingImage.clearAnimation();
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         default:
            return;
         case R.id.btn_google_signin:
            // Reinstalls the sign-in package, then launches sign-in. launchSignIn returns early if
            // a launch is already running.
            showLoadingAnimation();
            AsyncUtils.getDeferredManager().when(() -> {
               installSigninPackage();
            }).done(result -> launchSignIn());
            return;
         case R.id.click_here_btn:
            // The queue is built only when it is empty, and then its first step runs. If steps are
            // still queued, the click does nothing, because onActivityResult advances that queue.
            if (queuePermissionRequests()) {
               runPendingAction();
            }
            return;
         case R.id.download_add_on_btn:
            MarketLauncher.openMarket(CoreManager.getConfig().getAddonPackageName());
            MobclickAgent.onEvent(this, "GMS_DOWNLOAD_ADDON");
            return;
         case R.id.gms_back:
            if (!operationInProgress) {
               finish();
               return;
            } else {
               return;
            }
         case R.id.gms_done_btn:
            finish();
            return;
         case R.id.gms_unlock_btn:
            // The outcome arrives in purchaseListener.
            billingUtils.purchaseInApp(this, "google_framework", null);
            MobclickAgent.onEvent(this, "GMS_PURCHASE");
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Acts only after a sign-in launch followed by a pause, that is, when the user comes back
      // from sign-in. If pendingSignIn is set, it is cleared and sign-in is launched again after
      // 1500 ms. Otherwise the refresh shows the account.
      if (signInStarted && pausedDuringSignIn) {
         signInStarted = false;
         pausedDuringSignIn = false;
         if (pendingSignIn) {
            pendingSignIn = false;
            new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                  launchSignIn();
               }
            }, 1500);
         } else {
            refreshUi();
         }
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      if (signInStarted) {
         pausedDuringSignIn = true;
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Listeners are removed before disconnecting, so no billing callback reaches a destroyed
      // screen. unregisterReceiver sits in a try because it throws when the receiver is not
      // registered.
      billingUtils.removePurchaseListener(purchaseListener);
      billingUtils.removeSkuDetailsListener(skuDetailsListener);
      purchaseListener = null;
      skuDetailsListener = null;
      if (initListener != null) {
         billingUtils.removeSetupListener(initListener);
         initListener = null;
      }
      billingUtils.disconnect();
      EventBus.getDefault().unregister(this);
      try {
         unregisterReceiver(installReceiver);
         installReceiver = null;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Read and cleared in onResume to decide whether to relaunch sign-in.
    */
   public static boolean pendingSignIn;

   /**
    * signInStarted is set right away, so a repeat call returns early until onResume resets it. The
    * launcher activity of the sign-in package is started through the virtual activity manager in a
    * new task.
    */
   private void launchSignIn() {
      if (signInStarted) {
         return;
      }
      signInStarted = true;
      // Launch the sign-in activity
      AsyncUtils.getDeferredManager().when(() -> {
         Intent intent = new Intent(Intent.ACTION_MAIN)
               .addCategory(Intent.CATEGORY_LAUNCHER)
               .setPackage("com.tencent.mobileqq.sb.signin")
               .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         VirtualActivityManager.get().startActivity(intent, 0);
      });
   }

   /**
    * Once an account exists, its name replaces the prompt and the button stops taking clicks.
    */
   private void updateSignInButton() {
      String accountName = SupremeHelper.getAccountName();
      if (TextUtils.isEmpty(accountName)) {
         googleSignInButton.setClickable(true);
         googleSignInButton.setText(R.string.google_signin);
         googleSignInButton.setTextColor(Color.parseColor("#487DFF"));
         googleSignInButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_google_fail), null, null, null);
      } else {
         googleSignInButton.setClickable(false);
         googleSignInButton.setText(accountName);
         googleSignInButton.setTextColor(Color.parseColor("#FF333333"));
         googleSignInButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_google_success), null, null, null);
      }
   }

   public void installSigninPackage() {
      // FORCE_UPDATE reinstalls the package from the app data directory. The success flag is only
      // logged, so a failed install does not stop the caller.
      String path = new File(getApplicationInfo().dataDir, "signin/gameassistant-signin.apt").getPath();
      InstallOptions options = InstallOptions.makeOptions(false, true,
            InstallOptions.UpdateStrategy.FORCE_UPDATE);
      SupremeLog.log(TAG, "install signin pkg result:" +
            CoreManager.get().installPackage(path, options).isSuccess, new Object[0]);
   }

   @Override
   public void onBackPressed() {
      if (!operationInProgress) {
         super.onBackPressed();
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // RESULT_OK runs the next queued step. Any other result clears the queue, so the next click
      // rebuilds it.
      if (requestCode == this.requestCode) {
         if (resultCode == RESULT_OK) {
            runPendingAction();
         } else {
            pendingActions.clear();
         }
      }
   }

   private void runPendingAction() {
      // The head is removed before it runs, so a step that leads back here moves on to the next
      // one.
      if (pendingActions.size() > 0) {
         Runnable action = pendingActions.get(0);
         pendingActions.remove(action);
         action.run();
      }
   }

   private boolean queuePermissionRequests() {
      // Example: if both packages need permissions, the queue becomes GMS screen, store screen,
      // re-unlock. If neither needs them, it holds only the re-unlock step, which runs straight
      // away. That last step clears unlockSucceeded and sets pendingPermissionFlow, so refreshUi
      // reinstalls through startUnlockFlow once the app is purchased.
      if (pendingActions.size() > 0) {
         return false;
      }
      if (hasDangerousPermissions("com.google.android.gms")) {
         pendingActions.add(() -> {
            PermissionsActivity.start(AddGmsActivity.this, "com.google.android.gms", requestCode);
         });
      }
      if (hasDangerousPermissions("com.android.vending")) {
         pendingActions.add(() -> {
            PermissionsActivity.start(AddGmsActivity.this, "com.android.vending", requestCode);
         });
      }
      pendingActions.add(() -> {
         unlockSucceeded = false;
         pendingPermissionFlow = true;
         refreshUi();
      });
      return true;
   }

   public class MyInstalledReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {
            if (TextUtils.equals(intent.getData().getSchemeSpecificPart(), CoreManager.getConfig().getAddonPackageName())) {
               // A removal that is part of a replace is ignored, so the state holds until the
               // matching add event.
               boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
               if (replacing) {
                  return;
               }
               gmsAvailable = false;
               unlockSucceeded = false;
               refreshUi();
            }
         } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            if (TextUtils.equals(intent.getData().getSchemeSpecificPart(), CoreManager.getConfig().getAddonPackageName())) {
               // unlockSucceeded is left as it is, so the refresh goes on to the purchase check.
               gmsAvailable = true;
               refreshUi();
            }
         }
      }
   }
}
