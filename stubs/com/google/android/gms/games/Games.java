package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for Google Play games services (a sign-in service, which can't be had here): the
 * games API and its achievements. An achievement unlocked through a client is remembered for
 * that client, and its next load reports it unlocked (the load knows no other achievements);
 * the load answers through its result callback, on the main looper. The achievements screen is
 * an Intent with the games achievements action.
 */
public final class Games {

    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private static final Map<GoogleApiClient, Set<String>> unlocked = new WeakHashMap<GoogleApiClient, Set<String>>();

    public static final Achievements Achievements = new Achievements() {

        @Override
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        @Override
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
            final List<Achievement> loaded = new ArrayList<Achievement>();
            for (String id : unlockedThrough(client))
                loaded.add(unlockedAchievement(id));
            final LoadAchievementsResult result = new LoadAchievementsResult() {
                @Override
                public Status getStatus() {
                    // Every load reports success here, whereas the real service can answer with a
                    // failing status.
                    return new Status(0);
                }

                @Override
                public AchievementBuffer getAchievements() {
                    return new AchievementBuffer(loaded);
                }

                @Override
                public void release() {
                }
            };
            return new PendingResult<LoadAchievementsResult>() {
                @Override
                public void setResultCallback(final ResultCallback<? super LoadAchievementsResult> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            };
        }

        @Override
        public void unlock(GoogleApiClient client, String id) {
            unlockedThrough(client).add(id);
        }
    };

    private Games() {
    }

    private static Set<String> unlockedThrough(GoogleApiClient client) {
        Set<String> ids = unlocked.get(client);
        if (ids == null) {
            ids = new HashSet<String>();
            unlocked.put(client, ids);
        }
        return ids;
    }

    private static Achievement unlockedAchievement(final String id) {
        return new Achievement() {
            @Override
            public String getAchievementId() {
                return id;
            }

            @Override
            public String getName() {
                // The name is the id itself, whereas the real service gives the display name set
                // up for the achievement.
                return id;
            }

            @Override
            public int getState() {
                return STATE_UNLOCKED;
            }
        };
    }
}
