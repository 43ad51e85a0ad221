/*
 * Asks the user to grant the permissions a package still lacks and reports the outcome through the
 * activity result. Callers use start with a package name and a request code. The result stays
 * RESULT_CANCELED unless onResume finds nothing missing, which sets RESULT_OK and finishes. The
 * settings button opens app settings for the main or add-on package, depending on whether the
 * target is an add-on, and coming back from there triggers the check again.
 */
package com.tencent.mobileqq.sb.mepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.client.manager.PackageInfoManager;
import com.melsavio.supreme.client.stub.StubConstants;
import com.melsavio.supreme.helper.compat.PermissionCompat;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.czkeymap.helper.AppSettingsLauncher;

import np.ActivityGuard;

public class PermissionsActivity extends AppCompatActivity {
    private String packageName;
    private boolean isAddon;

    /**
     * The package name travels in the "PackageName" extra, which onCreate requires.
     */
    public static void start(Activity activity, String pkg, int requestCode) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra("PackageName", pkg);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityGuard.onActivityCreate(this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without the extra, or with an empty name, the activity finishes before any layout is
        // set.
        if (intent == null || !intent.hasExtra("PackageName")) finish();
        else {
            packageName = intent.getStringExtra("PackageName");
            if (TextUtils.isEmpty(packageName)) {
                finish();
            } else {
                isAddon = CoreManager.get().isAddonPackage(packageName);
                setContentView(R.layout.activity_permissions);
                getWindow().setBackgroundDrawableResource(R.drawable.dialog_new_bg);
                // Cancel is the default result; it is what the caller gets when the user taps
                // cancel.
                setResult(RESULT_CANCELED);
                String appName = getString(isAddon ? R.string.octopus_add_on : R.string.app_name);
                TextView tvTitle = findViewById(R.id.title_txt);
                tvTitle.setText(getString(R.string.prompt_goto_setting_txt, appName));
                findViewById(R.id.text_cancel).setOnClickListener(v -> finish());
                findViewById(R.id.text_goto_setting).setOnClickListener(v ->
                        openSettings(isAddon ? StubConstants.ADDON_PACKAGE : StubConstants.MAIN_PACKAGE));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkPermissionsGranted(packageName)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    // granted when no permissions are left missing for the package
    private boolean checkPermissionsGranted(String pkg) {
        String[] permissions = PermissionCompat.findMissingPermissions(PackageInfoManager.get().getPackageInfo(pkg), isAddon);
        return permissions == null || permissions.length <= 0;
    }

    private void openSettings(String pkg) {
        AppSettingsLauncher.launch(this, pkg);
    }

    /**
     * Back presses are swallowed, so the screen closes only through cancel or a successful
     * permission check.
     */
    @Override
    public void onBackPressed() {

    }
}
