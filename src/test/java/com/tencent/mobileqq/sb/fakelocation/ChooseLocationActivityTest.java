/*
 * Drives ChooseLocationActivity under Robolectric through map picking, place search with history,
 * stopping, permission prompts and the location-settings prompt. A shadowed Geocoder answers from
 * a static list of places that setUp resets to one harbour address, so each lookup has a known
 * outcome. setUp also registers two games with GameListManager; the tests then check the mode and
 * location that VirtualLocationManager holds for every listed game. Most steps advance the main
 * looper with idle(), because the activity's results arrive as posted work. Search results come
 * from a worker thread, so searchFor waits in real time until the list fills.
 */
package com.tencent.mobileqq.sb.fakelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.client.ipc.VirtualLocationManager;
import com.melsavio.supreme.remote.vloc.VLocation;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.homepage.apppush.GameListManager;
import com.tencent.mobileqq.sb.homepage.bean.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChooseLocationActivityTest.ShadowPlacesGeocoder.class)
public class ChooseLocationActivityTest {

    /**
     * The geocoder backend: a few places set by the test, looked up by name or by nearness. With
     * no places set it is unavailable and a reverse lookup answers null, as the platform's may.
     */
    @Implements(Geocoder.class)
    public static class ShadowPlacesGeocoder {
        /**
         * Static and shared across tests and shadow instances, which is why setUp clears it first.
         */
        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // An empty list stands for "no backend": answering null drives the activity's
            // coordinate fallback in withNoGeocoderBackendTheMovedMapShowsTheCoordinates.
            if (places.isEmpty()) {
                return null;
            }
            List<Address> result = new ArrayList<>();
            Address nearest = null;
            for (Address a : places) {
                // Picks the closest place by plain distance in degrees and ignores maxResults, so
                // the result holds at most one address. With only the harbour at (-10, -20), every
                // reverse lookup returns the harbour.
                if (nearest == null || distance(a, latitude, longitude) < distance(nearest, latitude, longitude)) {
                    nearest = a;
                }
            }
            if (nearest != null) {
                result.add(nearest);
            }
            return result;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults, double lowerLeftLatitude,
                double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
            List<Address> result = new ArrayList<>();
            for (Address a : places) {
                // Case-insensitive substring match on the first address line, capped at
                // maxResults; the bounding box is ignored. "Square C" matches only "Square C",
                // because every place differs in its final letter.
                if (result.size() < maxResults && a.getAddressLine(0).toLowerCase().contains(name.toLowerCase())) {
                    result.add(a);
                }
            }
            return result;
        }

