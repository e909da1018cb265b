package com.heyzap.sdk.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Heyzap's interstitial ads (part of the HeyzapAds stand-in): an ad is available
 * once fetched and used up when displayed. Logged with tag "Heyzap".
 */
public final class InterstitialAd {

    private static boolean available;

    private InterstitialAd() {
    }

    public static void fetch() {
        available = true;
        Log.d(HeyzapAds.TAG, "fetch");
    }

    public static boolean isAvailable() {
        return available;
    }

    public static void display(Activity activity, String tag) {
        Log.d(HeyzapAds.TAG, "display " + tag + (available ? " shown" : " nothing fetched"));
        available = false;
    }
}
