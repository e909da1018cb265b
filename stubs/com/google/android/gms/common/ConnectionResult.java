package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Part of the stand-in for Google Play services (a sign-in service, which can't be had here):
 * the failed connection a GoogleApiClient.OnConnectionFailedListener is told of. The stand-in's
 * sign-in never fails, so none is ever made; none would have a resolution.
 */
public final class ConnectionResult {

    private ConnectionResult() {
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution");
    }
}
