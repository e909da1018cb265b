package com.heyzap.sdk.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Heyzap ads SDK, which can't be had here: start only logs its publisher id
 * (tag "Heyzap").
 */
public final class HeyzapAds {

    static final String TAG = "Heyzap";

    private HeyzapAds() {
    }

    public static void start(String publisherId, Activity activity) {
        Log.d(TAG, "start " + publisherId);
    }
}
