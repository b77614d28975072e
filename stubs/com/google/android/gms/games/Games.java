/*
 * Stand-in for Play Games, which can't be had here: achievements and scores are written to the log
 * under the tag "Games", and the screens to show are plain Intents named by their action.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final String API = "games";
    public static final String SCOPE_GAMES = "games";
    private static final String TAG = "Games";

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            Log.i(TAG, "unlock " + id);
        }

        public static void increment(GoogleApiClient client, String id, int steps) {
            Log.i(TAG, "increment " + id + " by " + steps);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("games.SHOW_ACHIEVEMENTS");
        }
    }

    public static final class Leaderboards {
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i(TAG, "submitScore " + leaderboardId + " " + score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("games.SHOW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
        }
    }
}
