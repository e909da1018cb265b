package com.google.android.gms.games.achievement;

import java.util.List;

/**
 * Part of the stand-in for Google Play games services (a sign-in service, which can't be had
 * here): the achievements a load answered with.
 */
public final class AchievementBuffer {

    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }

    public void close() {
    }
}
