package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Vungle publisher SDK, which can't be had here: it logs what it is asked to do
 * (tag "Vungle"); an ad is playable once the SDK was initialised.
 */
public class VunglePub {

    private static final String TAG = "Vungle";

    private static final VunglePub instance = new VunglePub();

    private boolean initialised;

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        initialised = true;
        Log.d(TAG, "init " + appId);
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public boolean isAdPlayable() {
        return initialised;
    }

    public void playAd(AdConfig config) {
        Log.d(TAG, "playAd incentivized " + config.incentivized + " user " + config.incentivizedUserId);
    }
}
