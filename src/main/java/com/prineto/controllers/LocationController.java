package com.prineto.controllers;

import android.Manifest;
import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.prineto.utils.Helpers;

import java.text.DateFormat;
import java.util.Date;

/**
 * Wraps a GoogleApiClient for fused location updates and keeps the last known location. init must
 * run before connecting or starting updates, since it builds the client and the requests.
 */
public class LocationController implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static LocationController mInstance = null;
    private final String TAG = LocationController.class.getSimpleName();

    // Location should check if exist...
    protected Location mCurrentLocation;

    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    protected LocationSettingsRequest mLocationSettingsRequest;
    protected String mLastUpdateTime;

    /**
     * Request code used when asking the user to resolve location settings.
     */
    public final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    public final long UPDATE_INTERVAL_IN_MILLISECONDS = 120000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    public final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Tracks whether location updates should be requested.
     */
    protected Boolean mRequestingLocationUpdates = Boolean.TRUE;

    private Activity mActivity = null;

    public static synchronized LocationController getInstance() {
        if (mInstance == null) {
            mInstance = new LocationController();
        }

        return mInstance;
    }

    public void init(Activity activity) {
        // Order matters: the settings request is built from mLocationRequest, so
        // createLocationRequest must come before buildLocationSettingsRequest. init does not
        // connect the client.
        buildGoogleApiClient();

        createLocationRequest();

        buildLocationSettingsRequest();

        // startResolutionForResult needs this activity; before init it is null.
        mActivity = activity;
    }

    public boolean isRequestingLocationUpdates() {
        return mRequestingLocationUpdates;
    }

    public  GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {

        Helpers.log(Log.ERROR, TAG, "Building GoogleApiClient");

        mGoogleApiClient = new GoogleApiClient.Builder(AppController.getInstance().getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Sets up the location request with high accuracy priority.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    public void startLocationUpdates() {

        // Begin by checking if the device has the necessary location settings.
        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                mLocationSettingsRequest)
            .setResultCallback(new ResultCallback<LocationSettingsResult>() {

                @Override
                public void onResult(LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();

                    // Status codes other than these three are ignored, which leaves
                    // mRequestingLocationUpdates unchanged.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:

                            Helpers.log(Log.ERROR, TAG, "All location settings are satisfied.");

                            // Without fine location permission, no updates are requested and
                            // nothing is logged.
                            if (ContextCompat.checkSelfPermission(AppController.getInstance().getContext(),
                                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                //noinspection MissingPermission

                                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
                                        LocationController.this);
                            }

                            break;

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            Helpers.log(Log.ERROR, TAG, "Location settings are not satisfied. Attempting to upgrade location settings ");
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the result
                                // in onActivityResult().
                                status.startResolutionForResult(mActivity, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                Helpers.log(Log.ERROR, TAG, "PendingIntent unable to execute request.");
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            String errorMessage = "Location settings are inadequate, and cannot be " +
                                    "fixed here. Fix in Settings.";
                            Helpers.log(Log.ERROR, TAG, errorMessage);

                            // Settings cannot be resolved here, so later onConnected calls stop
                            // retrying updates.
                            mRequestingLocationUpdates = false;
                    }
                }
            });
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    public void stopLocationUpdates() {

        // It is a good practice to remove location requests when the activity is in a paused or
        // stopped state. Doing so helps battery performance and is especially
        // recommended in applications that request frequent location updates.
        // mRequestingLocationUpdates stays as it is, so that resuming requests the updates again.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        // The last known location is read only until a first fix exists. getLastLocation can
        // return null, so the field may still be null afterwards.
        if (mCurrentLocation == null) {
            // Obtain a location provider object so we can get last known location information...
            if (ContextCompat.checkSelfPermission(AppController.getInstance().getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //noinspection MissingPermission
                mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            }
        }

        if (mRequestingLocationUpdates) {
            Helpers.log(Log.ERROR, TAG, "in onConnected(), starting location updates");
            startLocationUpdates();
        }

    }

    /**
     * Callback that fires when the location changes.
     */
    @Override
    public void onLocationChanged(Location location) {

        Helpers.log(Log.ERROR, TAG, "[onLocationChanged]");

        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

        Helpers.log(Log.ERROR, TAG, "[Latitude: " + getLatitude() + ", Longitude: " + getLongitude() +"]");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost.
        Helpers.log(Log.ERROR, TAG, "Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
        Helpers.log(Log.ERROR, TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    /**
     * 1000.0 lies outside the valid range of -90 to 90, so callers can tell that no location is
     * known yet.
     */
    public double getLatitude() {
        return (mCurrentLocation == null) ? 1000.0 : mCurrentLocation.getLatitude();
    }

    public double getLongitude() {
        return (mCurrentLocation == null) ? 1000.0 : mCurrentLocation.getLongitude();
    }
}
