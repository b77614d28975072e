/*
 * Wraps Play Games calls for achievements and leaderboards behind one stored GoogleApiClient.
 * Every method first checks that the client exists and is connected. When it isn't, writes are
 * dropped silently, and the two screen-opening methods return false instead of launching anything.
 */
package pl.jaldatix.dotdotdot.utils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import pl.jaldatix.dotdotdot.activities.MainActivity;

public class GoogleGamesHelper {
    private GoogleApiClient googleApiClient;
    private MainActivity myActivity;

    public GoogleGamesHelper (GoogleApiClient gac) {

        googleApiClient = gac;

    }

    /**
     * The screen-opening methods start their intents through this activity, so they need the
     * helper built with this constructor.
     */
    public GoogleGamesHelper (MainActivity a, GoogleApiClient gac) {
        myActivity = a;
        googleApiClient = gac;

    }

    //unlocks achievement
    public void unlock(String achivementId) {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // unlock achievement
            Games.Achievements.unlock(googleApiClient, achivementId);
        }
    }

    //increase option for incremental achievements
    public void increment(String achivementId, int steps) {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // increment achievement steps
            Games.Achievements.increment(googleApiClient, achivementId, steps);
        }
    }

    //submit score to leaderboard
    public void submitScore(int score) {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                // Scores always go to the single leaderboard MainActivity.LEADERBOARD_ID.
                Games.Leaderboards.submitScore(googleApiClient, MainActivity.LEADERBOARD_ID, score);
            }
        }
    }

    //get highscoreboard
    public Boolean getScoreBoard() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                // 500 is the request code handed back to the activity's onActivityResult when the
                // leaderboard screen closes.
                myActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleApiClient, MainActivity.LEADERBOARD_ID), 500);
                return true;
            }
        }
        return false;
    }

    //get achievement list
    public Boolean getAchievementList() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                // Same pattern as the leaderboard, here with request code 300.
                myActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient), 300);
                return true;
            }
        }
        return false;
    }

}
