package com.tapjoy;

/** Stand-in for Tapjoy's offer wall callback (part of the TapjoyConnect stand-in). */
public interface TapjoyOffersNotifier {

    void getOffersResponse();

    void getOffersResponseFailed(String error);
}
