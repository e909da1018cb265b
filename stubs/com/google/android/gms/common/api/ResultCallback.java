package com.google.android.gms.common.api;

/**
 * Part of the stand-in for Google Play services (a sign-in service, which can't be had here):
 * told of a PendingResult's answer, on the main looper.
 */
public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
