package com.google.android.gms.common.api;

/**
 * Part of the stand-in for Google Play services (a sign-in service, which can't be had here):
 * the answer to a call, with its status.
 */
public interface Result {

    Status getStatus();
}
