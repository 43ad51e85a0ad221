/*
 * Shows a back button and a version line filled from UpdateChecker.currentVersion, and reports
 * each page entry to analytics.
 */
package com.tencent.mobileqq.sb.mepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.tencent.mobileqq.sb.BaseActivity;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.shell.utils.AnalyticsReporter;
import com.tencent.mobileqq.shell.utils.UpdateChecker;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Runs on every onCreate, so a recreated activity, after rotation for example, reports
        // another entry.
        AnalyticsReporter.reportEnterAboutPage();
        findViewById(R.id.image_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.text_version)).setText(getString(R.string.me_version, UpdateChecker.currentVersion(this)));
    }
}
