/*
 * Shows a people count in the second title of a SimpleInfoLayout and refreshes it every five
 * seconds while the ticker runs. startTicker posts a runnable that reads the last count and save
 * time from private SharedPreferences, derives a new count, shows it, writes both values back and
 * reschedules itself. stopTicker removes the pending run. Because the values are stored, the count
 * carries over between instances and restarts.
 */
package com.tencent.mobileqq.sb.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.mepage.widget.SimpleInfoLayout;

import java.util.Random;

public class EarnCashItemLayout extends SimpleInfoLayout {

    private static final String PREFS_NAME = "_EarnCashItemLayout_";
    private static final String KEY_CASH_PEOPLE = "key_cash_people";
    private static final String KEY_CASH_TIME   = "key_cash_time";

    public EarnCashItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EarnCashItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startTicker() {
        // post runs the first update on the UI thread right away. Calling startTicker twice starts
        // two self-posting loops, because post does not drop a runnable that is already queued.
        post(tickRunnable);
    }

    public void stopTicker() {
        removeCallbacks(tickRunnable);
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            updateCashPeople();
        }
    };

    private void updateCashPeople() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        int people, randInt;
        long lastTime, interval;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        people = prefs.getInt(KEY_CASH_PEOPLE, 0);
        lastTime = prefs.getLong(KEY_CASH_TIME, 0);
        // The elapsed time since the last save decides whether the count is drawn fresh or drifts.
        // A stored time of 0, with nothing saved yet, gives a huge interval.
        interval = System.currentTimeMillis() - lastTime;
        // A count of 0 (nothing stored) or a gap over 18000000 ms (5 hours) draws a fresh count in
        // 15000..59999. Otherwise the count moves by 0..299, downward with 30% chance: 20000 with
        // n=0.1 and randInt=120 gives 19880.
        if (people == 0 || interval > 18000000)
            people = new Random().nextInt(45000) + 15000;
        else {
            double n = Math.random();
            randInt = new Random().nextInt(300);
            people = n < 0.3 ? people - randInt : people + randInt;
        }

        setSecondTitleText(formatPeopleText(people));
        // The count and the time are written in two separate synchronous commits.
        prefs.edit().putInt(KEY_CASH_PEOPLE, people).commit();
        prefs.edit().putLong(KEY_CASH_TIME, System.currentTimeMillis()).commit();

        // Rescheduling after the save keeps the loop going until stopTicker removes the runnable.
        postDelayed(tickRunnable, 5000);
    }

    private CharSequence formatPeopleText(int value) {
        // The string resource is a format pattern that takes the count as its argument. It is
        // formatted with the default locale.
        String str = getContext().getString(R.string.earn_cash_people_number);
        return String.format(str, value);
    }
}
