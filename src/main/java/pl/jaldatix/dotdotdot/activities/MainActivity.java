/*
 * Hosts one fragment container and swaps the menu, game and game-over screens in it, logging each
 * switch as an analytics screen view plus event. It also owns the Google API client for Plus and
 * Games sign-in. The menu triggers a one-time automatic connect, onStart reconnects when the
 * session remembers an earlier sign-in, and onStop disconnects. Connection callbacks toggle the
 * sign-in and sign-out buttons, but only while the menu is the tracked current fragment. Back
 * navigation follows currentFragment: the game returns to the menu, game over starts a new game,
 * and the menu needs a second press before the activity leaves.
 */
package pl.jaldatix.dotdotdot.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.google.example.games.basegameutils.GameHelper;

import pl.jaldatix.dotdotdot.R;
import pl.jaldatix.dotdotdot.application.DotDotDot;
import pl.jaldatix.dotdotdot.fragments.GameFragment;
import pl.jaldatix.dotdotdot.fragments.GameOverFragment;
import pl.jaldatix.dotdotdot.fragments.MenuFragment;
import pl.jaldatix.dotdotdot.utils.GoogleGamesHelper;
import pl.jaldatix.dotdotdot.utils.Session;

public class MainActivity extends Activity implements
        GameHelper.GameHelperListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Tags for FragmentManager lookups; the menu tag lets callMenuFragment reuse an existing menu
     * instead of adding a second one.
     */
    public static final String GAME_FRAGMENT_TAG = "game_fragment_tag";
    public static final String MENU_FRAGMENT_TAG = "menu_fragment_tag";
    public static final String GAME_OVER_FRAGMENT_TAG = "game_over_fragment_tag";
    /**
     * Screen names, categories and actions passed to setAnalyticsScreen as the screen, label,
     * category and action of each hit.
     */
    public static final String SCREEN_MENU_FRAGMENT = "menu_fragment";
    public static final String SCREEN_GAME_FRAGMENT = "game_fragment";
    public static final String SCREEN_GAME_OVER_FRAGMENT = "game_over_fragment";
    public static final String CATEGORY_FRAGMENT = "category_fragment";
    public static final String CATEGORY_BUTTON = "category_button";
    public static final String ACTION_CLICK = "action_click";
    public static final String CATEGORY_BACK_BUTTON = "category_back_button";
    public static final String ACTION_SHOW = "action_show";

    /**
     * Last created instance of each screen; callGameOverFragment removes gameFragment, so a game
     * must have been started through callGameFragment first.
     */
    private MenuFragment menuFragment;
    private GameFragment gameFragment;
    private GameOverFragment gameOverFragment;

    private GameHelper mHelper;
    /**
     * Together with mSignInClicked, this gates onConnectionFailed: a failure starts the resolution
     * flow only when one of the two is true, and starting it clears both.
     */
    private boolean mAutoStartSignInFlow = false;

    private boolean mSignInClicked = false;

    /**
     * True while a resolution started in onConnectionFailed is pending, so repeated failures do
     * not launch a second one; cleared by the REQUEST_SIGN_IN result or at once if no resolution
     * could be started.
     */
    private boolean mResolvingConnectionFailure;

    /**
     * Persists the "try_log_on" and "was_signed_in" flags that drive automatic connection across
     * launches.
     */
    private Session session;
    /**
     * Request codes matched in onActivityResult.
     */
    public final static int REQUEST_SIGN_IN = 9001;
    public static final int REQUEST_LEADERBOARD = 1001;
    public static final int REQUEST_SHARE_MAIL = 2001;
    public static final int REQUEST_SHARE_FB = 3001;

    /**
     * Drives onBackPressed and gates the button updates in showSignedIn and showSignedOut; null
     * means Back was pressed once on the menu.
     */
    private Fragment currentFragment;
    private AdView admobView;
    private SharedPreferences googlePlaySharedPref;
    public static final String LEADERBOARD_ID = "LEADERBOARD_ID_PLACEHOLDER";
    private GoogleApiClient googleApiClient;
    private GoogleGamesHelper googleGamesHelper;
    private boolean mConnectOnStart = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Created before callMenuFragment, which reads and writes it at the end of onCreate.
        session = new Session(getApplication());
        admobView = (AdView) findViewById(R.id.admob);
        // onCreate already runs on the UI thread, so the Runnable runs immediately rather than
        // being queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().
                        addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("4CC6DA2CE31B4E58097C3C12F9CE477D")
                        .build();
                admobView.loadAd(adRequest);
            }
        });
        // Built but not connected here; this activity receives both connection callbacks and
        // failures, so onConnected and onConnectionFailed below handle every connect attempt.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
        // The helper shares this client, so its leaderboard and achievement calls depend on the
        // connection state managed in this activity.
        googleGamesHelper = new GoogleGamesHelper(this, googleApiClient);
        // Runs last because it uses session and may call connect on the client built above.
        callMenuFragment();
    }

    public GoogleApiClient getApiClient() {
        return googleApiClient;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called for its side effects: creates the GameHelper once and either reconnects, if the
        // session says the user was signed in, or refreshes the buttons if already connected.
        getGameHelper();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        // Disconnecting here does not clear "was_signed_in", so the next onStart reconnects.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Shows the menu without duplicating it and drops any game fragment; the game-over fragment is
     * not removed here.
     */
    public void callMenuFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.animator.scale_and_fade_in, R.animator.scale_and_fade_out
        );
        // First call adds a new menu; later calls find it by tag and show it again.
        if (getFragmentManager().findFragmentByTag(MENU_FRAGMENT_TAG) == null) {
            menuFragment = new MenuFragment();
            ft.add(R.id.fragment_container, menuFragment, MENU_FRAGMENT_TAG);
        } else {
            menuFragment = (MenuFragment) getFragmentManager().findFragmentByTag(MENU_FRAGMENT_TAG);
            ft.show(menuFragment);
        }
        if (getFragmentManager().findFragmentByTag(GAME_FRAGMENT_TAG) != null) {
            ft.remove(getFragmentManager().findFragmentByTag(GAME_FRAGMENT_TAG));
        }
        ft.commit();
        // Set at once even though commit() runs later. showSignedIn and showSignedOut compare
        // against this field; it is null only after the first Back on the menu.
        currentFragment = menuFragment;
        setAnalyticsScreen(SCREEN_MENU_FRAGMENT, SCREEN_MENU_FRAGMENT, CATEGORY_FRAGMENT, ACTION_SHOW);
        // Try signing in automatically only once
        if (!session.getBoolean("try_log_on")) {
            // Setting mSignInClicked lets a failed connect open the resolution UI in
            // onConnectionFailed; storing "try_log_on" keeps later menu visits from repeating
            // this.
            mSignInClicked = true;
            if (!googleApiClient.isConnected()) {
                googleApiClient.connect();
            }
            session.putBoolean("try_log_on", true);
        }
    }

    /**
     * A new GameFragment is created on every call, so replaying from game over or Back starts from
     * a fresh instance; replace also clears whatever else is in the container.
     */
    public void callGameFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (gameOverFragment != null) {
            ft.remove(gameOverFragment);
        }
        gameFragment = new GameFragment();
        ft.setCustomAnimations(
                R.animator.scale_and_fade_in, R.animator.scale_and_fade_out

        );
        ft.replace(R.id.fragment_container, gameFragment, GAME_FRAGMENT_TAG);
        ft.commit();
        currentFragment = gameFragment;
        setAnalyticsScreen(SCREEN_GAME_FRAGMENT, SCREEN_GAME_FRAGMENT, CATEGORY_FRAGMENT, ACTION_SHOW);
    }

    /**
     * Expects gameFragment to be the running game, which it removes before putting the game-over
     * screen in place.
     */
    public void callGameOverFragment(int currentPoints) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(gameFragment);
        gameOverFragment = new GameOverFragment();
        ft.setCustomAnimations(
                R.animator.scale_and_fade_in, R.animator.scale_and_fade_out

        );
        ft.replace(R.id.fragment_container, gameOverFragment, GAME_OVER_FRAGMENT_TAG);
        // Points go straight to the new instance, before the transaction is carried out.
        gameOverFragment.setPoints(currentPoints);
        ft.commit();
        currentFragment = gameOverFragment;
        setAnalyticsScreen(SCREEN_GAME_OVER_FRAGMENT, SCREEN_GAME_OVER_FRAGMENT, CATEGORY_FRAGMENT, ACTION_SHOW);
    }

    /**
     * Each call creates its own MediaPlayer so sounds can overlap; the completion listener resets
     * and releases it once playback ends.
     */
    public void playSound(int id) {
        MediaPlayer mp = MediaPlayer.create(this, id);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                mp.release();
            }
        });
        mp.start();
    }

    /**
     * Sends a screen view and then an event, both under the given screen name, and resets the name
     * to null so later hits on the shared tracker are not tagged with it. Example: the sign-in
     * click sends screen "menu_fragment" and an event with category "category_button", action
     * "action_click" and label "Sign in".
     */
    public void setAnalyticsScreen(String screen, String label, String category, String action) {
        Tracker analyticsTracker = ((DotDotDot) getApplication()).getTracker(DotDotDot.TrackerName.APP_TRACKER);
        // A rate of 100 keeps every hit instead of a sample.
        analyticsTracker.setSampleRate(100.00);
        analyticsTracker.setScreenName(screen);
        analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
        analyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
        analyticsTracker.setScreenName(null);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.e("CONNECTED", "CONNECTED");
        showSignedIn();
        session.putBoolean("was_signed_in", true);
    }

    /**
     * Button views are looked up on the whole activity; any exception, such as a missing view when
     * the menu layout is absent, is swallowed.
     */
    public void showSignedIn() {
        if (currentFragment == menuFragment || currentFragment == null) {
            try {
                findViewById(R.id.sign_in_button).setVisibility(View.INVISIBLE);
                findViewById(R.id.sign_out_button).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // No problem;
            }
        }
    }

    /**
     * Mirror of showSignedIn with the visibilities swapped, and the same menu-or-null gate.
     */
    private void showSignedOut() {
        if (currentFragment == menuFragment || currentFragment == null) {
            try {
                findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
                findViewById(R.id.sign_out_button).setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                // No problem;
            }
        }
    }


    @Override
    public void onConnectionSuspended(int i) {
        try {
            if(!googleApiClient.isConnected()) {
                googleApiClient.connect();
            }
        } catch (Exception e){
            Log.e("Game center Exception", e.getMessage());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        if (mResolvingConnectionFailure) {
            // already resolving
            Log.e("test", "test");
        } else if (mSignInClicked || mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;
            // If no resolution could be started, the flag is cleared at once so a later failure
            // may try again.
            if (!BaseGameUtils.resolveConnectionFailure(this, googleApiClient, connectionResult,
                    REQUEST_SIGN_IN, getResources().getString(R.string.signin_other_error))) {
                mResolvingConnectionFailure = false;
            }
            Log.e("Connection failure", "connection failure");
        }

    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        Log.e("Wróciłem", "Wróciłem");
        if (request == REQUEST_SIGN_IN) {

                mSignInClicked = false;
                mResolvingConnectionFailure = false;
                if (response == RESULT_OK) {
                    if (!googleApiClient.isConnected()) {
                        googleApiClient.connect();
                    }
                } else {
                    BaseGameUtils.showActivityResultError(this, response, R.string.signin_failure, R.string.signin_other_error, R.string.signin_other_error);
                }

        } else if (request == REQUEST_SHARE_MAIL) {
            if (googleGamesHelper != null)
                ;
        } else if (request == REQUEST_SHARE_FB) {
            setAnalyticsScreen(SCREEN_GAME_OVER_FRAGMENT, "Share result", CATEGORY_FRAGMENT, ACTION_SHOW);
        }
    }

    @Override
    public void onClick(View view) {
        playSound(R.raw.bubble);
        switch (view.getId()) {
            case R.id.sign_in_button:
                mSignInClicked = true;
                if (!googleApiClient.isConnected()) {
                    googleApiClient.connect();
                }
                setAnalyticsScreen(SCREEN_MENU_FRAGMENT, "Sign in", CATEGORY_BUTTON, ACTION_CLICK);
                break;
            case R.id.sign_out_button: {
                mSignInClicked = false;
                // Disconnecting and updating the buttons happen only when connected; the analytics
                // event is sent either way.
                if (googleApiClient.isConnected()) {
                    googleApiClient.disconnect();
                    session.putBoolean("was_signed_in", false);
                    showSignedOut();
                }
                setAnalyticsScreen(SCREEN_MENU_FRAGMENT, "Sign out", CATEGORY_BUTTON, ACTION_CLICK);
                break;
            }
            case R.id.show_leaderboard: {
                // A false return means the leaderboard could not be shown; the toast then says
                // whether a connection is still under way or the list is unavailable.
                if (!googleGamesHelper.getScoreBoard()) {
                    if (getApiClient().isConnecting()) {
                        Toast.makeText(getApplicationContext(), R.string.connecting_to_games,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Oh no! We got lost, and don't know what leaderboards to show!
                        Toast.makeText(getApplicationContext(), R.string.scoreboard_list_unavailable,
                                Toast.LENGTH_LONG).show();
                    }
                }
                setAnalyticsScreen(SCREEN_MENU_FRAGMENT, "Leaderboard", CATEGORY_BUTTON, ACTION_CLICK);
            }
            break;
            case R.id.show_achievements: {
                // Same handling as the leaderboard, for the achievements list.
                if (!googleGamesHelper.getAchievementList()) {
                    if (getApiClient().isConnecting()) {

                        Toast.makeText(getApplicationContext(), R.string.connecting_to_games,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Oh no! We got lost, and don't know what achievements to show!
                        Toast.makeText(getApplicationContext(), R.string.achievements_list_unavailable,
                                Toast.LENGTH_LONG).show();
                    }
                }
                setAnalyticsScreen(SCREEN_MENU_FRAGMENT, "Achievements", CATEGORY_BUTTON, ACTION_CLICK);
            }
        }
    }

    @Override
    public void onSignInFailed() {
        Toast.makeText(getApplicationContext(), R.string.sign_in_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSignInSucceeded() {
        Toast.makeText(getApplicationContext(), R.string.sign_in_successfull, Toast.LENGTH_LONG).show();
    }

    public GameHelper getGameHelper() {
        // Created lazily on the first call and reused after that.
        if (mHelper == null) {
            // 1: games client
            mHelper = new GameHelper(this, 1);

        }
        // Three cases: remembered sign-in while disconnected starts a connect, an open connection
        // updates the buttons, and anything else does nothing.
        boolean wasSignedIn = session.getBoolean("was_signed_in");
        if (wasSignedIn && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        } else if (googleApiClient.isConnected()) {
            showSignedIn();
        }
        return mHelper;
    }

    // Intentionally does nothing
    public void setConnectOnStart(boolean connectOnStart) {
    }


    @Override
    public void onBackPressed() {
        if (currentFragment instanceof GameFragment) {
            callMenuFragment();
        } else if (currentFragment instanceof GameOverFragment) {
            callGameFragment();
        } else if (currentFragment instanceof MenuFragment) {
            currentFragment = null;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.tap_to_exit), Toast.LENGTH_LONG).show();

        } else {
            super.onBackPressed();
        }

    }
}