        private static double distance(Address a, double latitude, double longitude) {
            // Euclidean distance on raw latitude and longitude. This is only good for ranking
            // nearness, not for measuring real distance.
            return Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude);
        }
    }

    private static final String GAME_1 = "com.example.fakeloc.one";
    private static final String GAME_2 = "com.example.fakeloc.two";

    /**
     * Set by open() and read by the view helpers, so open() must run before any of them.
     */
    private ChooseLocationActivity activity;

    private static Address place(String line, double latitude, double longitude) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, line);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return a;
    }

    @Before
    public void setUp() {
        ShadowPlacesGeocoder.places.clear();
        ShadowPlacesGeocoder.places.add(place("1 Harbour Road, Port Town", -10, -20));
        // Two games in the list, so the save and stop checks cover more than one package.
        GameListManager.getInstance().addApp(GAME_1);
        GameListManager.getInstance().addApp(GAME_2);
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Advances the main looper's clock by ms and runs everything that falls due, including delayed
     * posts.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Mode for the current user and package; the tests compare it only to 0 and 2.
     */
    private static int mode(String pkg) {
        return VirtualLocationManager.get().getMode(CoreManager.get().getUserId(), pkg);
    }

    private ActivityController<ChooseLocationActivity> open() {
        // setup() takes the activity through create, start and resume; the 100 ms idle then lets
        // posted map and lookup work finish.
        ActivityController<ChooseLocationActivity> controller = Robolectric.buildActivity(ChooseLocationActivity.class).setup();
        activity = controller.get();
        idle(100);
        return controller;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends a horizontal swipe through the view's centre: down, two moves and up, 10 ms apart in
     * event time. It then idles so the resulting camera change and address lookup can settle.
     */
    private void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(100);
    }

    private RecyclerView searchFor(String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.map_search_editview)).setText(text);
        // Lets any delayed work posted by the text change run before the list is polled.
        idle(350);
        RecyclerView list = activity.findViewById(R.id.map_search_recyclerview);
        // The lookup runs on a worker thread and posts its result back.
        long end = System.currentTimeMillis() + 15000;
        // Sleeping lets the worker thread finish, and idling runs the result it posted to the main
        // looper. The loop gives up after 15 s of wall time, so a lookup that never answers leaves
        // an empty list for the caller's assertion.
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle(10);
        }
        // Without a measure and layout pass the RecyclerView creates no children, and
        // getChildAt(0) would return null.
        layout(list);
        return list;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void pickingOnTheMapAndSavingSetsEveryGame() {
        grantLocation();
        open();
        SupportMapFragment map = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // Dragging left by 120 px moves the map centre; the lookup for the new centre yields the
        // harbour, because it is the only place.
        drag(map.getView(), -120);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_fake_loc_layout).getVisibility());
        assertEquals("1 Harbour Road, Port Town", text(R.id.new_fake_location_address));

        activity.findViewById(R.id.set_location).performClick();
        assertEquals(activity.getString(R.string.saved), text(R.id.set_location));
        double lat = FakeLocationStore.getFakeLatitude(activity);
        double lng = FakeLocationStore.getFakeLongitude(activity);
        // Only the sign of the saved longitude is checked; the exact value depends on the map's
        // starting camera.
        assertTrue(lng > 0);
        for (AppInfo app : GameListManager.getInstance().getGameList()) {
            // Saving applies mode 2 and the saved coordinates to every listed game, not only the
            // two added in setUp.
            assertEquals(2, mode(app.packageName));
            VLocation loc = VirtualLocationManager.get().getLocation(CoreManager.get().getUserId(), app.packageName);
            assertEquals(lat, loc.latitude, 1e-9);
            assertEquals(lng, loc.longitude, 1e-9);
        }
    }

    @Test
    public void withNoGeocoderBackendTheMovedMapShowsTheCoordinates() {
        grantLocation();
        // Clearing the places after setUp makes every reverse lookup answer null.
        ShadowPlacesGeocoder.places.clear();
        open();
        SupportMapFragment map = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        drag(map.getView(), -120);
        assertTrue(text(R.id.new_fake_location_address).startsWith("lat/lng: "));
    }

    @Test
    public void searchChoosesAPlaceAndKeepsTenInHistoryThatClearsAlone() throws Exception {
        grantLocation();
        for (int i = 0; i < 11; i++) {
            // Eleven places: letter i sits at (i, i + 30), so "Square K" (i = 10) lies at (10,
            // 40).
            ShadowPlacesGeocoder.places.add(place("Square " + (char) ('A' + i), i, i + 30));
        }
        open();

        // Each pass opens search, looks up one place and picks the single result. This records
        // eleven choices, from A through K.
        for (int i = 0; i < 11; i++) {
            activity.findViewById(R.id.search_loc).performClick();
            RecyclerView list = searchFor("Square " + (char) ('A' + i));
            assertEquals(1, list.getAdapter().getItemCount());
            list.getChildAt(0).performClick();
            idle(100);
        }
        assertEquals("Square K", text(R.id.new_fake_location_address));
        activity.findViewById(R.id.set_location).performClick();
        assertEquals(10, FakeLocationStore.getFakeLatitude(activity), 1e-9);
        assertEquals(40, FakeLocationStore.getFakeLongitude(activity), 1e-9);

        List<Address> history = FakeLocationStore.getSearchHistory(activity);
        // Only ten entries are kept, newest first: K leads, and A, the oldest, has been dropped,
        // leaving B last.
        assertEquals(10, history.size());
        assertEquals("Square K", history.get(0).getAddressLine(0));
        assertEquals("Square B", history.get(9).getAddressLine(0));

        activity.findViewById(R.id.search_loc).performClick();
        RecyclerView list = activity.findViewById(R.id.map_search_recyclerview);
        layout(list);
        // Opening search with no text lists the ten history entries plus one row that clears the
        // history.
        assertEquals(11, list.getAdapter().getItemCount());
        clickText(list, activity.getString(R.string.map_search_clear_history));
        assertNull(FakeLocationStore.getSearchHistory(activity));
        // Clearing the history leaves the saved location at (10, 40) untouched.
        assertEquals(10, FakeLocationStore.getFakeLatitude(activity), 1e-9);
        assertEquals(40, FakeLocationStore.getFakeLongitude(activity), 1e-9);
    }

    @Test
    public void stopAsksThenTurnsFakingOffForEveryGame() {
        grantLocation();
        FakeLocationStore.saveFakeLocation(RuntimeEnvironment.getApplication(), new LatLng(5, 6));
        for (AppInfo app : GameListManager.getInstance().getGameList()) {
            VirtualLocationManager.get().setMode(CoreManager.get().getUserId(), app.packageName, 2);
        }
        open();
        activity.findViewById(R.id.stop_locatioin).performClick();
        // Still 2 after the first click: the stop button only opens a confirmation dialog, and
        // faking ends on text_continue.
        assertEquals(2, mode(GAME_1));
        ShadowDialog.getLatestDialog().findViewById(R.id.text_continue).performClick();

        assertTrue(activity.isFinishing());
        // Stopping resets the saved latitude to DEFAULT_COORDINATE and sets every game to mode 0.
        assertEquals(FakeLocationStore.DEFAULT_COORDINATE, FakeLocationStore.getFakeLatitude(activity), 0);
        for (AppInfo app : GameListManager.getInstance().getGameList()) {
            assertEquals(0, mode(app.packageName));
        }
    }

    @Test
    public void stopBeforeAnyPlaceIsShownTurnsFakingOffForEveryGame() {
        // Without the location permission the saved place is not shown, so nothing is selected.
        FakeLocationStore.saveFakeLocation(RuntimeEnvironment.getApplication(), new LatLng(5, 6));
        for (AppInfo app : GameListManager.getInstance().getGameList()) {
            VirtualLocationManager.get().setMode(CoreManager.get().getUserId(), app.packageName, 2);
        }
        open();
        activity.findViewById(R.id.stop_locatioin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_continue).performClick();

        assertTrue(activity.isFinishing());
        for (AppInfo app : GameListManager.getInstance().getGameList()) {
            assertEquals(0, mode(app.packageName));
        }
    }

    @Test
    public void aNewGameGetsTheSavedLocation() {
        String added = "com.example.fakeloc.added";
        int user = CoreManager.get().getUserId();
        FakeLocationLauncher.setFakeLocation(RuntimeEnvironment.getApplication(), added);
        assertEquals(0, mode(added));

        FakeLocationStore.saveFakeLocation(RuntimeEnvironment.getApplication(), new LatLng(48.5, 2.25));
        CoreManager.get().onAppLaunched(added, user);
        FakeLocationLauncher.setFakeLocation(RuntimeEnvironment.getApplication(), added);
        assertFalse(CoreManager.get().isAppRunning(added, user));
        assertEquals(2, mode(added));
        assertEquals(48.5, VirtualLocationManager.get().getLocation(user, added).latitude, 1e-9);
        assertEquals(2.25, VirtualLocationManager.get().getLocation(user, added).longitude, 1e-9);
    }

    @Test
    public void withoutPermissionTheRationaleThenTheDeniedDialogShow() {
        // With the rationale flag on, the activity shows PermissionUtils.RationaleDialog under the
        // "dialog" tag instead of asking straight away.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        ActivityController<ChooseLocationActivity> controller = open();
        DialogFragment rationale = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(rationale instanceof PermissionUtils.RationaleDialog);
        clickText(rationale.getDialog().getWindow().getDecorView(), activity.getString(android.R.string.ok));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf((Activity) activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.isFinishing());

        // A denial is delivered for request code 1. The pause/resume that follows is what makes
        // the denied dialog appear; dismissing that dialog then shows the toast and finishes the
        // activity.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        idle(100);
        DialogFragment denied = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(denied instanceof PermissionUtils.PermissionDeniedDialog);
        denied.dismiss();
        idle(100);
        assertEquals(activity.getString(R.string.permission_required_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningLocationOnFromTheSettingsPromptShowsOwnPosition() {
        grantLocation();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the activity starts the settings resolution for
        // REQUEST_CHECK_SETTINGS and shows no place yet.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        open();
        assertEquals(FusedLocationHelper.REQUEST_CHECK_SETTINGS, shadowOf((Activity) activity).getLastIntentSenderRequest().requestCode);
        assertEquals(View.GONE, activity.findViewById(R.id.new_fake_loc_layout).getVisibility());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A GPS fix at (-10.01, -20.01) is nearest the harbour, so once RESULT_OK arrives the
        // shown address is the harbour's line.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-10.01);
        here.setLongitude(-20.01);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf((Activity) activity).callOnActivityResult(FusedLocationHelper.REQUEST_CHECK_SETTINGS, Activity.RESULT_OK, null);
        idle(100);
        assertEquals("1 Harbour Road, Port Town", text(R.id.new_fake_location_address));
    }

    private static void clickText(View view, String text) {
        assertTrue("no " + text, findAndClick(view, text));
        idle(100);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text, clicked with
     * performClick. A match without a click listener returns false, and the search moves on to the
     * next sibling.
     */
    private static boolean findAndClick(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findAndClick(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
