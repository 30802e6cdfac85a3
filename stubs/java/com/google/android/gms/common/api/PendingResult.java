package com.google.android.gms.common.api;

/** Stand-in for Play services' PendingResult: the stand-in calls complete at once. */
public class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
