package com.tapjoy;

/** Stand-in for Tapjoy's earned-points callback (part of the TapjoyConnect stand-in). */
public interface TapjoyEarnedPointsNotifier {

    void earnedTapPoints(int amount);
}
