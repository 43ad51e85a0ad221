/*
 * Builds and shows the app's modal dialogs: startup loading, install/launch prompts for two
 * companion packages, a warning that can be suppressed, update checking and update offers,
 * confirmation prompts and a star rating. Each static show method constructs one nested Dialog
 * subclass and calls show() at once; the ones that return the Dialog leave closing it to the
 * caller. Every dialog drops the title bar, turns off dismissal by outside touch and, except the
 * rating dialog, sets its own window background. Shared state lives in XApp: its preferences hold
 * the "GMSNeverShown" flag, and its application context launches other apps and shows toasts.
 */
package com.tencent.mobileqq.sb.mepage;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.appcheck.AppUpdateManager;
import com.melsavio.appcheck.UpdateInfo;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.shell.utils.ChannelUtils;
import com.tencent.mobileqq.shell.utils.MarketLauncher;
import com.tencent.mobileqq.shell.utils.PackageUtils;

public class DialogFactory {

    /**
     * Package names used for both install checks and launch or market lookups in the two warning
     * dialogs, so the prompts and the actions always refer to the same apps.
     */
    public static final String MOUSE_PACKAGE = "com.panda.mouse";
    public static final String GAMEPAD_PACKAGE = "com.panda.gamepad";

    /**
     * The dialog is returned because it ignores back presses and outside touches, so the caller
     * has to dismiss it once loading finishes.
     */
    public static Dialog showStartupLoading(Context context, String packageName) {
        Dialog dialog = new StartupLoadingDialog(context, packageName);
        dialog.show();
        return dialog;
    }

    public static void showPubgWarning(Context context) {
        new PUBGWarningDialog(context).show();
    }

    /**
     * When the "GMSNeverShown" preference is true the dialog is skipped and onCancel runs at once
     * with a null view, so onCancel must be non-null and accept a null argument; onContinue is
     * never reached on that path. The flag is written by either button of the dialog, so after one
     * suppressed showing every later call goes straight to the cancel path.
     */
    public static void showGmsWarning(Context context, View.OnClickListener onContinue, View.OnClickListener onCancel) {
        if (XApp.getPrefs().getBoolean("GMSNeverShown", false)) {
            onCancel.onClick(null);
        } else {
            new GMSWarningDialog(context, onContinue, onCancel).show();
        }
    }

    public static void showCodWarning(Context context) {
        new CODWarningDialog(context).show();
    }

    /**
     * Returned so the caller can dismiss it when the check ends; its layout has no buttons wired
     * here.
     */
    public static Dialog showCheckUpdate(Context context) {
        Dialog dialog = new CheckUpdateDialog(context);
        dialog.show();
        return dialog;
    }

    /**
     * The returned dialog can also be dismissed by the caller; onClickListener runs only after the
     * continue button closes it.
     */
    public static Dialog showVideoAdTip(Context context, View.OnClickListener onClickListener) {
        Dialog dialog = new VideoAdTipDialog(context, onClickListener);
        dialog.show();
        return dialog;
    }

    public static Dialog showCancelFakeLoc(Context context, View.OnClickListener onClickListener) {
        Dialog dialog = new CancelFakeLocDialog(context, onClickListener);
        dialog.show();
        return dialog;
    }
    
    public static void showUpdateFound(Context context, UpdateInfo updateInfo) {
        new UpdateFoundDialog(context, updateInfo).show();
    }

    public static void showEvaluate(Context context, View.OnClickListener onSubmit) {
        new EvaluateDialog(context, onSubmit).show();
    }

    /**
     * Shows the icon and label of the package being started, read from PackageManager.
     */
    public static class StartupLoadingDialog extends Dialog {

