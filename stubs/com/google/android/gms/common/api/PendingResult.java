package com.google.android.gms.common.api;

/**
 * Part of the stand-in for Google Play services (a sign-in service, which can't be had here):
 * an answer still to come, given to the callback set on it.
 */
public abstract class PendingResult<R extends Result> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
