package com.android.billingclient.api;

import java.util.List;

/**
 * Part of the stand-in for Google Play's billing library, which can't be had here: told how a
 * purchase ended (purchases is null unless the response code is OK).
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
