/*
 * Asks the user to grant either the overlay permission or the usage-stats permission, chosen by a
 * boolean extra that the two static starters set. The button sets awaitingPermission and opens the
 * matching system settings screen. When the user comes back, onResume checks the grant and, once
 * it holds, shows a toast and finishes. Touching outside and pressing Back do not close the
 * screen, so in this class finish runs only after a grant is seen.
 */
package com.tencent.mobileqq.sb.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mobileqq.sb.BaseActivity;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.czkeymap.utils.PermissionHelper;

import np.ActivityGuard;

public class DrawOverlayActivity extends BaseActivity {

    /**
     * Intent extra: true selects usage-stats mode, while false or a missing extra selects overlay
     * mode.
     */
    private static final String EXTRA_KEY_USAGESTATS = "EXTRA_KEY_USAGESTATS";

    private TextView enableButton;

    /**
     * Set on the button click and never cleared; until then onResume returns at once, so the first
     * resume after onCreate checks nothing.
     */
    private boolean awaitingPermission;
    private boolean usageStatsMode;

    public static void startOverlayPermission(Activity activity) {
        Intent intent = new Intent(activity, DrawOverlayActivity.class);
        intent.putExtra(EXTRA_KEY_USAGESTATS, false);
        activity.startActivity(intent);
    }

    public static void startUsageStatsPermission(Activity activity) {
        Intent intent = new Intent(activity, DrawOverlayActivity.class);
        intent.putExtra(EXTRA_KEY_USAGESTATS, true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityGuard.protect(this);
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        usageStatsMode = getIntent().getBooleanExtra(EXTRA_KEY_USAGESTATS, false);
        setContentView(R.layout.activity_draw_overlay);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_new_bg);
        TextView textView = findViewById(R.id.textview_title);
        textView.setText(usageStatsMode ? R.string.usagestats_permission_request : R.string.overlay_permission_request);
        enableButton = findViewById(R.id.button_enable_overlay);
        enableButton.setOnClickListener((v) -> {
            awaitingPermission = true;
            if (usageStatsMode) {
                PermissionHelper.openUsageStatsSettings(DrawOverlayActivity.this);
            } else {
                PermissionHelper.openOverlaySettings(DrawOverlayActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!awaitingPermission) {
            return;
        }

        if (usageStatsMode) {
            if (PermissionHelper.isUsageStatsGranted(this)) {
                Toast.makeText(getApplicationContext(), R.string.usagestats_granted, Toast.LENGTH_SHORT).show();
                // finish is posted to run after onResume returns rather than being called inside
                // it.
                new Handler().post(() -> finish());
            }
        } else {
            if (PermissionHelper.isOverlayGranted(this)) {
                Toast.makeText(getApplicationContext(), R.string.overlay_granted, Toast.LENGTH_SHORT).show();
                new Handler().post(() -> finish());
            } else {
                // The overlay permission may be reported a little late, so check once more
                new Handler().postDelayed(() -> {
                    if (PermissionHelper.isOverlayGranted(this)) {
                        Toast.makeText(getApplicationContext(), R.string.overlay_granted, Toast.LENGTH_SHORT).show();
                        new Handler().post(() -> finish());
                    }
                }, 500);
            }
        }
    }

    // Back is disabled while the permission is requested
    @Override
    public void onBackPressed() {

    }
}
