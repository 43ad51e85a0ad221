/*
 * Renders the helper's running state and the activation code, and re-renders both whenever the
 * shared ShellStatusMonitor reports a change.
 */
package com.tencent.mobileqq.sb.mepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsavio.supreme.SupremeHelper;
import com.tencent.mobileqq.sb.BaseActivity;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.mepage.misc.ShellStatusMonitor;

/**
 * Advanced mode: whether the shell helper runs (ShellStatusMonitor, as on the Me page's row) and
 * the engine's activation code once it is activated.
 */
public class ActivationActivity extends BaseActivity implements ShellStatusMonitor.StateListener {

    private TextView stateView;
    private TextView codeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        findViewById(R.id.image_back).setOnClickListener(v -> finish());
        stateView = findViewById(R.id.text_activation_state);
        codeView = findViewById(R.id.text_activation_code);
        // Registering before the first updateState means no change is missed between reading the
        // state and listening.
        ShellStatusMonitor.getInstance().addStateListener(this);
        updateState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps the long-lived monitor from calling into, and holding, a
        // destroyed activity.
        ShellStatusMonitor.getInstance().removeStateListener(this);
    }

    @Override
    public void onDeviceStatusChanged() {
        updateState();
    }

    private void updateState() {
        // Running maps to the actived text; anything else maps to notactive.
        stateView.setText(ShellStatusMonitor.getInstance().isRunning() ? R.string.actived : R.string.notactive);
        // The code is read only when the engine reports activation; a null or empty code hides its
        // row, and a later callback shows it again.
        String code = SupremeHelper.isActivated() ? SupremeHelper.getActivationCode() : null;
        if (TextUtils.isEmpty(code)) {
            codeView.setVisibility(View.GONE);
        } else {
            codeView.setVisibility(View.VISIBLE);
            codeView.setText(getString(R.string.me_activation_code, code));
        }
    }
}
