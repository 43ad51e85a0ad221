/*
 * Inflates a withdraw option layout into itself and shows a cash amount beside its coin
 * equivalent.
 */
package com.tencent.mobileqq.sb.mepage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mobileqq.sb.R;

import java.text.NumberFormat;

public class WithdrawItemView extends FrameLayout {
    private TextView cashCountView;
    private TextView coinCountView;
    private ImageView paypalIcon;

    public WithdrawItemView(Context context) {
        super(context);
        initViews();
    }

    public WithdrawItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WithdrawItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.item_withdraw_view, this);
        cashCountView = findViewById(R.id.text_cash_count);
        coinCountView = findViewById(R.id.text_coin_count);
        paypalIcon = findViewById(R.id.image_paypal);
    }

    public void setCash(int cash) {
        // Coins are cash times 1,000,000, grouped by the default locale, e.g. 5 shows "5,000,000"
        // in an English locale. The product is int arithmetic, so cash above 2147 overflows before
        // formatting.
        String format = NumberFormat.getInstance().format(cash * 1000000);
        coinCountView.setText(format);
        // Cash is shown as a plain number with no grouping.
        cashCountView.setText(String.valueOf(cash));
    }
}
