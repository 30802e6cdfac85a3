package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' fused location provider: hands on to the platform LocationManager
 * (GPS for high accuracy, else network; passive when that provider is missing).
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> mForwards = new HashMap<>();

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime()))
                newest = location;
        }
        return newest;
    }

    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = manager(client);
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!manager.getAllProviders().contains(provider))
            provider = LocationManager.PASSIVE_PROVIDER;

        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = listener::onLocationChanged;
        mForwards.put(listener, forward);
        // Only the fastest interval reaches the platform, as its minimum time between updates, and
        // the request's interval is ignored; Play services aims to deliver at about that interval.
        manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, forward, Looper.getMainLooper());
        return success();
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = mForwards.remove(listener);
        if (forward != null)
            manager(client).removeUpdates(forward);
        return success();
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static PendingResult<Status> success() {
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }
}