        public StartupLoadingDialog(@NonNull Context context, String packageName) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_startup_loading);
            setCanceledOnTouchOutside(false);
            getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg_startup);

            ImageView icon = findViewById(R.id.icon);
            TextView name = findViewById(R.id.name);
            // If the package is not installed, NameNotFoundException is only logged and the icon
            // and name views keep whatever the layout defines; a null icon or label likewise
            // leaves that view unchanged.
            try {
                ApplicationInfo applicationInfo = getContext().getPackageManager().getApplicationInfo(packageName, 0);
                Drawable iconDrawable = applicationInfo.loadIcon(getContext().getPackageManager());
                CharSequence appName = applicationInfo.loadLabel(getContext().getPackageManager());
                if (iconDrawable != null) {
                    icon.setImageDrawable(iconDrawable);
                }
                if (appName != null) {
                    name.setText(appName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * Left empty so back cannot close the loading screen; with outside touch also off, only
         * dismiss() removes it.
         */
        @Override
        public void onBackPressed() {

        }
    }

    /**
     * Offers, per companion package, either a launch button or a download button, depending on
     * whether that package is installed.
     */
    static class PUBGWarningDialog extends Dialog {

        public PUBGWarningDialog(@NonNull Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_pubg_warning);
            setCanceledOnTouchOutside(false);
            getWindow().setBackgroundDrawableResource(R.drawable.dialog_new_bg);

            View downloadPgp = findViewById(R.id.button_download_pgp);
            View launchPgp = findViewById(R.id.button_launch_pgp);
            View downloadPmp = findViewById(R.id.button_download_pmp);
            View launchPmp = findViewById(R.id.button_launch_pmp);

            // Install state is read once at construction, so installing or removing a package
            // while the dialog is open does not switch the buttons.
            boolean pgpInstalled = PackageUtils.isAppInstalled(context, GAMEPAD_PACKAGE);
            boolean pmpInstalled = PackageUtils.isAppInstalled(context, MOUSE_PACKAGE);
            downloadPgp.setVisibility(pgpInstalled ? View.GONE : View.VISIBLE);
            launchPgp.setVisibility(pgpInstalled ? View.VISIBLE : View.GONE);
            downloadPmp.setVisibility(pmpInstalled ? View.GONE : View.VISIBLE);
            launchPmp.setVisibility(pmpInstalled ? View.VISIBLE : View.GONE);

            // Launches through the application context, which is not an Activity, so
            // FLAG_ACTIVITY_NEW_TASK is needed for startActivity to succeed; if the package has no
            // launch intent the click does nothing.
            launchPgp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent launch = XApp.getInstance().getPackageManager().getLaunchIntentForPackage(GAMEPAD_PACKAGE);
                    if (launch != null) {
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        XApp.getInstance().startActivity(launch);
                    }
                }
            });
            launchPmp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent launch = XApp.getInstance().getPackageManager().getLaunchIntentForPackage(MOUSE_PACKAGE);
                    if (launch != null) {
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        XApp.getInstance().startActivity(launch);
                    }
                }
            });
            // Both download buttons pass the same second argument to MarketLauncher.openMarket;
            // only the package name differs. The dialog stays open afterward.
            downloadPgp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketLauncher.openMarket(GAMEPAD_PACKAGE, "octopusLaunchPubg");
                }
            });
            downloadPmp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketLauncher.openMarket(MOUSE_PACKAGE, "octopusLaunchPubg");
                }
            });
        }
    }

    /**
     * Same buttons, install checks and actions as PUBGWarningDialog, differing only in the layout
     * it inflates.
     */
    static class CODWarningDialog extends Dialog {

        public CODWarningDialog(@NonNull Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_cod_warning);
            setCanceledOnTouchOutside(false);
            getWindow().setBackgroundDrawableResource(R.drawable.dialog_new_bg);

            View downloadPgp = findViewById(R.id.button_download_pgp);
            View launchPgp = findViewById(R.id.button_launch_pgp);
            View downloadPmp = findViewById(R.id.button_download_pmp);
            View launchPmp = findViewById(R.id.button_launch_pmp);

            boolean pgpInstalled = PackageUtils.isAppInstalled(context, GAMEPAD_PACKAGE);
            boolean pmpInstalled = PackageUtils.isAppInstalled(context, MOUSE_PACKAGE);
            downloadPgp.setVisibility(pgpInstalled ? View.GONE : View.VISIBLE);
            launchPgp.setVisibility(pgpInstalled ? View.VISIBLE : View.GONE);
            downloadPmp.setVisibility(pmpInstalled ? View.GONE : View.VISIBLE);
            launchPmp.setVisibility(pmpInstalled ? View.VISIBLE : View.GONE);
            
            launchPgp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent launch = XApp.getInstance().getPackageManager().getLaunchIntentForPackage(GAMEPAD_PACKAGE);
                    if (launch != null) {
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        XApp.getInstance().startActivity(launch);
                    }
                }
            });
            launchPmp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent launch = XApp.getInstance().getPackageManager().getLaunchIntentForPackage(MOUSE_PACKAGE);
                    if (launch != null) {
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        XApp.getInstance().startActivity(launch);
                    }
                }
            });
            downloadPgp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketLauncher.openMarket(GAMEPAD_PACKAGE, "octopusLaunchPubg");
                }
            });
            downloadPmp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketLauncher.openMarket(MOUSE_PACKAGE, "octopusLaunchPubg");
                }
            });
        }
    }

    /**
     * Both buttons save the checkbox state before closing, so checking "not show" and pressing
     * either one suppresses the dialog for later showGmsWarning calls.
     */
    static class GMSWarningDialog extends Dialog {

        public GMSWarningDialog(@NonNull Context context, View.OnClickListener onContinue, View.OnClickListener onCancel) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_gms_warning);
            setCanceledOnTouchOutside(false);
            getWindow().setBackgroundDrawableResource(R.drawable.dialog_new_bg);

            // commit() writes the preference synchronously, so the flag is stored before dismiss()
            // and before the callback runs.
            findViewById(R.id.text_cancel).setOnClickListener(view -> {
                boolean isChecked = ((CheckBox) findViewById(R.id.check_box_not_show)).isChecked();
                XApp.getPrefs().edit().putBoolean("GMSNeverShown", isChecked).commit();
                dismiss();
                if (onCancel != null) {
                    onCancel.onClick(view);
                }
            });

            // Same save-and-dismiss sequence as cancel, then onContinue, which may be null.
            findViewById(R.id.text_continue).setOnClickListener(view -> {
                boolean isChecked = ((CheckBox)findViewById(R.id.check_box_not_show)).isChecked();
                XApp.getPrefs().edit().putBoolean("GMSNeverShown", isChecked).commit();
                dismiss();
                if (onContinue != null) {
                    onContinue.onClick(view);
                }
            });
        }
    }

    /**
     * No buttons are wired; outside touch is off, but back still cancels through Dialog's default
     * handling.
     */
    static class CheckUpdateDialog extends Dialog {

        public CheckUpdateDialog(@NonNull Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_check_update);
            setCanceledOnTouchOutside(false);
            getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        }
    }

    /**
     * Cancel only dismisses; continue dismisses first and then runs the callback with the clicked
     * view.
     */
    static class VideoAdTipDialog extends Dialog {

        public VideoAdTipDialog(@NonNull Context context, View.OnClickListener onContinue) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_video_ad_tip);
            setCanceledOnTouchOutside(false);
            getWindow().setBackgroundDrawableResource(R.drawable.dialog_new_bg);

            findViewById(R.id.text_cancel).setOnClickListener(view -> dismiss());

            findViewById(R.id.text_continue).setOnClickListener(view -> {
                dismiss();
                if (onContinue != null) {
                    onContinue.onClick(view);
                }
            });
        }
    }

    /**
     * Same two-button pattern as VideoAdTipDialog with its own layout: cancel just closes,
     * continue closes and then calls onContinue if one is given.
     */
    static class CancelFakeLocDialog extends Dialog {

        public CancelFakeLocDialog(@NonNull Context context, View.OnClickListener onContinue) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_cancel_fake_loc);
            setCanceledOnTouchOutside(false);
            getWindow().setBackgroundDrawableResource(R.drawable.dialog_new_bg);

            findViewById(R.id.text_cancel).setOnClickListener(view -> dismiss());

            findViewById(R.id.text_continue).setOnClickListener(view -> {
                dismiss();
                if (onContinue != null) {
                    onContinue.onClick(view);
                }
            });
        }
    }
    
    /**
     * Shows version, package size and change log from UpdateInfo, with buttons whose behavior
     * depends on whether the update type is TYPE_FORCE.
     */
    static class UpdateFoundDialog extends Dialog implements View.OnClickListener {

        /**
         * Status codes handed to AppUpdateManager.onUpdateAction as its first argument.
         */
        static final int STATUS_NONE = 1;
        static final int STATUS_PENDING = 2;
        static final int STATUS_DONE = 3;

        private TextView latestVersionView;//最新版本
        private TextView packageSizeView;//安装包大小
        private TextView updateContentView;//更新内容


        /**
         * Starts at STATUS_PENDING and is set to STATUS_PENDING again before the only call that
         * reports it.
         */
        private int downloadStatus = STATUS_PENDING;
        private boolean isDeltaUpdate = false;
        private boolean isFileDownloaded = false;

        public UpdateFoundDialog(@NonNull Context context, UpdateInfo updateInfo) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_update_found);
            setCanceledOnTouchOutside(false);
            getWindow().setBackgroundDrawableResource(R.drawable.dialog_new_bg);
            // bindViews must run first because it assigns the TextView fields that bindContent
            // writes to.
            bindViews(updateInfo);
            bindContent(context, updateInfo);
        }

        private void bindContent(Context ctx, UpdateInfo updateInfo) {
            latestVersionView.setText(ctx.getString(R.string.latest_version, updateInfo.versionName));
            // Forced to false here, so the size shown is always fullPackage.size and deltaPackage
            // is never read.
            isDeltaUpdate = false;
            String packageSize = com.melsavio.common.utils.FormatUtils.formatFileSize(isDeltaUpdate ? updateInfo.deltaPackage.size : updateInfo.fullPackage.size);
            // The change log is parsed as HTML; the scrolling movement method lets a long log
            // scroll inside its TextView.
            updateContentView.setText(Html.fromHtml(updateInfo.changeLog));
            updateContentView.setMovementMethod(ScrollingMovementMethod.getInstance());
            packageSizeView.setText(ctx.getString(R.string.package_size, packageSize));
        }

        private void bindViews(UpdateInfo updateInfo) {
            boolean isForceUpdate = updateInfo.updateType == UpdateInfo.TYPE_FORCE;
            latestVersionView = findViewById(R.id.latest_version);
            packageSizeView = findViewById(R.id.package_size);
            updateContentView = findViewById(R.id.update_content);

            TextView laterButton = findViewById(R.id.button_maybe_next_time);
            // Both buttons carry the UpdateInfo as their tag so onClick can read updateType and
            // downloadUrl without keeping a field.
            laterButton.setTag(updateInfo);
            TextView updateNowBtn = findViewById(R.id.update_right_now);
            updateNowBtn.setTag(updateInfo);
            if (isForceUpdate) {
                laterButton.setText(R.string.exit);
            }

            // When ChannelUtils.isGoogleChannel() is true the size line is hidden and the update
            // button gets another label; the click still opens downloadUrl.
            if (ChannelUtils.isGoogleChannel()) {
                packageSizeView.setVisibility(View.GONE);
                updateNowBtn.setText(R.string.google_play_update);
            }

            laterButton.setOnClickListener(this);
            updateNowBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // For a forced update this button reads "exit" and ends the process; otherwise it
            // reports the deferred action to AppUpdateManager and closes.
            if (v.getId() == R.id.button_maybe_next_time) {
                UpdateInfo ui = (UpdateInfo) v.getTag();
                if (ui.updateType == UpdateInfo.TYPE_FORCE) {
                    System.exit(0);
                } else {
                    downloadStatus = STATUS_PENDING;
                    Bundle args = new Bundle();
                    // The keys must match what AppUpdateManager reads; with the current fields
                    // both values are always false.
                    args.putBoolean("app_update_file_already_downloaded", isFileDownloaded);
                    args.putBoolean("app_update_is_delta_update", isDeltaUpdate);
                    AppUpdateManager.getInstance(getContext()).onUpdateAction(downloadStatus, args);
                    dismiss();
                }
            } else if (v.getId() == R.id.update_right_now) {
                UpdateInfo ui = (UpdateInfo) v.getTag();
                try {
                    // Opens the download URL with ACTION_VIEW; if no activity can handle it the
                    // exception is swallowed and the dialog simply continues.
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ui.downloadUrl)));
                } catch (ActivityNotFoundException e) {
                }
                // For a forced update the dialog stays open, and since back is ignored and outside
                // touch is off the user can only update or exit.
                if (ui.updateType != UpdateInfo.TYPE_FORCE) {
                    dismiss();
                }
            }
        }

        /**
         * Empty so back cannot bypass a forced update; non-forced updates still close through the
         * buttons.
         */
        @Override
        public void onBackPressed() {

        }
    }

    /**
     * Five stars set a rating, and the submit button either forwards to the caller or shows a
     * thank-you toast.
     */
    static class EvaluateDialog extends Dialog {

        private View.OnClickListener submitListener;

        private TextView firstStar;

        private TextView secondStar;

        private TextView thirdStar;

        private TextView fourthStar;

        private TextView fifthStar;

        /**
         * True only after the fifth star was the last one clicked; choosing any lower star clears
         * it.
         */
        private boolean rated = false;

        public EvaluateDialog(@NonNull Context context, View.OnClickListener onSubmit) {
            super(context);
            submitListener = onSubmit;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_evaluate_layout);
            setCanceledOnTouchOutside(false);

            firstStar = findViewById(R.id.star1);
            firstStar.setOnClickListener(view -> onStarClicked(view));
            secondStar = findViewById(R.id.star2);
            secondStar.setOnClickListener(view -> onStarClicked(view));
            thirdStar = findViewById(R.id.star3);
            thirdStar.setOnClickListener(view -> onStarClicked(view));
            fourthStar = findViewById(R.id.star4);
            fourthStar.setOnClickListener(view -> onStarClicked(view));
            fifthStar = findViewById(R.id.star5);
            fifthStar.setOnClickListener(view -> onStarClicked(view));

            findViewById(R.id.notnow_btn).setOnClickListener((btn) -> dismiss());
            // The dialog is dismissed in both branches, and onSubmit runs only when rated is true.
            findViewById(R.id.submit_btn).setOnClickListener((btn) -> {
                if(rated) {
                    if(onSubmit != null) {
                        onSubmit.onClick(btn);
                    }
                } else {
                    // new Handler() binds to the current thread's looper, the main one in a click;
                    // the 200 ms delay lets the dialog close first, and the application context
                    // keeps the toast valid after dismissal.
                    new Handler().postDelayed(()->{
                        Toast.makeText(XApp.getInstance(),R.string.dialog_evaluate_success,Toast.LENGTH_SHORT).show();
                    },200);
                }
                dismiss();
            });
        }
        /**
         * Resets every star to the unselected drawable and rated to false, then fills stars up to
         * the clicked one.
         */
        public void onStarClicked(View view) {
            rated = false;
            firstStar.setBackgroundResource(R.drawable.ic_star_w);
            secondStar.setBackgroundResource(R.drawable.ic_star_w);
            thirdStar.setBackgroundResource(R.drawable.ic_star_w);
            fourthStar.setBackgroundResource(R.drawable.ic_star_w);
            fifthStar.setBackgroundResource(R.drawable.ic_star_w);

            // The cases fall through on purpose: clicking star3 enters at star3 and runs on
            // through star2 and star1, so stars 1 to 3 turn yellow and rated stays false; clicking
            // star5 fills all five and sets rated to true.
            switch (view.getId()) {
                case R.id.star5:
                    fifthStar.setBackgroundResource(R.drawable.ic_star_y);
                    rated = true;
                case R.id.star4:
                    fourthStar.setBackgroundResource(R.drawable.ic_star_y);
                case R.id.star3:
                    thirdStar.setBackgroundResource(R.drawable.ic_star_y);
                case R.id.star2:
                    secondStar.setBackgroundResource(R.drawable.ic_star_y);
                case R.id.star1:
                    firstStar.setBackgroundResource(R.drawable.ic_star_y);
                    break;
                default:
                    break;
            }
        }

        /**
         * Empty so back does not close the rating dialog; only the not-now and submit buttons
         * dismiss it.
         */
        @Override
        public void onBackPressed() {

        }
    }
}
