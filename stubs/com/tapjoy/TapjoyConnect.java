package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy Connect SDK, which can't be had here: it logs what it is asked to do
 * (tag "Tapjoy"). Connecting always succeeds, and the offer wall answers its notifier at once.
 */
public class TapjoyConnect {

    private static final String TAG = "Tapjoy";

    private static TapjoyConnect instance;

    private String userId;

    private TapjoyConnect() {
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, String> flags, TapjoyConnectNotifier notifier) {
        instance = new TapjoyConnect();
        Log.d(TAG, "requestTapjoyConnect " + appId + " " + secretKey + " " + flags);
        notifier.connectSuccess();
    }

    /** The connected instance, null before requestTapjoyConnect. */
    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void setUserID(String userId) {
        this.userId = userId;
        Log.d(TAG, "setUserID " + userId);
    }

    public String getUserID() {
        return userId;
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
        Log.d(TAG, "setEarnedPointsNotifier");
    }

    public void appPause() {
        Log.d(TAG, "appPause");
    }

    public void appResume() {
        Log.d(TAG, "appResume");
    }

    public void actionComplete(String actionId) {
        Log.d(TAG, "actionComplete " + actionId);
    }

    public void showOffers(TapjoyOffersNotifier notifier) {
        Log.d(TAG, "showOffers");
        notifier.getOffersResponse();
    }
}
