package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Part of the stand-in for Google Play games services (a sign-in service, which can't be had
 * here): the achievements API, Games.Achievements.
 */
public interface Achievements {

    interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();

        void release();
    }

    Intent getAchievementsIntent(GoogleApiClient client);

    PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

    void unlock(GoogleApiClient client, String id);
}
