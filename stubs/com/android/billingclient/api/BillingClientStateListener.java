package com.android.billingclient.api;

/**
 * Part of the stand-in for Google Play's billing library, which can't be had here: told when
 * the client has connected.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
