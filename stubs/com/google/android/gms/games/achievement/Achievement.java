package com.google.android.gms.games.achievement;

/**
 * Part of the stand-in for Google Play games services (a sign-in service, which can't be had
 * here): one achievement of a load, with its state.
 */
public interface Achievement {

    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;
    int STATE_HIDDEN = 2;

    String getAchievementId();

    String getName();

    int getState();
}
