/*
 * Shows the finished game's score and the stored best score, and offers replay and share buttons
 * that bounce in one after the other. The score must be passed in through setPoints before the
 * fragment resumes, because onResume writes it into the view. Replay hands control back to
 * MainActivity's game screen. Share builds one plain-text intent for each app that can send text
 * and offers them in a chooser.
 */
package pl.jaldatix.dotdotdot.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.jaldatix.dotdotdot.R;
import pl.jaldatix.dotdotdot.activities.MainActivity;
import pl.jaldatix.dotdotdot.utils.Session;

public class GameOverFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private TextView replayButton;
    private TextView shareButton;
    private Session session;
    private TextView currentPointsValue;
    private int currentPoints;
    private TextView bestScoreValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.game_over_fragment, container, false);

        bestScoreValue = (TextView) rootView.findViewById(R.id.best_score_value);

        replayButton = (TextView) rootView.findViewById(R.id.replay);
        replayButton.setOnClickListener(this);
        shareButton = (TextView) rootView.findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);

        // Staggered offsets make the replay button appear at 500 ms and the share button at 1000
        // ms.
        addDotAnimation(replayButton, 500);
        addDotAnimation(shareButton, 1000);

        session = new Session(getActivity().getApplication());

        return rootView;
    }

    private void addDotAnimation(final View view, int delay) {
        ScaleAnimation scaleUp = new ScaleAnimation(
                0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUp.setInterpolator(new BounceInterpolator());
        scaleUp.setDuration(500);
        scaleUp.setStartOffset(delay);
        scaleUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The button is made visible as soon as its scale-up begins.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(scaleUp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The texts are filled here rather than in onCreateView, so a score passed through
        // setPoints after the view is created still shows.
        currentPointsValue = (TextView) rootView.findViewById(R.id.current_points_value);
        currentPointsValue.setText(String.valueOf(currentPoints));
        int bestScore = session.getInt("bestScore");
        // A negative stored best leaves the text as it was laid out.
        if (bestScore > -1) {
            bestScoreValue.setText(String.valueOf(bestScore));
        }

        LinearLayout gameOverLayout = (LinearLayout)rootView.findViewById(R.id.game_over_layout);

        setDefaultFont(gameOverLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Only stores the value. The view is updated on the next onResume.
     */
    public void setPoints(int points) {
        currentPoints =points;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_button:
                ((MainActivity) getActivity()).playSound(R.raw.bubble);
                ((MainActivity) getActivity()).setAnalyticsScreen(MainActivity.SCREEN_GAME_OVER_FRAGMENT, "Share button", MainActivity.CATEGORY_BUTTON, MainActivity.ACTION_CLICK);
                shareIt(v,String.valueOf(currentPoints));
                break;
            case R.id.replay:
                ((MainActivity) getActivity()).playSound(R.raw.bubble);
                ((MainActivity) getActivity()).callGameFragment();
                ((MainActivity) getActivity()).setAnalyticsScreen(MainActivity.SCREEN_GAME_OVER_FRAGMENT, "Replay game", MainActivity.CATEGORY_BUTTON, MainActivity.ACTION_CLICK);
                break;
            default:
                break;
        }
    }

    public void shareIt(View view, String dotsClicked) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Train your memory with dot dot dot! I repeat "+dotsClicked+" dots. Try beat me! Get the app at https://play.google.com/store/apps/details?id=pl.jaldatix.dotdotdot";


        PackageManager pm = view.getContext().getPackageManager();
        // Finds every activity that accepts ACTION_SEND with text/plain, and builds an intent for
        // each that is tied to that app by setPackage.
        List<ResolveInfo> activityList = pm.queryIntentActivities(sharingIntent, 0);
        for (final ResolveInfo app : activityList) {
            String packageName = app.activityInfo.packageName;
            Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
            targetedShareIntent.setType("text/plain");
            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, "share");

            // Facebook only accepts a link, not free text
            if(TextUtils.equals(packageName, "com.facebook.katana")) {
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=pl.jaldatix.dotdotdot");
            } else {
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            }
            targetedShareIntent.setPackage(packageName);

            targetedShareIntents.add(targetedShareIntent);

        }
        // The first intent is the chooser's base and the rest are offered as initial intents. If
        // no app matched, the list is empty and remove(0) throws IndexOutOfBoundsException.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share ...");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        // Results come back to the activity under REQUEST_SHARE_FB, not to this fragment.
        getActivity().startActivityForResult(chooserIntent, MainActivity.REQUEST_SHARE_FB);
    }
    /**
     * Applies the font to each TextView child and recurses into nested groups. It creates a new
     * Typeface on every call, including each recursive one.
     */
    private void setDefaultFont(ViewGroup vg)
    {
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amaticb.ttf");
        final int count = vg.getChildCount();
        for (int i=0 ; i < count ; ++i)
        {
            final View v = vg.getChildAt(i);
            if (v instanceof TextView || v instanceof Button ) {
                ((TextView)v).setTypeface(tf);
            }

            else
                if ( v instanceof ViewGroup ) {
                    setDefaultFont((ViewGroup) v);

                }

        }
    }

}
