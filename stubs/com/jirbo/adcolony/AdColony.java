package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the AdColony SDK, which can't be had here: it logs what it is asked to do (tag
 * "AdColony"), a zone is "active" once configured, and AdColonyV4VCAd pays its reward to the
 * listeners added here.
 */
public final class AdColony {

    static final String TAG = "AdColony";

    private static final Set<String> zones = new HashSet<String>();
    static final List<AdColonyV4VCListener> listeners = new ArrayList<AdColonyV4VCListener>();

    private AdColony() {
    }

    /** Configures the SDK afresh with these zones; earlier zones and listeners are dropped. */
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        zones.clear();
        zones.addAll(Arrays.asList(zoneIds));
        listeners.clear();
        Log.d(TAG, "configure " + clientOptions + " " + appId + " " + Arrays.toString(zoneIds));
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        listeners.add(listener);
        Log.d(TAG, "addV4VCListener");
    }

    public static void pause() {
        Log.d(TAG, "pause");
    }

    public static void resume(Activity activity) {
        Log.d(TAG, "resume");
    }

    /** "active" for a configured zone, "invalid" for any other. */
    public static String statusForZone(String zoneId) {
        return zones.contains(zoneId) ? "active" : "invalid";
    }
}
