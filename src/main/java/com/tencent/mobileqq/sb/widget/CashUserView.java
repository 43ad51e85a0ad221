/*
 * Fills twenty ticker rows once in the constructor and hands them to LimitScrollerView through the
 * ItemProvider methods; the users and amounts are drawn at random on the device, not read from any
 * server.
 */
package com.tencent.mobileqq.sb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tencent.mobileqq.sb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The earn page's ticker of recent PayPal withdrawals, one row at a time. The users are masked
 * ids and the amounts are the withdraw page's choices.
 */
public class CashUserView extends LimitScrollerView implements LimitScrollerView.ItemProvider {

    private static final int ROW_COUNT = 20;
    private static final int[] CASH = {5, 10, 20, 50};
    private final List<String> rows = new ArrayList<>();

    public CashUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Random random = new Random();
        for (int i = 0; i < ROW_COUNT; i++) {
            // nextInt(9000) plus 1000 spans 1000 to 9999, so every id has four digits after the
            // stars.
            String user = "****" + (1000 + random.nextInt(9000));
            rows.add(context.getString(R.string.me_cash_user, user, CASH[random.nextInt(CASH.length)]));
        }
        setDataAdapter(this);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public View getView(int position) {
        // Builds a new TextView on each call and reuses none.
        TextView row = new TextView(getContext());
        row.setText(rows.get(position));
        row.setTextColor(getResources().getColor(R.color.white));
        return row;
    }
}
