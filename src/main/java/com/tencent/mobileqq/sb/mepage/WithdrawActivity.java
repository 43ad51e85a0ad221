/*
 * Shows the user's coin balance and its money value, and offers four fixed withdrawal amounts: 5,
 * 10, 20 and 50. The balance is fetched from EarnManager on creation and again whenever
 * PaypalAccountActivity broadcasts WITHDRAW_ACTION locally, and the fetched count is kept in
 * coinCount. A tapped amount is checked against coinCount at 1,000,000 coins per unit. Too few
 * coins shows a not-enough dialog; otherwise PaypalAccountActivity starts with the amount in
 * EXTRA_CASH_COUNT.
 */
package com.tencent.mobileqq.sb.mepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mobileqq.sb.BaseActivity;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.sb.mepage.misc.EarnManager;
import com.tencent.mobileqq.sb.mepage.widget.WithdrawItemView;

import java.text.DecimalFormat;
import java.util.Map;

import np.ActivityGuard;

public class WithdrawActivity extends BaseActivity {

    private static final String TAG = "WithdrawActivity";


    private ImageView backImage;
    private TextView titleText;
    private TextView moneyCountText;
    private TextView coinCountText;
    private WithdrawItemView item5View;
    private WithdrawItemView item10View;
    private WithdrawItemView item20View;
    private WithdrawItemView item50View;
    /**
     * Last balance fetched from the server. It is 0 until the first fetch succeeds, so every
     * amount reports not enough until then.
     */
    private int coinCount;

    /**
     * Key under which PaypalAccountActivity reads the chosen amount.
     */
    public static final String EXTRA_CASH_COUNT = "com.tencent.mobileqq.sb.EXTRA_CHOOSE_CASH_COUNT";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityGuard.onActivityCreate(this);
        super.onCreate(savedInstanceState);
        setStatusBarTint();
        setContentView(R.layout.activity_earn_withdraw);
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
        moneyCountText = findViewById(R.id.text_money_count);
        coinCountText = findViewById(R.id.text_coin_count);
        item5View = findViewById(R.id.withdraw_5);
        item5View.setOnClickListener(new CashClickListener(5));
        item5View.setCash(5);
        item10View = findViewById(R.id.withdraw_10);
        item10View.setOnClickListener(new CashClickListener(10));
        item10View.setCash(10);
        item20View = findViewById(R.id.withdraw_20);
        item20View.setOnClickListener(new CashClickListener(20));
        item20View.setCash(20);
        item50View = findViewById(R.id.withdraw_50);
        item50View.setOnClickListener(new CashClickListener(50));
        item50View.setCash(50);
        // Registered here and unregistered in onDestroy, so the receiver stays active while
        // PaypalAccountActivity is on top.
        IntentFilter filter = new IntentFilter(PaypalAccountActivity.WITHDRAW_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
        loadCoinBalance();
    }

    /**
     * Created at construction, so it already exists when onCreate registers it.
     */
    private CoinRefreshReceiver refreshReceiver = new CoinRefreshReceiver();

    private class CoinRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the withdraw action reloads the balance, matching the filter set in onCreate.
            if (PaypalAccountActivity.WITHDRAW_ACTION.equals(intent.getAction())) {
                loadCoinBalance();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    private void setStatusBarTint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.earn_cash_bg));
        }
    }

    private void loadCoinBalance() {
        EarnManager.getInstance().fetchCoinBalance(XApp.getInstance(), new EarnManager.EarnCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // A response without a "coin" entry leaves the shown values unchanged; a
                // non-numeric value makes parseInt throw NumberFormatException.
                if (map.get("coin") == null) {
                    return;
                }
                coinCount = Integer.parseInt(map.get("coin"));
                // The pattern groups thousands and keeps up to five decimals: 2,500,000 coins
                // shows as "2,500,000", with a money value of 2.5.
                DecimalFormat df = new DecimalFormat("###,###,###,###,###.#####");
                // One money unit is 1,000,000 coins.
                double moneyCount = coinCount / 1e6d;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (coinCountText != null && moneyCountText != null) {
                            coinCountText.setText(df.format(coinCount));
                            moneyCountText.setText(df.format(moneyCount));
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                // Errors are only logged; the previous balance stays on screen.
                Log.e(TAG, "updateCoinCash code:" + code + " msg:" + msg);
            }
        });
    }

    class CashClickListener implements View.OnClickListener {
        int cash;

        public CashClickListener(int cash) {
            this.cash = cash;
        }

        @Override
        public void onClick(View v) {
            // Example: with 7,500,000 coins, 5 passes (it needs 5,000,000) and 10 shows the
            // not-enough dialog (it needs 10,000,000).
            if (coinCount < cash * 1000000) {
                EarnNoNormalDialogHelper.showNotEnoughDialog(WithdrawActivity.this);
            } else {
                Intent intent = new Intent(WithdrawActivity.this, PaypalAccountActivity.class);
                intent.putExtra(EXTRA_CASH_COUNT, cash);
                startActivity(intent);
            }
        }
    }
}
