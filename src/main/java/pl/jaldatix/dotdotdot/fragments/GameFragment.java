/*
 * Runs a memory game. Each level lays out circlesNum dots in a grid, reveals them one at a time in
 * random order with staggered bounce animations, and then expects taps in that same order. Taps
 * are ignored until every reveal animation has ended. A correct tap shrinks the dot away, and
 * clearing all of them makes prepareNextLevel rebuild the grid for a harder level. A wrong tap
 * saves stats in Session, reports achievements and the score through GoogleGamesHelper when the
 * API client is connected, and asks MainActivity to show the game-over screen with the tap count.
 */
package pl.jaldatix.dotdotdot.fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.jaldatix.dotdotdot.R;
import pl.jaldatix.dotdotdot.activities.MainActivity;
import pl.jaldatix.dotdotdot.customViews.DotView;
import pl.jaldatix.dotdotdot.utils.GoogleGamesHelper;
import pl.jaldatix.dotdotdot.utils.Session;

public class GameFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private int gridRowsCount = 0;
    private int gridColsCount = 0;
    private ArrayList<DotView> dotViews;
    private boolean dotsClickable;
    private GridLayout gameGrid;
    private Session session;
    private TextView userScoreView;
    /**
     * Duration in ms of the shrink animation used when a correct dot is removed.
     */
    int showRingAnimationTime = 500;
    /**
     * Running start offset for reveals, which grows by startAnimationRingDelay with each dot. It
     * is reset to startAnimationRingDelay at the start of each level and on game over.
     */
    int showNextRingAnimationDelay = 500;
    /**
     * Amount taken off startAnimationRingDelay every third level.
     */
    int changeAnimationDelayByLevel = 50;
    int startAnimationRingTime = 500;
    int startAnimationRingDelay = 500;

    private int gridWidth;
    private int gridHeight;
    private int currentLvl = 1;
    private int currentPoints = 0;
    private int dotMinDiameter;
    private int dotMaxDiameter;
    /**
     * Dots per level, starting at 3 and growing by one every third level.
     */
    private int circlesNum = 3;
    /**
     * Counts reveal animations that have ended in the current level. Taps are enabled once it
     * equals circlesNum.
     */
    private int animatedDotCounter = 0;
    private int minimumRingAnimationDelay = 150;
    /**
     * Correct taps over the whole game. This is the score that is shown, saved as the best score
     * and submitted.
     */
    private int dotsClicked = 0;
    private int bestScore = 0;
    private GoogleGamesHelper googleGamesHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.game_fragment, container, false);
        gameGrid = (GridLayout) rootView.findViewById(R.id.game_grid);
        userScoreView = (TextView) rootView.findViewById(R.id.user_score_view);

        session = new Session(getActivity().getApplication());
        drawGameDots();

        // Casts the host to MainActivity, so this fragment must be hosted by it.
        googleGamesHelper = new GoogleGamesHelper(((MainActivity) getActivity()).getApiClient());



        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setDefaultFont();
    }

    private void drawGameDots() {
        // Rows are ceil(sqrt(n)) and columns floor(sqrt(n)) but at least 2. One column is added if
        // the cells do not fit n. For example, n = 3 gives 2x2, n = 5 gives 3x2, and n = 7 gives
        // 3x2 and then 3x3.
        gridRowsCount = (int)Math.ceil(Math.sqrt(circlesNum));
        gridColsCount = (int)Math.max(2,Math.floor(Math.sqrt(circlesNum)));

        if (gridRowsCount * gridColsCount  < circlesNum) {
            gridColsCount++;
        }

        gridWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // The grid uses the full display width and 70% of the display height.
        gridHeight = (int)(getActivity().getWindowManager().getDefaultDisplay().getHeight()*0.7);

        gameGrid.setRowCount(gridRowsCount);
        gameGrid.setColumnCount(gridColsCount);


        // The largest dot is the smaller grid side divided by the larger grid dimension, minus 10.
        // For example, 1080x1344 with a 2x2 grid gives 530 max and 265 min.
        dotMaxDiameter = Math.min(gridWidth, gridHeight) / Math.max(gridRowsCount, gridColsCount) - 10;
        dotMinDiameter = dotMaxDiameter / 2;
        dotViews = new ArrayList<DotView>();

        int k = 0;

        // grid cells that stay empty, so that exactly circlesNum dots are shown
        int skipNums = gridRowsCount * gridColsCount - circlesNum;

        List<Integer> skips = new ArrayList<Integer>(skipNums);

        // Picks distinct random cell indices, from 0 to cells-1, that will stay empty. There are
        // always fewer skips than cells because circlesNum is at least 1.
        while(skips.size() < skipNums){
            Integer skipValue = (int)(Math.random() * (gridRowsCount * gridColsCount));
            if(!skips.contains(skipValue)) {
                skips.add(skipValue);
            }
        }

        for (int i = 0; i < gridRowsCount; i++) {
            for (int j = 0; j < gridColsCount; j++) {

                // The diameter is uniform in [dotMinDiameter, dotMaxDiameter).
                int circleSize = (dotMinDiameter) + (int)(Math.random() * (dotMaxDiameter - dotMinDiameter));

                DotView dotView = new DotView(getActivity());
                dotView.setOnClickListener(this);
                // The id equals the cell index, row * columns + column, which is why the skip
                // check below uses k-1 after the increment.
                dotView.setId(k++);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(circleSize, circleSize);
                // Random margins keep the dot within a dotMaxDiameter square at the cell's
                // top-left corner.
                lp.topMargin = (int)(Math.random() * (dotMaxDiameter - circleSize));
                lp.leftMargin = (int)(Math.random() * (dotMaxDiameter - circleSize));
                dotView.setLayoutParams(lp);
                try{

                    // Every cell gets a container sized to its share of the grid. Skipped cells
                    // are added empty so that the other dots keep their grid positions.
                    RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(gridWidth/gridColsCount, gridHeight/gridRowsCount);
                    RelativeLayout rl = new RelativeLayout(getActivity());
                    rl.setLayoutParams(boxParams);
                    Log.e("Grid item size",String.valueOf(rl.getLayoutParams().width)+" x "+String.valueOf(rl.getLayoutParams().height));
                    if(!skips.contains(k-1)) {

                        rl.addView(dotView);
                        // The dot stays invisible until its reveal animation starts.
                        dotView.setVisibility(View.INVISIBLE);
                        dotViews.add(dotView);
                    }
                    gameGrid.addView(rl, rl.getLayoutParams().width, rl.getLayoutParams().height - 3);
                }catch (Exception e) {
                    Log.e("EXCEPTION", e.getMessage());
                }
            }
        }

        // Shuffling before the reveals gives a random reveal order, because each later dot in the
        // list gets a larger start offset.
        Collections.shuffle(dotViews);
        for (int c =0 ; c < dotViews.size(); c++) {
            addDotAnimation(dotViews.get(c));
        }



        gameGrid.invalidate();
        // Reversing puts the first-revealed dot at the end of the list, which is the element
        // onClick compares against. So taps must follow the reveal order.
        Collections.reverse(dotViews);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void addDotAnimation(final View view) {
        ScaleAnimation scaleUp = new ScaleAnimation(
                0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUp.setInterpolator(new BounceInterpolator());
        scaleUp.setDuration(startAnimationRingTime);
        // The first dot starts after 500 + 500 = 1000 ms and the second after 1500 ms. Each later
        // dot starts startAnimationRingDelay later.
        scaleUp.setStartOffset((startAnimationRingDelay + showNextRingAnimationDelay));
        scaleUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The dot was made invisible when it was built, so it is shown as soon as its
                // scale-up begins.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animatedDotCounter++;
                Log.e("ANIMUJE ", String.valueOf(animatedDotCounter)+" == "+String.valueOf(circlesNum));
                // Taps unlock only after the last dot of the level has finished, which relies on
                // the counter being reset for each level.
                if(animatedDotCounter == circlesNum) {
                    dotsClickable = true;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(scaleUp);

        // Pushes the next dot's start later by one delay step.
        showNextRingAnimationDelay = showNextRingAnimationDelay + startAnimationRingDelay;
    }

    private void removeDotAnimation(final View view) {
        ScaleAnimation scaleDown = new ScaleAnimation(
                1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDown.setInterpolator(new BounceInterpolator());
        scaleDown.setDuration(showRingAnimationTime);
        scaleDown.setStartOffset(10);
        scaleDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dot is hidden after it shrinks, so it does not reappear once the animation
                // ends.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(scaleDown);


    }

    @Override
    public void onClick(View v) {
        // Taps during the reveal phase are ignored and leave the dot's listener in place.
        if(!dotsClickable) {
            Log.e("NIEKLIKALNY","NIEKLIKALNY");
            return;
        }
        ((MainActivity) getActivity()).playSound(R.raw.bubble);

        // Detaching the listener stops the same dot from being counted twice.
        v.setOnClickListener(null);
        // The expected dot is always the last list element, so a correct tap pops it and exposes
        // the next one in reveal order.
        if(v.getId() == dotViews.get(dotViews.size()-1).getId()) {
            dotViews.remove(dotViews.size()-1);
            dotsClicked++;
            removeDotAnimation(v);
            // Clearing the list finishes the level, and prepareNextLevel rebuilds the grid.
            if(dotViews.size() == 0) {
                prepareNextLevel();
            }
            userScoreView.setText(String.valueOf(dotsClicked));
        }else {
            // Wrong dot means game over. The stored best is read before this game's score can
            // replace it.
            bestScore = session.getInt("bestScore");

            // Stats and achievements are only recorded when connected. The best score and
            // played_before are saved in either case.
            if (((MainActivity) getActivity()).getApiClient().isConnected()) {
                // Totals are added first and then read back, so the thresholds below include this
                // game.
                session.addToInt("dotsClickedSummary", dotsClicked);
                session.addToInt("gamesComplete", 1);
                int dotsClickedSummary = session.getInt("dotsClickedSummary");
                int gamesComplete = session.getInt("gamesComplete");
                boolean userPlayedBefore = session.getBoolean("played_before");

                if (!userPlayedBefore) {
                    googleGamesHelper.unlock(getResources().getString(R.string.dot_knower_achivement_id));
                }

                if (dotsClicked >= 50) {

                    googleGamesHelper.unlock(getResources().getString(R.string.dot_follower_achivement_id));

                }

                if (dotsClicked >= 100) {

                    googleGamesHelper.unlock(getResources().getString(R.string.dot_pursuer_achivement_id));

                }

                if (dotsClicked >= 200) {

                    googleGamesHelper.unlock(getResources().getString(R.string.dot_killer_achivement_id));

                }

                // The incremental achievements are only fed while the running totals stay at or
                // under their limits. For example, the one with the 500 limit stops once more than
                // 500 games have been completed.
                if (dotsClickedSummary <= 1000 && dotsClicked > 0) {

                    googleGamesHelper.increment(getResources().getString(R.string.dot_devil_achivement_id), dotsClicked);

                }
                if (dotsClicked > 0) {

                    googleGamesHelper.increment(getResources().getString(R.string.dot_collector_achivement_id), dotsClicked);

                }
                if (gamesComplete <= 500) {

                    googleGamesHelper.increment(getResources().getString(R.string.dot_ninja_achivement_id), 1);
                }

                if (gamesComplete <= 500) {

                    googleGamesHelper.increment(getResources().getString(R.string.dot_friend_achievement_id), 2);
                }

                if (gamesComplete <= 10100) {

                    googleGamesHelper.increment(getResources().getString(R.string.dot_eliminator_achivement_id), 1);
                }

            }
            // Only a score above the stored best is saved locally and submitted.
            if(bestScore < dotsClicked) {
                if (((MainActivity) getActivity()).getApiClient().isConnected()) {
                    googleGamesHelper.submitScore(dotsClicked);
                }
                session.putInt("bestScore", dotsClicked);
            }

            session.putBoolean("played_before", true);
            ((MainActivity) getActivity()).callGameOverFragment(dotsClicked);
            // Resets the reveal state so that a new round starts locked with fresh delays.
            dotsClickable = false;
            animatedDotCounter = 0;
            showNextRingAnimationDelay = startAnimationRingDelay;
            currentLvl = 1;
            currentPoints = 0;
        }
    }



    /**
     * Advances a level, resets the per-level reveal state, tightens difficulty on every third
     * level, and rebuilds the grid.
     */
    private void prepareNextLevel() {
        dotsClickable = false;
        currentLvl++;
        currentPoints++;
        showNextRingAnimationDelay = startAnimationRingDelay;
        animatedDotCounter = 0;
        // every third level: faster animations and one more dot
        if (currentPoints % 3 == 0) {
            // The delay drops by 50 while it is above 150, so from 500 it reaches 150 after seven
            // steps and then stays there. A dot is added on every third level regardless.
            if (startAnimationRingDelay > minimumRingAnimationDelay) {
                startAnimationRingDelay -= changeAnimationDelayByLevel;
            }
            circlesNum++;
        }
        gameGrid.removeAllViews();
        // drawGameDots creates a fresh list, so the old one is dropped here.
        dotViews = null;
        ((MainActivity) getActivity()).setAnalyticsScreen(MainActivity.SCREEN_GAME_FRAGMENT, "Next level", MainActivity.CATEGORY_FRAGMENT, MainActivity.ACTION_SHOW);
        drawGameDots();
    }

    private void setDefaultFont() {

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amaticb.ttf");
        userScoreView.setTypeface(tf);
    }
    private void setClickListener(ViewGroup vg)
    {
        final int count = vg.getChildCount();

        for (int i=0 ; i < count ; ++i)
        {
            final View v = vg.getChildAt(i);
            if (v instanceof ViewGroup)
                setClickListener((ViewGroup)v);
            else
                v.setOnClickListener(this);
        }
    }
    private void unsetClickListener(ViewGroup vg)
    {
        final int count = vg.getChildCount();

        for (int i=0 ; i < count ; ++i)
        {
            final View v = vg.getChildAt(i);
            if (v instanceof ViewGroup)
                unsetClickListener((ViewGroup)v);
            else
                v.setOnClickListener(null);
        }
    }
}
