/*
 * Lets the user pick a point on a map and apply it as the simulated location for every app in the
 * game list. onCreate loads any saved point, requests the map asynchronously, and starts a
 * one-shot location fix if permission is already granted. onMapReady and the fix callback both
 * call refreshLocation, which acts only once both the map and the needed data are present. Panning
 * the map updates selectedLatLng from the screen centre when the camera stops; save writes that
 * point to FakeLocationStore and the virtual location service, and stop turns the service off. A
 * lazily inflated search panel geocodes typed text after a 300 ms pause and keeps up to ten picked
 * results as history.
 */
package com.tencent.mobileqq.sb.fakelocation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.client.ipc.VirtualLocationManager;
import com.melsavio.supreme.remote.vloc.VLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.homepage.apppush.GameListManager;
import com.tencent.mobileqq.sb.homepage.bean.AppInfo;
import com.tencent.mobileqq.sb.mepage.DialogFactory;
import com.tencent.mobileqq.shell.utils.AsyncUtils;
import com.tencent.mobileqq.shell.utils.DensityUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import np.ActivityGuard;

public class ChooseLocationActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnClickListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener,
        OnMapReadyCallback {
    public static final String TAG = "ChooseLocationActivity";
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * Set on denial and read in onResumeFragments, which shows the error dialog once and clears
     * the flag.
     */
    private boolean permissionDenied = false;
    private FusedLocationHelper locationHelper;
    private MapLocationListener locationListener;
    /**
     * One-shot guards. savedLocationShown moves to the saved point once, myMarkerAdded adds the
     * real-position marker once, and mapReady tells the location callback whether refreshLocation
     * may use the map.
     */
    private boolean savedLocationShown = false, myMarkerAdded = false, mapReady = false;
    /**
     * 自己当前所在位置
     */
    private LatLng myLatLng;
    /**
     * True only for moves started by a user gesture, so camera animations started in code do not
     * replace the selected address when the camera stops.
     */
    private boolean cameraMoving = false;
    /**
     * A single marker for the applied point: created by the first showCurrentMarker call and moved
     * on later calls.
     */
    private Marker fakeMarker;
    /**
     * Half of the display width and height in pixels; for example, a 1080x2340 display gives (540,
     * 1170). It is the point screenToLatLng reads when the map is panned.
     */
    private Point screenCenter;
    private TextView addressView;
    private LinearLayout addressLayout;
    /**
     * Created in onMapReady; getAddressText returns null before that.
     */
    private static Geocoder geocoder;
    private GoogleMap map;
    /**
     * Starts at 0, so the first configuration change with any orientation recomputes the centre.
     */
    private int orientation;
    private TextView setLocationButton;
    /**
     * The previously applied point, or null when either stored coordinate equals the default.
     */
    private LatLng savedLatLng;

    /**
     * The point the save and stop buttons act on.
     */
    private LatLng selectedLatLng;//记录选中的位置信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityGuard.attach(this);
        super.onCreate(savedInstanceState);
        Log.e(TAG,DebugInfo.describe(this));
        setContentView(R.layout.choose_location_activity);
        com.umeng.analytics.MobclickAgent.onEvent(this,"ENTER_FAKE_LOCATION_ACTIVITY");

        //加载当前的fakeLoc, 如果有，需要默认显示
        double latitude = FakeLocationStore.getFakeLatitude(this);
        double longitude = FakeLocationStore.getFakeLongitude(this);
        // Either coordinate equal to DEFAULT_COORDINATE is treated as no saved location.
        if (latitude != FakeLocationStore.DEFAULT_COORDINATE && longitude != FakeLocationStore.DEFAULT_COORDINATE) {
            savedLatLng = new LatLng(latitude, longitude);
        }
        // Computed before the map exists so screenCenter is never null; onMapReady computes it
        // again.
        updateScreenCenter();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Without permission no updates start here; refreshLocation asks for permission once the
        // map is ready.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
        addressView = findViewById(R.id.new_fake_location_address);
        addressLayout = findViewById(R.id.new_fake_loc_layout);
        searchStub = findViewById(R.id.map_search_stub);

        setLocationButton = findViewById(R.id.set_location);
        setLocationButton.setOnClickListener(this);

        findViewById(R.id.img_my_loc).setOnClickListener(this);
        findViewById(R.id.search_loc).setOnClickListener(this);
        findViewById(R.id.loc_back).setOnClickListener(this);
        findViewById(R.id.stop_locatioin).setOnClickListener(this);

        // History is loaded before the search panel exists. The footer view is created once and
        // reused; whether it has a parent tells if it is attached to the list.
        historyList = FakeLocationStore.getSearchHistory(this);
        clearHistoryView = createClearHistoryFooter();
    }

    private void animateToLocation(LatLng latLng) {
        // Zoom 16 is used for every jump: to the real position, the saved point, a search result,
        // or the point just saved.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        updateScreenCenter();
        geocoder = new Geocoder(this, Locale.getDefault());

        map.setOnCameraIdleListener(this);
        map.setOnCameraMoveStartedListener(this);
        map.setOnCameraMoveListener(this);
        map.setOnCameraMoveCanceledListener(this);
        // Returning true suppresses the map's default click behaviour, so only the info window is
        // shown.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (!marker.isInfoWindowShown()) {
                    marker.showInfoWindow();
                }
                return true;
            }
        });
        // mapReady is set before refreshLocation, so a fix that arrives later also triggers a
        // refresh.
        mapReady = true;
        refreshLocation();
    }

    private TextView createClearHistoryFooter() {
        // The footer row is 48 dp high and as wide as the list.
        int height = DensityUtils.dipToPx(this, 48.0f);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        TextView clearHistory = new TextView(this);
        clearHistory.setLayoutParams(layoutParams);
        clearHistory.setText("Clear History");
        clearHistory.setGravity(Gravity.CENTER);
        clearHistory.setTextSize(14);
        clearHistory.setTextColor(Color.GRAY);
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing stores a null list and hides the footer, because showSearchResults
                // removes it when the text resource is 0.
                if (historyList != null) {
                    historyList.clear();
                    //清空这一轮使用
                    historyList = null;
                    FakeLocationStore.saveSearchHistory(ChooseLocationActivity.this, historyList);
                    showSearchResults(null, 0, false);
                }
            }
        });
        return clearHistory;
    }

    private void showCurrentMarker(LatLng latLng) {
        // The first call creates the marker at latLng; later calls only move it.
        if (fakeMarker == null) {
            fakeMarker =
                    map.addMarker(new MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_current_fake_loc)));
            fakeMarker.setDraggable(false);
        } else {
            fakeMarker.setPosition(latLng);
        }

        try {
            String text = getAddressText(latLng);
            // When the geocoder is not ready, the marker keeps its previous title and snippet.
            if (text == null) return;
            fakeMarker.setTitle("Current Fake Location");
            fakeMarker.setSnippet(text);
            // The info window is hidden and shown again so an open window redraws with the new
            // snippet.
            if (fakeMarker.isInfoWindowShown()) {
                fakeMarker.hideInfoWindow();
                fakeMarker.showInfoWindow();
            }

            Log.d(TAG, "setCurrentLocAddress: " + text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateAddress(LatLng location) {
        // A null location means "the point under the screen centre", which needs the map to exist.
        selectedLatLng = (location == null) ? screenToLatLng(screenCenter) : location;
        try {
            String text = getAddressText(selectedLatLng);
            if (text == null) return;
            addressView.setText(text);
        } catch (IOException e) {
            e.printStackTrace();
            addressView.setText(selectedLatLng.toString());
        }

        // The address panel stays hidden until the first selection.
        if (addressLayout.getVisibility() == View.GONE) {
            addressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user turned location on in the settings dialog that FusedLocationHelper opened.
        if (requestCode == FusedLocationHelper.REQUEST_CHECK_SETTINGS && resultCode == RESULT_OK && locationHelper != null) {
            // Resumes updates only when the helper exists and the settings request came back with
            // RESULT_OK.
            locationHelper.resumeLocationUpdates();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationHelper != null) {
            locationHelper.release();
        }
    }

    private void refreshLocation() {
        // Without permission it asks for it; a grant comes back through
        // onRequestPermissionsResult, which calls this method again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestLocationPermission(this, REQUEST_LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (map != null) {
            // Null when permission was granted after onCreate, so updates start here instead.
            if (locationHelper == null) {
                //刚dialog一进来，还未检查过权限
                startLocationUpdates();
            }

            //之前我的实际位置不在，现在在了，就加上
            if (!myMarkerAdded && myLatLng != null) {
                //加上我的实际位置
                myMarkerAdded = true;
                // A saved point takes precedence: the camera goes to the real position only when
                // nothing was saved before.
                if (savedLatLng == null) {
                    //如果没有已经设置过的伪装地址，就把指定位置设置为当前位置
                    animateToLocation(myLatLng);
                    updateAddress(myLatLng);
                }
                // Anchor (0.5, 0.5) centres the icon on the real position.
                map.addMarker(new MarkerOptions().position(myLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_my_loc)).anchor(0.5f, 0.5f));
            }
            // Runs once, and only after the map is ready, since this whole branch needs map to be
            // non-null.
            if (!savedLocationShown && savedLatLng != null) {
                //移动到上一回保存的伪装地址上
                savedLocationShown = true;
                animateToLocation(savedLatLng);
                showCurrentMarker(savedLatLng);
                updateAddress(savedLatLng);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            return;
        }

        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            refreshLocation();
        } else {
            // Permission was denied. Display an error message
            // Display the missing permission error dialog when the fragments resume.
            permissionDenied = true;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (permissionDenied) {
            // Permission was not granted, display error dialog.
            showPermissionDialog();
            // Cleared so the dialog appears once for each denial.
            permissionDenied = false;
        }
    }

    /**
     * Displays a dialog with error message explaining that the location permission is missing.
     */
    private void showPermissionDialog() {
        PermissionUtils.PermissionDeniedDialog.newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        //移动地图控件，停止移动后更新地址信息
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            cameraMoving = true;
            if (fakeMarker != null && fakeMarker.isInfoWindowShown()) {
                fakeMarker.hideInfoWindow();
            }
        }
    }

    /**
     * 移动地图控件，停止移动后更新地址信息,包括能看到的虚拟地理信息窗口
     */
    private boolean infoShown = false; //仅在地图第一次停止移动时自动显示伪装位置的信息窗口
    @Override
    public void onCameraIdle() {
        if (cameraMoving) {
            updateAddress(null);
            cameraMoving = false;
            // Any gesture change resets the button label from "saved" to "save".
            setLocationButton.setText(getResources().getString(R.string.save_location));
        }
        if (!infoShown) {
            infoShown = true;
            if (fakeMarker != null) {//打开信息窗口
                fakeMarker.showInfoWindow();
            }
        }
    }

    @Override
    public void onCameraMoveCanceled() {

    }

    @Override
    public void onCameraMove() {

    }

    /**
     * 获取屏幕中心位置，刚开始启动 或者 屏幕旋转时使用
     */
    private void updateScreenCenter() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Uses the whole display size, not the map view's size.
        screenCenter = new Point(displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 2);
        Log.d(TAG, "windowManager getScreenCenter: " + screenCenter.x + " ," + screenCenter.y);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real change of orientation recomputes the centre.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            updateScreenCenter();
        }
    }

    /**
     * Requires map to be set; it is null before onMapReady.
     */
    public LatLng screenToLatLng(Point screenCenter) {
        return map.getProjection().fromScreenLocation(screenCenter);
    }

    /**
     * Uses the first address line of at most one geocoder result. With no result it uses the
     * LatLng's string form. It throws IOException when the geocoder service fails.
     */
    public String getAddressText(LatLng latLng) throws IOException {
        if (geocoder == null || latLng == null) return null;
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;

        List<Address> addresses;
        addresses = geocoder.getFromLocation(
                latitude,
                longitude,
                1);
        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            return address.getAddressLine(0);
        } else {
            return latLng.toString();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loc_back:
                ChooseLocationActivity.this.finish();
                break;
            case R.id.stop_locatioin: //取消伪装，
                {
                    // Asks for confirmation first. Confirming turns off the simulated location for
                    // every game, clears the stored point, and closes the screen.
                    DialogFactory.showCancelFakeLoc(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            com.umeng.analytics.MobclickAgent.onEvent(ChooseLocationActivity.this,"STOP_LOCATION_FAKING");
                            // selectedLatLng may be null here; with enable false, saveFakeLocation
                            // accepts that.
                            saveFakeLocation(selectedLatLng, false);
                            FakeLocationStore.saveFakeLocation(ChooseLocationActivity.this, null);
                            finish();
                        }
                    });
                }
                break;
            case R.id.img_my_loc:
                if (myLatLng != null) {
                    animateToLocation(myLatLng);
                    updateAddress(myLatLng);
                    setLocationButton.setText(getResources().getString(R.string.save_location));
                }
                break;
            case R.id.search_loc:
                showSearch();
                break;
            case R.id.set_location:
                // Does nothing until a point has been selected by panning, searching or the
                // my-location button.
                if (selectedLatLng != null) {
                    // The point is applied to the apps first, then shown on the map and stored,
                    // and the button label is changed to "saved".
                    saveFakeLocation(selectedLatLng, true);
                    animateToLocation(selectedLatLng);
                    showCurrentMarker(selectedLatLng);
                    FakeLocationStore.saveFakeLocation(ChooseLocationActivity.this, selectedLatLng);
                    setLocationButton.setText(getResources().getString(R.string.saved));
                    com.umeng.analytics.MobclickAgent.onEvent(this,"SAVE_LOCATION");

                }
                break;
            case R.id.map_search_back:
                hideSearch();
                break;
            default:
                break;
        }
    }

    private void saveFakeLocation(LatLng latlng, boolean enable) {
        List<AppInfo> list = GameListManager.getInstance().getGameList();
        // Returns when there is no game list, or when enabling without a point; disabling works
        // with a null point.
        if(list == null || (enable && latlng == null)) return;
        VLocation vLocation = new VLocation();
        if(latlng != null) {
            vLocation.latitude = latlng.latitude;
            vLocation.longitude = latlng.longitude;
        }
        for(AppInfo app : list) {
            String packageName = app.packageName;
            int userId = CoreManager.get().getUserId();
            if(enable) {
                // Each game is stopped before its mode and location are set.
                CoreManager.get().stopApp(packageName, userId);
                VirtualLocationManager.get().setMode(userId, packageName, VirtualLocationManager.MODE_USE_SELF);
                VirtualLocationManager.get().setLocation(userId, packageName, vLocation);
            } else {
                // Disabling only changes the mode; any stored location is left as it is.
                VirtualLocationManager.get().setMode(userId, packageName, VirtualLocationManager.MODE_CLOSE);
            }
        }

    }

    private ArrayList<Address> historyList;
    private TextView clearHistoryView;
    private ViewStub searchStub;
    private View searchView;
    private EditText searchEdit;
    private RecyclerView searchList;
    private SearchAdapter searchAdapter;
    /**
     * Created as the activity is built, so it posts to the main thread; it is used only to
     * debounce search.
     */
    private final Handler handler = new Handler();
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            String key = searchEdit.getText().toString().trim();
            // Old results are cleared before the new query starts.
            showSearchResults(null, 0, false);
            searchAddress(key);
        }
    };

    private void searchAddress(String key) {
        // An empty or all-space key clears the list and skips geocoding.
        if(TextUtils.isEmpty(key)){
            showSearchResults(null, 0, false);
            return;
        }
        // Geocoding runs off the main thread. Any exception becomes a null result, which shows the
        // "no data" text in a disabled footer.
        AsyncUtils.getDeferredManager().when(() -> {
            try {
                // Asks for at most five matches.
                List<Address> currentAddressRaw = geocoder.getFromLocationName(key, 5);
                Log.e("ChooseLocationActivity", "search currentAddressRaw = " + currentAddressRaw);
                return currentAddressRaw;
            } catch (Exception e) {
                return null;
            }
        }).done((result) -> {
            if (result == null || result.isEmpty()) {
                showSearchResults(null, R.string.map_search_no_data, false);
            } else {
                for (Address res : result) {
                    Log.e("ChooseLocationActivity", "address: " + res.getAddressLine(0));
                }
                showSearchResults(result, 0, true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A non-null searchEdit means the panel was inflated at least once, so searchView is set.
        if (searchEdit != null&&searchView.getVisibility() == View.VISIBLE) {
            hideSearch();
        } else {
            super.onBackPressed();
        }
    }

    private void hideSearch() {
        clearSearchInput();
        // After inflation, ViewStub.setVisibility applies to the inflated panel.
        searchStub.setVisibility(View.GONE);
    }

    private void showSearch() {
        // The first call inflates and wires up the panel; later calls only make it visible again.
        if (searchEdit == null) {
            searchView = searchStub.inflate();
            searchEdit = searchView.findViewById(R.id.map_search_editview);
            searchList = searchView.findViewById(R.id.map_search_recyclerview);
            searchList.setLayoutManager(new LinearLayoutManager(this));
            searchAdapter = new SearchAdapter(null);
            searchList.setAdapter(searchAdapter);
            searchView.findViewById(R.id.map_search_back).setOnClickListener(this);
            // Consuming every touch keeps it from reaching the map underneath.
            searchView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            searchAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    hideSearch();
                    Address address = (Address) searchAdapter.getData().get(position);
                    LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                    animateToLocation(latLng);
                    updateAddress(latLng);
                    // An attached footer means the list shows history, so picking a history entry
                    // is not added again.
                    if (clearHistoryView.getParent() == null) {//当前点不是history
                        //记录至历史
                        if (historyList == null) {
                            historyList = new ArrayList<>();
                        }
                        // Newest first, capped at ten: adding an eleventh entry drops the oldest
                        // one at the end.
                        historyList.add(0, address);
                        if (historyList.size() > 10) {
                            historyList.remove(historyList.size() - 1);
                        }
                        FakeLocationStore.saveSearchHistory(ChooseLocationActivity.this, historyList);
                    }
                    setLocationButton.setText(getResources().getString(R.string.save_location));
                }
            });

            searchEdit.setOnEditorActionListener((v, actionId, event) -> {
                Log.e(TAG, "actionId = " + actionId);
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchAddress(searchEdit.getText().toString().trim());
                }
                // Returns true for every editor action, so the keyboard's default action never
                // runs.
                return true;
            });
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    scheduleSearch();
                }
            });
        } else {
            searchStub.setVisibility(View.VISIBLE);
        }

        // History is shown with an enabled "clear" footer; with no history the footer is removed.
        if (historyList != null && historyList.size() > 0) {
            showSearchResults(historyList, R.string.map_search_clear_history, true);
        } else {
            showSearchResults(historyList, 0, false);
        }
    }

    private void clearSearchInput() {
        if (searchEdit != null) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchEdit.setText("");
        }
    }

    private void scheduleSearch(){
        handler.removeCallbacks(searchRunnable);
        // Each edit cancels the pending search, so a query runs only 300 ms after the last
        // keystroke.
        handler.postDelayed(searchRunnable,300);
    }

    /**
     * A text resource of 0 removes the footer; any other value sets its text and attaches it. The
     * enable flag decides whether the footer is clickable, as "clear history", or just a disabled
     * message.
     */
    private void showSearchResults(List<Address> result,int clearHistoryTxtRes, boolean clearHistoryEnable) {
        searchAdapter.setNewData(result);
        clearHistoryView.setEnabled(clearHistoryEnable);
        if(clearHistoryTxtRes == 0){
            if (clearHistoryView.getParent() != null) {
                searchAdapter.removeFooterView(clearHistoryView);
            }
        }else{
            clearHistoryView.setText(getResources().getString(clearHistoryTxtRes));
            if (clearHistoryView.getParent() == null) {
                searchAdapter.setFooterView(clearHistoryView);
            }
        }
    }

    private void startLocationUpdates() {
        // A new helper and listener are made on each call; onDestroy releases the last helper.
        locationHelper = new FusedLocationHelper(ChooseLocationActivity.this);
        locationListener = new MapLocationListener() {
            @Override
            public void onLocationChanged(Location location, boolean stop) {
                Log.e(TAG, "location + " + location + "  ; inStopUpdate = " + stop);
            }

            @Override
            public void onLatLngChanged(LatLng latLng) {
                Log.e(TAG, "latLng + " + latLng);
                myLatLng = latLng;
                if (mapReady) {
                    refreshLocation();
                } //等待onMapReady之后，再执行refreshLocation那里的内容
                // Updates stop after the first position, so myLatLng is a one-time fix.
                locationHelper.stopLocationUpdates();//不需要实时更新
            }
        };
        locationHelper.startLocationUpdates(this, locationListener);
    }
}
