/*
 * Builds XActivity on its Me page with the app's singletons reset. It gives the tests helpers that
 * click Me-page rows, fetch the started intent, read texts and wait for background work to reach
 * the main looper.
 */
package com.tencent.mobileqq.sb.mepage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.mobileqq.sb.XActivity;
import com.tencent.mobileqq.sb.czkeymap.utils.AdConfigManager;
import com.tencent.mobileqq.sb.homepage.apppush.GameListManager;
import com.tencent.mobileqq.sb.mepage.misc.EarnManager;
import com.tencent.mobileqq.sb.mepage.misc.KeymapSwitchManager;
import com.tencent.mobileqq.sb.mepage.misc.ShellStatusMonitor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** XActivity opened on its Me page, as a user reaches the Me page's jobs. */
final class MeRig {
    final ActivityController<XActivity> controller;
    final XActivity activity;

    /**
     * Each singleton's static instance is cleared by reflection, so a test never reuses one built
     * by an earlier test.
     */
    private MeRig() {
        for (Class<?> singleton : new Class<?>[]{GameListManager.class, AdConfigManager.class,
                KeymapSwitchManager.class, ShellStatusMonitor.class, EarnManager.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // setup runs the activity through create, start and resume before the Me page is shown.
        controller = Robolectric.buildActivity(XActivity.class).setup();
        activity = controller.get();
        activity.showPage(XActivity.PAGE_ME);
        idle();
    }

    static MeRig start() {
        return new MeRig();
    }

    /**
     * The fragment is looked up on each call, since a recreate builds a new one; if there is no
     * MeFragment the test fails.
     */
    MeFragment me() {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MeFragment) {
                return (MeFragment) fragment;
            }
        }
        throw new AssertionError("no Me page");
    }

    /** Clicks a Me-page row and returns the screen it opened. */
    Intent click(int id) {
        me().getView().findViewById(id).performClick();
        idle();
        return next(activity);
    }

    /** The screen an activity (or the app) opened last. */
    static Intent next(Activity from) {
        // Screens started through the application context are recorded on the application, so it
        // is asked when the activity has none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Work on background threads (jdeferred, the engine, the earn requests) ends on the main looper. */
    static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time, not looper time, are allowed before the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The 20 ms pause lets the background threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
