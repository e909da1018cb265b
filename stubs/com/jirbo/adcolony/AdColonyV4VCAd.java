package com.jirbo.adcolony;

import android.util.Log;

/**
 * Stand-in for AdColony's rewarded video ad (part of the AdColony stand-in): show plays the
 * video of an active zone, then pays a successful reward to the listeners.
 */
public class AdColonyV4VCAd {

    private final String zoneId;
    private boolean shown;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public void show() {
        if (!"active".equals(AdColony.statusForZone(zoneId))) {
            Log.d(AdColony.TAG, "show " + zoneId + " not active");
            return;
        }
        shown = true;
        Log.d(AdColony.TAG, "show " + zoneId + " played");
        AdColonyV4VCReward reward = new AdColonyV4VCReward(true, "credits", 1);
        for (AdColonyV4VCListener listener : AdColony.listeners)
            listener.onAdColonyV4VCReward(reward);
    }

    public boolean shown() {
        return shown;
    }
}
