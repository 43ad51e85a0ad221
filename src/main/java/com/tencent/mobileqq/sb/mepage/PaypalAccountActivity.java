/*
 * Collects a PayPal account for withdrawing the dollar amount chosen on WithdrawActivity and
 * submits it through EarnManager. The amount arrives as the EXTRA_CASH_COUNT extra. The withdraw
 * button is enabled only while the account field has text, and tapping it opens a confirmation
 * dialog whose confirm action calls submitWithdraw. On success the user dismisses an OK dialog,
 * which broadcasts WITHDRAW_ACTION locally so WithdrawActivity reloads its balance, and then this
 * screen closes.
 */
package com.tencent.mobileqq.sb.mepage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mobileqq.sb.BaseActivity;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.mepage.misc.EarnManager;

import java.util.Map;

import np.ActivityGuard;

public class PaypalAccountActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText;
    private TextView accountInput;
    private TextView withdrawButton;
    /**
     * cashCount is whole dollars from the extra; amountMicros is the same amount times 1,000,000
     * and is what requestWithdraw receives. For example, 20 becomes 20,000,000.
     */
    private int cashCount;
    private int amountMicros;

    /**
     * Action of the local broadcast sent after a successful withdrawal; WithdrawActivity listens
     * for it.
     */
    public static final String WITHDRAW_ACTION = "ACTION_REAL_WITHDRAW";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityGuard.onActivityCreate(this);
        super.onCreate(savedInstanceState);
        // A missing extra reads as -1, which triggers finish().
        cashCount = getIntent().getIntExtra(WithdrawActivity.EXTRA_CASH_COUNT, -1);
        if (cashCount < 0) {
            finish();
        }
        amountMicros = cashCount * 1000000;
        setStatusBarTint();
        setContentView(R.layout.activity_earn_paypal_acc);
        backImage = findViewById(R.id.image_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = findViewById(R.id.text_title);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        accountInput = findViewById(R.id.edit_account);
        // The watcher uses withdrawButton, which is assigned a few lines below; no text may be set
        // on the field before that assignment.
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    withdrawButton.setEnabled(true);
                } else {
                    withdrawButton.setEnabled(false);
                }
            }
        });
        withdrawButton = findViewById(R.id.text_real_withdraw);
        withdrawButton.setText(getString(R.string.withdraw_count, "" + cashCount));
        // Starts disabled because the account field starts empty; the watcher toggles it
        // afterwards.
        withdrawButton.setEnabled(false);
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is checked again at click time before the confirmation dialog opens.
                if (TextUtils.isEmpty(accountInput.getText())) {
                    Toast.makeText(PaypalAccountActivity.this, "Account Info Error", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    EarnNoNormalDialogHelper.showWithdrawConfirmDialog(PaypalAccountActivity.this, "$" + cashCount, accountInput.getText().toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitWithdraw();
                        }
                    });

                }
            }
        });
    }

    private void submitWithdraw() {
        // Sends the typed account and the amount in micros; both callbacks switch to the main
        // thread before showing a dialog.
        EarnManager.getInstance().requestWithdraw(this, accountInput.getText().toString(), amountMicros, new EarnManager.EarnCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // Wrapped in runOnUiThread so the dialog is created on the main thread, whichever
                // thread delivers the callback.
                runOnUiThread(() -> EarnNoNormalDialogHelper.showWithdrawOkDialog(PaypalAccountActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // WithdrawActivity keeps its receiver registered until onDestroy, so it
                        // reloads its balance even while it sits behind this screen.
                        LocalBroadcastManager.getInstance(PaypalAccountActivity.this)
                                .sendBroadcast(new Intent(WITHDRAW_ACTION));
                        finish();
                    }
                }));
            }

            @Override
            public void onError(int code, String msg) {
                runOnUiThread(() -> EarnNoNormalDialogHelper.showNetworkErrorDialog(PaypalAccountActivity.this));
            }
        });
    }

    /**
     * Tints the status bar on Lollipop and later; earlier versions keep the default.
     */
    private void setStatusBarTint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.earn_cash_bg));
        }
    }
}
