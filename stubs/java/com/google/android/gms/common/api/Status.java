package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

/** Stand-in for Play services' Status: a status code, with no resolution to offer. */
public class Status implements Result {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // nothing to resolve: the stand-in never asks for a resolution
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
