/*
 * Stand-in for the Play Games samples' GameHelper, which can't be had here. The app only creates
 * it; signing in goes through GoogleApiClient.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;

public class GameHelper {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    public GameHelper(Activity activity, int clientsToUse) {
    }
}
