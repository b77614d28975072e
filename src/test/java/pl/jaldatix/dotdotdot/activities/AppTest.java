/*
 * Robolectric tests that drive MainActivity through its menu, game, game-over and share screens by
 * tapping views and advancing the main looper's clock. openMenu builds a fresh activity for each
 * test and idles, so work posted during start-up, such as the games client's onConnected, has run.
 * Results are checked through the log lines written under the tags Analytics, Ads and Games, and
 * through a Session on the same Application that seeds and reads stored values. playAndMiss is the
 * shared way to end a game at a chosen score.
 */
package pl.jaldatix.dotdotdot.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import pl.jaldatix.dotdotdot.R;
import pl.jaldatix.dotdotdot.utils.Session;

/**
 * The jobs, each played from the menu that MainActivity opens, then the rules under them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Expected share text for the first package registered in the share test; the other package
     * gets a sentence carrying the score instead.
     */
    private static final String LINK = "https://play.google.com/store/apps/details?id=pl.jaldatix.dotdotdot";

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private Session session;
    /**
     * Filled by the create listener set in openMenu; the draw test expects exactly one player once
     * the game starts.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void openMenu() {
        // The host's part: sounds play with a length, and each player made is kept.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // setup() takes the activity through create, start and resume; the idle below then runs
        // what those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Built on the activity's Application so tests can seed values such as bestScore before
        // play and read them after.
        session = new Session(main.getApplication());
        idle(500);
    }

    private static void idle(long millis) {
        // Runs every main-looper task due within millis, including ones posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static int count(String tag, String part) {
        int n = 0;
        // For example, count("Games", "submitScore") gives how many scores this test submitted.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.contains(part) ? 1 : 0;
        }
        return n;
    }

    private int achievements(int id) {
        // Matches any Games line holding the achievement's id string, so unlock and increment
        // calls both count.
        return count("Games", main.getString(id));
    }

    private void startGame() {
        tap(R.id.start_game);
        // Runs the transaction at once, so game_grid and the other game views can be found without
        // idling.
        main.getFragmentManager().executePendingTransactions();
    }

    /** The dots of the level on screen, in the order they pop in. */
    private List<View> dots() {
        ViewGroup grid = (ViewGroup) view(R.id.game_grid);
        List<View> dots = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) grid.getChildAt(i);
            // Empty grid places have no child and are skipped; a filled place holds its dot as
            // child 0.
            if (cell.getChildCount() > 0) {
                dots.add(cell.getChildAt(0));
            }
        }
        // Sorting by animation start offset gives pop-in order; every dot must carry an animation.
        dots.sort(Comparator.comparingLong(dot -> dot.getAnimation().getStartOffset()));
        return dots;
    }

    /**
     * From a level's start, taps dots in order until score is reached, then the last dot of that
     * level out of turn (score must not fall on a level's last dot).
     */
    private void playAndMiss(int score) {
        for (;;) {
            List<View> dots = dots();
            // Waits out the pop-ins, since a tap made earlier does not score, as the ordered-taps
            // test shows.
            idle(3500);
            for (View dot : dots) {
                // With score 1, the first dot is tapped and score drops to 0, then the last dot is
                // tapped in place of the second, ending the game at 1; with 3, all of level one is
                // tapped and the miss falls on level two.
                if (score-- == 0) {
                    dots.get(dots.size() - 1).performClick();
                    idle(1500);
                    return;
                }
                dot.performClick();
            }
        }
    }

    private boolean shown(String tag) {
        return main.getFragmentManager().findFragmentByTag(tag) != null;
    }

    @Test
    public void menuShowsStoredBestScoreBannerAndSignsInOnceByItself() {
        assertEquals("0", text(R.id.best_score_value));
        assertEquals(View.VISIBLE, view(R.id.sign_out_button).getVisibility());
        assertEquals(1, count("Ads", "loadAd"));
        startGame();
        // After recreation the menu is shown again, not the game that was open before.
        main = controller.recreate().get();
        idle(500);
        assertTrue(shown(MainActivity.MENU_FRAGMENT_TAG));
        assertFalse(shown(MainActivity.GAME_FRAGMENT_TAG));
        tap(R.id.sign_out_button);
        session.putInt("bestScore", 12);
        // A fresh activity after sign-out shows the seeded best score and leaves the client idle,
        // so the sign-out outlives the activity.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        assertEquals("12", text(R.id.best_score_value));
        assertEquals(View.VISIBLE, view(R.id.sign_in_button).getVisibility());
        assertFalse(main.getApiClient().isConnected() || main.getApiClient().isConnecting());
    }

    @Test
    public void dotsTappedInOrderRaiseTheScoreAndOpenTheNextLevel() {
        startGame();
        List<View> dots = dots();
        assertEquals(3, dots.size());
        // Tapped before the pop-ins end; the score still reads 0 afterwards, so the tap was
        // ignored.
        dots.get(0).performClick();
        idle(3500);
        assertEquals("0", text(R.id.user_score_view));
        for (int i = 0; i < 3; i++) {
            dots.get(i).performClick();
            assertEquals(String.valueOf(i + 1), text(R.id.user_score_view));
        }
        List<View> next = dots();
        assertEquals(3, next.size());
        assertFalse(next.contains(dots.get(0)));
    }

    @Test
    public void wrongDotEndsTheGameAndStoresTheBestScore() {
        startGame();
        // The score of 1 becomes the best, is stored, is submitted once and unlocks the first
        // achievement.
        playAndMiss(1);
        assertTrue(shown(MainActivity.GAME_OVER_FRAGMENT_TAG));
        assertEquals("1", text(R.id.current_points_value));
        assertEquals("1", text(R.id.best_score_value));
        assertEquals(1, session.getInt("bestScore"));
        assertEquals(1, count("Games", "submitScore LEADERBOARD_ID_PLACEHOLDER 1"));
        assertEquals(1, achievements(R.string.dot_knower_achivement_id));
    }

    @Test
    public void replayStartsANewGame() {
        startGame();
        playAndMiss(1);
        assertEquals(View.VISIBLE, view(R.id.replay).getVisibility());
        tap(R.id.replay);
        main.getFragmentManager().executePendingTransactions();
        assertFalse(shown(MainActivity.GAME_OVER_FRAGMENT_TAG));
        assertEquals("0", text(R.id.user_score_view));
        assertEquals(3, dots().size());
    }

    @Test
    public void shareOffersOneTextIntentPerAppAndReportsTheResult() {
        // Two apps answer plain-text ACTION_SEND, so the share should build one target per app.
        for (String app : new String[] {"com.facebook.katana", "com.example.mail"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        startGame();
        playAndMiss(1);
        tap(R.id.share_button);
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_SHARE_FB, chooser.requestCode);
        Map<String, String> texts = new HashMap<>();
        List<Parcelable> targets = new ArrayList<>();
        // One target comes as EXTRA_INTENT and the rest as EXTRA_INITIAL_INTENTS; together they
        // must be exactly the two apps.
        targets.add(chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT));
        targets.addAll(List.of(chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)));
        for (Parcelable target : targets) {
            texts.put(((Intent) target).getPackage(), ((Intent) target).getStringExtra(Intent.EXTRA_TEXT));
        }
        assertEquals(2, targets.size());
        assertEquals(LINK, texts.get("com.facebook.katana"));
        assertTrue(texts.get("com.example.mail").contains("I repeat 1 dots"));
        // An OK result for the chooser must send one analytics hit labelled Share result.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(1, count("Analytics", "label=Share result"));
    }

    @Test
    public void signOutAndSignInSwapTheButtonsAndAreRemembered() {
        tap(R.id.sign_out_button);
        assertEquals(View.VISIBLE, view(R.id.sign_in_button).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.sign_out_button).getVisibility());
        // A restart while signed out must not bring the client back.
        controller.stop().restart();
        idle(10);
        assertFalse(main.getApiClient().isConnected());
        tap(R.id.sign_in_button);
        // connect only posts onConnected, so a short idle is needed before the buttons swap.
        idle(10);
        assertEquals(View.INVISIBLE, view(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.sign_out_button).getVisibility());
        assertTrue(session.getBoolean("was_signed_in"));
        // Stopping drops the connection; with was_signed_in stored true, the restart must connect
        // again once idle runs the posted callback.
        controller.stop();
        assertFalse(main.getApiClient().isConnected());
        controller.restart();
        idle(10);
        assertTrue(main.getApiClient().isConnected());
    }

    @Test
    public void leaderboardAndAchievementsOpenWhileSignedInElseAToastTellsWhy() {
        // The menu opened signed in, so both games screens start for result, each named by its
        // action.
        tap(R.id.show_leaderboard);
        IntentForResult board = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("games.SHOW_LEADERBOARD", board.intent.getAction());
        tap(R.id.show_achievements);
        assertEquals("games.SHOW_ACHIEVEMENTS",
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        tap(R.id.sign_out_button);
        tap(R.id.show_leaderboard);
        assertEquals(main.getString(R.string.scoreboard_list_unavailable), ShadowToast.getTextOfLatestToast());
        tap(R.id.show_achievements);
        assertEquals(main.getString(R.string.achievements_list_unavailable), ShadowToast.getTextOfLatestToast());
        // Right after sign-in the client is still connecting, since onConnected is only posted, so
        // both taps give the connecting toast.
        tap(R.id.sign_in_button);
        tap(R.id.show_leaderboard);
        assertEquals(main.getString(R.string.connecting_to_games), ShadowToast.getTextOfLatestToast());
        // Cleared so the next check cannot pass on the earlier toast.
        ShadowToast.reset();
        tap(R.id.show_achievements);
        assertEquals(main.getString(R.string.connecting_to_games), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void backLeavesTheGameForTheMenuReplaysAfterGameOverAndExitsOnTheSecondPress() {
        startGame();
        idle(500);
        main.onBackPressed();
        idle(500);
        assertTrue(shown(MainActivity.MENU_FRAGMENT_TAG));
        assertFalse(shown(MainActivity.GAME_FRAGMENT_TAG));
        startGame();
        // Score 0: the very first tap is the level's last dot.
        playAndMiss(0);
        main.onBackPressed();
        idle(500);
        // Back from game over returns to the game; the next back goes to the menu, where a first
        // back only toasts and a second finishes.
        assertTrue(shown(MainActivity.GAME_FRAGMENT_TAG));
        assertFalse(shown(MainActivity.GAME_OVER_FRAGMENT_TAG));
        main.onBackPressed();
        idle(500);
        main.onBackPressed();
        assertEquals(main.getString(R.string.tap_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void screensButtonsAndActivityStartAndStopAreTracked() {
        assertEquals(1, count("Analytics", "start MainActivity"));
        assertEquals(1, count("Analytics", "screen=menu_fragment {type=screenview}"));
        startGame();
        // The click hit still carries menu_fragment because Tracker logs the screen name set at
        // send time, so the click is sent before the game's screen view.
        assertEquals(1, count("Analytics", "screen=menu_fragment {type=event, category=category_button, action=action_click, label=Play game}"));
        assertEquals(1, count("Analytics", "screen=game_fragment {type=screenview}"));
        controller.stop();
        assertEquals(1, count("Analytics", "stop MainActivity"));
    }

    @Test
    public void tapsPlayTheBubbleAndViewsDrawTheirColoursInTheFont() {
        // The shadow canvas records each circle and text drawn, so colours are read from what
        // draw() painted.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        view(R.id.start_game).draw(canvas);
        ShadowLegacyCanvas button = Shadow.extract(canvas);
        assertEquals(0xFF43A047, button.getDrawnCircle(0).paint.getColor());
        assertEquals("start", button.getDrawnTextEvent(0).text);
        assertEquals(0xFFFFFFFF, button.getDrawnTextEvent(0).paint.getColor());
        ShadowLegacyTypeface font = Shadow.extract(((TextView) view(R.id.best_score_value)).getTypeface());
        assertTrue(font.getFontDescription().getFamilyName().endsWith("fonts/amaticb.ttf"));

        startGame();
        // Starting the game creates exactly one media player and starts it.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        List<Integer> colours = new ArrayList<>();
        // Takes the colour ids from circle_color_1 to circle_color_13 by integer range; all
        // thirteen values must differ, and the first dot must use one.
        for (int id = R.color.circle_color_1; id <= R.color.circle_color_13; id++) {
            colours.add(main.getColor(id));
        }
        assertEquals(13, new HashSet<>(colours).size());
        canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        dots().get(0).draw(canvas);
        ShadowLegacyCanvas dot = Shadow.extract(canvas);
        assertTrue(colours.contains(dot.getDrawnCircle(0).paint.getColor()));
    }

    @Test
    public void everyThirdLevelAddsADotToTheGridAndQuickensThePopInsDownTo150() {
        startGame();
        for (int level = 1; ; level++) {
            GridLayout grid = (GridLayout) view(R.id.game_grid);
            List<View> dots = dots();
            // Level 10 gives steps 3, so 6 dots 350 ms apart; level 25 gives steps 8, so 11 dots,
            // with 500-400 clamped to 150.
            int steps = (level - 1) / 3;
            assertEquals(3 + steps, dots.size());
            // Every grid place is a child, filled or empty, so children equal rows times columns.
            assertEquals(grid.getRowCount() * grid.getColumnCount(), grid.getChildCount());
            assertEquals(Math.max(150, 500 - 50 * steps), dots.get(1).getAnimation().getStartOffset()
                    - dots.get(0).getAnimation().getStartOffset());
            if (level == 25) {
                break;
            }
            idle(3500);
            for (View dot : dots) {
                dot.performClick();
            }
        }
        // Score on reaching level 25 is the dots of levels 1 to 24, three levels each of 3 to 10
        // dots: 3*(3+4+...+10) = 156.
        playAndMiss(0);
        assertEquals("156", text(R.id.current_points_value));
        assertEquals(1, achievements(R.string.dot_follower_achivement_id));
        assertEquals(1, achievements(R.string.dot_pursuer_achivement_id));
        assertEquals(0, achievements(R.string.dot_killer_achivement_id));
    }

    @Test
    public void gameOverKeepsTheBestScoreAndSendsAchievementsByTheirRulesOnlyWhileSignedIn() {
        // Seeds the counters that the cumulative achievements read before the first game.
        session.putInt("gamesComplete", 500);
        session.putInt("dotsClickedSummary", 1000);
        startGame();
        playAndMiss(1);
        assertEquals(1, achievements(R.string.dot_knower_achivement_id));
        assertEquals(1, count("Games", main.getString(R.string.dot_collector_achivement_id) + " by 1"));
        assertEquals(1, achievements(R.string.dot_eliminator_achivement_id));
        assertEquals(0, achievements(R.string.dot_devil_achivement_id));
        assertEquals(0, achievements(R.string.dot_ninja_achivement_id));
        assertEquals(0, achievements(R.string.dot_friend_achievement_id));
        tap(R.id.replay);
        main.getFragmentManager().executePendingTransactions();
        // A second game ending at 0 keeps the best at 1, submits no score and sends no zero
        // increment.
        playAndMiss(0);
        assertEquals("1", text(R.id.best_score_value));
        assertEquals(1, count("Games", "submitScore"));
        assertEquals(1, achievements(R.string.dot_knower_achivement_id));
        assertEquals(0, count("Games", main.getString(R.string.dot_collector_achivement_id) + " by 0"));

        // Back leaves game over for the game, then the game for the menu, where sign-out is found.
        main.onBackPressed();
        idle(500);
        main.onBackPressed();
        idle(500);
        tap(R.id.sign_out_button);
        // Games lines so far; a game played signed out must add none, though its best score is
        // still stored.
        int sent = ShadowLog.getLogsForTag("Games").size();
        startGame();
        playAndMiss(3);
        assertEquals(3, session.getInt("bestScore"));
        assertEquals(sent, ShadowLog.getLogsForTag("Games").size());
    }

    @Test
    public void sessionReadsAMissingIntAsMinusOneAndAddsToItFromZero() {
        // A key never written reads -1, yet addToInt starts it from 0, so adding 5 gives 5, not 4.
        assertEquals(-1, session.getInt("dotsClickedSummary"));
        session.addToInt("dotsClickedSummary", 5);
        assertEquals(5, session.getInt("dotsClickedSummary"));
    }

    @Test
    public void aFailedSignInShowsItsMessageOnceAndTheSignInResultClearsTheFlags() {
        ConnectionResult failure = new ConnectionResult();
        // The first launch's own sign-in set the flag that lets a failure be resolved.
        main.onConnectionFailed(failure);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // A second failure shows nothing, so the first used the flag up; signing out and in again
        // sets it once more.
        main.onConnectionFailed(failure);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        tap(R.id.sign_out_button);
        tap(R.id.sign_in_button);
        main.onConnectionFailed(failure);
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        tap(R.id.sign_in_button);
        // A cancelled sign-in result shows signin_other_error and clears the flags, so the failure
        // that follows stays silent.
        main.onActivityResult(MainActivity.REQUEST_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals(main.getString(R.string.signin_other_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        main.onConnectionFailed(failure);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        idle(10);
        tap(R.id.sign_out_button);
        // An OK sign-in result starts a new connect even after sign-out.
        main.onActivityResult(MainActivity.REQUEST_SIGN_IN, Activity.RESULT_OK, null);
        assertTrue(main.getApiClient().isConnecting());
    }
}
