package com.tencent.mobileqq.sb.fakelocation;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.tencent.mobileqq.sb.XApp;

/**
 * Wraps the fused location provider from Google Play services to send high-accuracy fixes to one
 * MapLocationListener. The constructor builds a GoogleApiClient and a LocationRequest for updates
 * every 2 s, and no faster than every 1 s. startLocationUpdates stores the listener and creates
 * the provider client once. It then checks the device location settings and requests updates when
 * they pass, and it also connects the API client or requests updates directly. locationCallback
 * passes each fix on as both a Location and a LatLng. stopLocationUpdates detaches the callback,
 * and release disconnects and drops the client and the listener.
 */
public class FusedLocationHelper {
    /**
     * Request code given to startResolutionForResult; the Activity's onActivityResult must compare
     * against this value.
     */
    public static final int REQUEST_CHECK_SETTINGS = 10;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private Context context;
    private GoogleApiClient apiClient;
    /**
     * Both intervals are in milliseconds.
     */
    private long updateInterval = 2 * 1000;
    private long fastestInterval = 1 * 1000;

    //连接失败监听
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            // Only a missing Play services install shows a toast, but every failure code still
            // reaches the listener below.
            if(connectionResult.getErrorCode()==ConnectionResult.SERVICE_MISSING)
            {
                Toast.makeText(XApp.getInstance(),"Google play service missing",Toast.LENGTH_LONG).show();
            }
            if(listener!=null)
            {
                // A failure is reported as LatLng(0,0) plus a null Location with the flag true, so
                // listeners must accept a null newLocation.
                listener.onLatLngChanged(new LatLng(0,0));
                listener.onLocationChanged(null, true);
            }
        }
    };

    /**
     * Both callbacks are empty, so a finished connect() does not start updates by itself.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks=new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {

        }

        @Override
        public void onConnectionSuspended(int cause) {

        }
    };

    /**
     * Set by startLocationUpdates and cleared by release. Every callback checks it for null before
     * use.
     */
    private MapLocationListener listener;


    public FusedLocationHelper(Context context) {
        this.context = context;
        // The client is built here but not connected; connect() is first called from
        // startLocationUpdates.
        buildApiClient(this.context);

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(updateInterval);
        locationRequest.setFastestInterval(fastestInterval);
    }

    private void buildApiClient(Context context) {
        apiClient = new GoogleApiClient.Builder(context)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addConnectionCallbacks(connectionCallbacks)
                .addApi(LocationServices.API)
                .build();

    }

    /**
     * A repeat call replaces the listener but skips the settings check, because
     * fusedLocationClient already exists. Only the first call after construction or release runs
     * the check.
     */
    public void startLocationUpdates(final Context context, final MapLocationListener listener) {
        this.listener = listener;
        if (fusedLocationClient == null) {
            //如果需要对状态进行校验，需要传入Activity
            final boolean isActivity = context instanceof Activity;
            if (isActivity) {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient((Activity) context);
            } else {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            }

            //对位置请求的设置进行检测，如果不满足要求则会抛出异常
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                    .Builder()
                    .addLocationRequest(locationRequest);

            LocationSettingsRequest locationSettingsRequest = builder.build();
            SettingsClient settingsClient =isActivity? LocationServices.getSettingsClient((Activity) context):LocationServices.getSettingsClient(context);
            settingsClient.checkLocationSettings(locationSettingsRequest)
                    .addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            // The raw OnSuccessListener passes an Object, so the result is cast to
                            // LocationSettingsResponse.
                            onLocationSettingsSuccess((LocationSettingsResponse) o);
                        }

                        public void onLocationSettingsSuccess(LocationSettingsResponse locationSettingsResponse) {
                            Log.e("checkLocationSettings","==onSuccess");
                            // Requests updates on the looper of the thread that runs this success
                            // listener.
                            resumeLocationUpdates();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The status code decides the handling. Codes other than the two cases
                            // below are ignored, and no updates are requested for them.
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                case CommonStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied, but this can be fixed
                                    // by showing the user a dialog.
                                    Log.i("FusedLocationUtils", "Location settings are not satisfied. Attempting to upgrade location settings ");
                                    // Without an Activity the dialog cannot be shown, so the
                                    // settings stay unresolved and this path requests no updates.
                                    if (context instanceof Activity) {
                                        try {
                                            // Show the dialog by calling startResolutionForResult(), and check the
                                            // result in onActivityResult().
                                            ResolvableApiException rae = (ResolvableApiException) e;
                                            // The Activity's onActivityResult calls
                                            // resumeLocationUpdates once the user resolves them.
                                            rae.startResolutionForResult(
                                                    (Activity) context,
                                                    REQUEST_CHECK_SETTINGS);
                                        } catch (IntentSender.SendIntentException sie) {
                                            Log.i("FusedLocationUtils", "PendingIntent unable to execute request.");
                                        }
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    // Location settings are not satisfied. However, we have no way
                                    // to fix the settings so we won't show the dialog.
                                    String errorMessage = "Location settings are inadequate, and cannot be " +
                                            "fixed here. Fix in Settings.";
                                    Log.e("FusedLocationUtils", errorMessage);
                                    // The toast appears only when started from an Activity, though
                                    // it is built with the application context.
                                    if (context instanceof Activity) {
                                        Toast.makeText(XApp.getInstance(),errorMessage,Toast.LENGTH_LONG).show();
                                    }
                            }
                        }
                    });

        }
        // This runs before the asynchronous settings check finishes. When connected it requests
        // updates directly. When disconnected it calls connect(), and the empty onConnected then
        // requests nothing.
        if(apiClient.isConnected()) {
            fusedLocationClient.requestLocationUpdates(locationRequest,locationCallback,Looper.myLooper());
        }else if(apiClient.isConnecting()) {
            //链接中不进行处理
        } else {
            apiClient.connect();
        }
    }

    /**
     * Called after the user resolves the settings dialog. It does nothing until
     * startLocationUpdates has created the provider client.
     */
    public void resumeLocationUpdates() {
        if (fusedLocationClient != null) {
            fusedLocationClient.requestLocationUpdates(locationRequest,
                    locationCallback,
                    Looper.myLooper());
        }
    }

    /**
     * The listener stays set, so a later resumeLocationUpdates sends fixes to it again.
     */
    public void stopLocationUpdates() {
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * apiClient is kept after release, so a later startLocationUpdates rebuilds the provider
     * client, runs the settings check again and reconnects.
     */
    public void release() {
        if (apiClient.isConnected()||apiClient.isConnecting()) {
            apiClient.disconnect();
        }
        if (fusedLocationClient != null) {
            fusedLocationClient = null;
        }

        listener = null;
    }

    /**
     * Although it is declared after the constructor, this field is initialised with the other
     * instance fields before the constructor body runs.
     */
    private LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            Log.e("FusedLocationUtils", "onLocationResult");
            // Empty results are dropped without notifying the listener.
            if (locationResult == null||locationResult.getLastLocation()==null) {
                return;
            }
            Location location =locationResult.getLastLocation();
            Log.e("onLocationResult", "==locationResult:" + location.toString());
            if (listener != null) {
                // The second argument is true both here and in the connection-failure path.
                listener.onLocationChanged(location,true);
            }

            // Checked again because onLocationChanged may call release, which clears listener.
            if (listener != null) {
                listener.onLatLngChanged(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        };
    };
}
