package com.tapjoy;

/** Stand-in for Tapjoy's connect callback (part of the TapjoyConnect stand-in). */
public interface TapjoyConnectNotifier {

    void connectSuccess();

    void connectFail();
}
