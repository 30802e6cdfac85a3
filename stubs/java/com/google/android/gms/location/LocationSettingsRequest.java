package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Play services' LocationSettingsRequest: the requests whose settings are checked. */
public class LocationSettingsRequest {

    private final List<LocationRequest> mRequests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        mRequests = requests;
    }

    public List<LocationRequest> getLocationRequests() {
        return mRequests;
    }

    public static class Builder {
        /**
         * Play services' builder also has setAlwaysShow and setNeedBle, which this stub lacks.
         */
        private final List<LocationRequest> mRequests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            mRequests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(mRequests);
        }
    }
}
