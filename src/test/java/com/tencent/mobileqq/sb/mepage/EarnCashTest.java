/*
 * Drives the earn-cash, withdraw and PayPal screens against a LocalServer whose ledger file each
 * test seeds and reads back, so every check compares what a screen shows with what the server
 * recorded. startServer must run before any activity is built, because it seeds the device's
 * account and points ServerConfig's host property at the server. tearDown stops the server and
 * clears that property. Answers arrive on background threads, so tests poll with waitFor, or drain
 * EarnManager's request thread through awaitEarnRequests, before they read the ledger.
 */
package com.tencent.mobileqq.sb.mepage;

import static com.tencent.mobileqq.sb.mepage.MeRig.idle;
import static com.tencent.mobileqq.sb.mepage.MeRig.next;
import static com.tencent.mobileqq.sb.mepage.MeRig.text;
import static com.tencent.mobileqq.sb.mepage.MeRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsavio.net.ServerConfig;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.mepage.misc.EarnManager;
import com.tencent.mobileqq.sb.mepage.widget.TurntableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;

import localserver.LocalServer;

/** The earn-cash wheel and the PayPal withdrawal, against the local earn server. */
@RunWith(RobolectricTestRunner.class)
public class EarnCashTest {
    /** The coins of the sectors that pay coins at once; the others show an ad. */
    private static final int[] PRIZE = {-1, 10000, 500, -1, 100, 200, -1, 300};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File ledger;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ledger = tmp.newFile();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // Without this the next test, which may start no server, would send its requests to this
        // test's stopped server.
        System.clearProperty(ServerConfig.HOST_PROPERTY);
    }

    @Test
    public void spinAddsTheSectorsCoinsOnTheServer() throws Exception {
        startServer(1000, 10);
        MeRig rig = MeRig.start();
        Intent intent = rig.click(R.id.layout_earn_cash);
        // XActivity is paused as it would be when the earn screen covers it, and the earn screen
        // is then built from the intent the click produced.
        rig.controller.pause();
        EarnCashActivity activity = Robolectric.buildActivity(EarnCashActivity.class, intent).setup().get();
        // The account arrives from the server on a background thread, so the text is polled until
        // it matches.
        waitFor(() -> "1,000".equals(text(activity, R.id.text_coin_count)));
        // 1,000 coins show as 0.001, the same rate as the withdrawal below, where $5 takes
        // 6,000,000 − 1,000,000 = 5,000,000 coins.
        assertEquals("0.001", text(activity, R.id.text_money_count));
        assertEquals("Spins left today: 10", text(activity, R.id.text_spins_left));

        // At most ten spins follow, the number the account was seeded with, so the loop never
        // spins after the server has run out.
        TurntableView wheel = activity.findViewById(R.id.turntable_view);
        // the ad sectors' coins depend on the ads; spin until a coin sector comes up
        for (int spin = 0; spin < 10; spin++) {
            int coinBefore = account().get("coin").getAsInt();
            int spinsBefore = account().get("times_left").getAsInt();
            ((ViewGroup) wheel).getChildAt(1).performClick();
            // Moves the main looper's clock ten seconds so the spin's timed steps on the main
            // thread run before its requests are awaited.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // every request of the spin is answered (a watched video sends a second one), then shown
            awaitEarnRequests();
            // The answers are posted back to the main thread, so it is idled once more before the
            // screen is compared with the ledger.
            idle();
            // Strictly fewer: every spin, on an ad sector or not, must have used up a spin on the
            // server.
            assertTrue(account().get("times_left").getAsInt() < spinsBefore);
            // %,d groups digits as the screen does, for example 1,500 coins as "1,500".
            assertEquals(String.format("%,d", account().get("coin").getAsInt()), text(activity, R.id.text_coin_count));
            // The sector the wheel landed on, read from its private field; PRIZE gives -1 for a
            // sector that shows an ad.
            int sector = ReflectionHelpers.getField(wheel, "targetSector");
            if (PRIZE[sector] > 0) {
                // For example sector 2 pays 500, so 1,000 coins become 1,500, and the prize dialog
                // shows "500" without grouping.
                assertEquals(coinBefore + PRIZE[sector], account().get("coin").getAsInt());
                assertEquals(String.valueOf(PRIZE[sector]), text(ShadowDialog.getLatestDialog(), R.id.text_coin_count));
                return;
            }
        }
        throw new AssertionError("ten spins without a coin sector");
    }

    @Test
    public void noSpinsLeftShowsTheNoSpinDialog() throws Exception {
        startServer(1000, 0);
        EarnCashActivity activity = Robolectric.buildActivity(EarnCashActivity.class).setup().get();
        waitFor(() -> "1,000".equals(text(activity, R.id.text_coin_count)));
        ((ViewGroup) activity.findViewById(R.id.turntable_view)).getChildAt(1).performClick();
        idle();
        assertEquals("No spins left today. Come back tomorrow!", dialogMessage());
        assertEquals(1000, account().get("coin").getAsInt());
    }

    @Test
    public void withdrawToPaypal() throws Exception {
        // 6,000,000 coins are enough for $5 (5,000,000) but not for $10 (10,000,000).
        startServer(6000000, 10);
        EarnCashActivity earn = Robolectric.buildActivity(EarnCashActivity.class).setup().get();
        waitFor(() -> "6,000,000".equals(text(earn, R.id.text_coin_count)));
        earn.findViewById(R.id.layout_withdraw_paypal).performClick();
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, next(earn)).setup().get();
        waitFor(() -> "6,000,000".equals(text(withdraw, R.id.text_coin_count)));

        // $10 needs 10,000,000 coins
        withdraw.findViewById(R.id.withdraw_10).performClick();
        assertEquals("Not enough coins for this amount.", dialogMessage());
        // The refused amount starts no screen, neither from the withdraw screen nor from the app.
        assertNull(next(withdraw));

        withdraw.findViewById(R.id.withdraw_5).performClick();
        ActivityController<PaypalAccountActivity> paypal =
                Robolectric.buildActivity(PaypalAccountActivity.class, next(withdraw)).setup();
        PaypalAccountActivity activity = paypal.get();
        assertEquals("Withdraw $5", text(activity, R.id.text_real_withdraw));
        // an empty address is refused
        activity.findViewById(R.id.text_real_withdraw).performClick();
        // An empty account field gives only this toast.
        assertEquals("Account Info Error", String.valueOf(ShadowToast.getTextOfLatestToast()));

        ((TextView) activity.findViewById(R.id.edit_account)).setText("player@example.com");
        activity.findViewById(R.id.text_real_withdraw).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Withdraw $5 to the PayPal account player@example.com?", text(confirm, R.id.text_confirm_tip));
        confirm.findViewById(R.id.text_ok).performClick();
        // The result dialog replaces the confirm one only after the server answers, so the latest
        // dialog is polled.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_ok).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // 6,000,000 − 5,000,000 = 1,000,000 coins are left on the server, with the typed address
        // as the first withdrawal.
        assertEquals(1000000, account().get("coin").getAsInt());
        assertEquals("player@example.com",
                account().getAsJsonArray("withdrawals").get(0).getAsJsonObject().get("account").getAsString());
        // Both earlier screens reload the balance on their own, so both are polled until they show
        // the new total.
        waitFor(() -> "1,000,000".equals(text(withdraw, R.id.text_coin_count))
                && "1,000,000".equals(text(earn, R.id.text_coin_count)));
    }

    @Test
    public void serverDownShowsTheNetworkErrorDialog() throws Exception {
        startServer(6000000, 10);
        // Started only to get an address and then stopped, so the host property points at a server
        // that no longer answers; null keeps tearDown from stopping it twice.
        server.stop();
        server = null;
        Intent intent = new Intent().putExtra(WithdrawActivity.EXTRA_CASH_COUNT, 5);
        PaypalAccountActivity activity = Robolectric.buildActivity(PaypalAccountActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.edit_account)).setText("player@example.com");
        activity.findViewById(R.id.text_real_withdraw).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.text_ok).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        assertEquals("Network error. Try again later.", dialogMessage());
        assertEquals(6000000, account().get("coin").getAsInt());
    }

    /** The server with this device's account: its coins and today's spins. */
    private void startServer(int coin, int spinsLeft) throws Exception {
        // The ledger is one JSON object keyed by device id, and each account holds coin,
        // withdrawals, day and times_left.
        JsonObject account = new JsonObject();
        account.addProperty("coin", coin);
        account.add("withdrawals", new com.google.gson.JsonArray());
        account.addProperty("day", LocalDate.now().toString());
        account.addProperty("times_left", spinsLeft);
        JsonObject accounts = new JsonObject();
        accounts.add(ServerConfig.getInstance().getDeviceId(), account);
        Files.write(ledger.toPath(), accounts.toString().getBytes(StandardCharsets.UTF_8));
        server = new LocalServer(new File("stubs/localserver/data"), ledger).start(0);
        System.setProperty(ServerConfig.HOST_PROPERTY, server.getAddress());
    }

    /**
     * This device's account in the server's ledger, read once the app's requests are answered: the
     * server writes the ledger before it answers.
     */
    private JsonObject account() throws Exception {
        // The whole file is read on each call, so every call sees the latest write; a call made
        // while a request is still open could read the old state.
        return JsonParser.parseString(new String(Files.readAllBytes(ledger.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject(ServerConfig.getInstance().getDeviceId());
    }

    /** Waits until the app's earn requests posted so far are answered: they run one at a time, in order. */
    private static void awaitEarnRequests() {
        HandlerThread requests = ReflectionHelpers.getField(EarnManager.getInstance(), "thread");
        shadowOf(requests.getLooper()).idle();
    }

    /** The message of the last one-button earn dialog. */
    private static String dialogMessage() {
        // Takes the OK button's parent and its first child as the message, so this works only with
        // dialogs laid out that way.
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.text_ok).getParent();
        return ((TextView) root.getChildAt(0)).getText().toString();
    }
}
