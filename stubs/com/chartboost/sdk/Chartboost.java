package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK, which can't be had here: it logs what it is asked to do
 * (tag "Chartboost") and keeps the cached interstitial locations. An interstitial can be shown
 * once it was cached, showing uses it up, and a back press closes the one on screen.
 */
public final class Chartboost {

    private static final String TAG = "Chartboost";

    private static final Set<String> cached = new HashSet<String>();
    private static boolean interstitialOnScreen;

    private Chartboost() {
    }

    /** Starts the SDK afresh: nothing cached, nothing on screen. */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        cached.clear();
        interstitialOnScreen = false;
        Log.d(TAG, "startWithAppId " + appId + " " + appSignature);
    }

    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onDestroy(Activity activity) {
        interstitialOnScreen = false;
        Log.d(TAG, "onDestroy");
    }

    public static void cacheInterstitial(String location) {
        cached.add(location);
        Log.d(TAG, "cacheInterstitial " + location);
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void showInterstitial(String location) {
        if (cached.remove(location)) {
            interstitialOnScreen = true;
            Log.d(TAG, "showInterstitial " + location + " shown");
        } else {
            Log.d(TAG, "showInterstitial " + location + " not cached");
        }
    }

    /** True when the back press closed an interstitial on screen. */
    public static boolean onBackPressed() {
        boolean closed = interstitialOnScreen;
        interstitialOnScreen = false;
        Log.d(TAG, "onBackPressed " + (closed ? "closed interstitial" : "nothing on screen"));
        return closed;
    }
}
