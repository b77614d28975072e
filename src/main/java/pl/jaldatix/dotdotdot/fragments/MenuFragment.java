/*
 * Shows the main menu: it inflates the menu layout, sends the start button's clicks to this
 * fragment, and sends the sign-in, sign-out, achievements and leaderboard buttons to the hosting
 * MainActivity, so it must be hosted by that activity. On each resume it reapplies a custom font
 * to the text under the main layout and shows the stored best score from Session. Android calls
 * onCreate, then onCreateView, then onResume, so the views and session that onResume reads are
 * already set when it runs.
 */
package pl.jaldatix.dotdotdot.fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;

import pl.jaldatix.dotdotdot.R;
import pl.jaldatix.dotdotdot.activities.MainActivity;
import pl.jaldatix.dotdotdot.utils.Session;

public class MenuFragment extends Fragment implements View.OnClickListener {

    private TextView startGameButton;
    private View rootView;
    private TextView bestScoreView;

    private Button signInButton;
    private GoogleApiClient mGoogleApiClient;

    Session session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.menu_fragment, container, false);

        startGameButton = (TextView) rootView.findViewById(R.id.start_game);
        startGameButton.setOnClickListener(this);

        bestScoreView = (TextView) rootView.findViewById(R.id.best_score_value);

        //restore session with information about top score
        session = new Session(getActivity().getApplication());

        //sign in button operating
        signInButton = (Button) rootView.findViewById(R.id.sign_in_button);
        // These four buttons are handled by MainActivity rather than this fragment, so onClick
        // here only ever sees the start button.
        signInButton.setOnClickListener(((MainActivity)getActivity()));
        rootView.findViewById(R.id.sign_out_button).setOnClickListener(((MainActivity)getActivity()));
        rootView.findViewById(R.id.show_achievements).setOnClickListener(((MainActivity)getActivity()));
        rootView.findViewById(R.id.show_leaderboard).setOnClickListener(((MainActivity) getActivity()));

		return rootView;
	}

    @Override
    public void onResume() {
        super.onResume();

        LinearLayout l = (LinearLayout) rootView.findViewById(R.id.main_screen_layout);
        setDefaultFont(l);

        //check if bestScore was only set up (different from default -1)
        int score = session.getInt("bestScore");
        // Session returns -1 for a key that was never written, so the view keeps its layout text
        // until a best score has been stored.
        if (score != -1) bestScoreView.setText(String.valueOf(score));

        ((MainActivity)getActivity()).getGameHelper();
    }


    //init a connection client
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGoogleApiClient = ((MainActivity)getActivity()).getApiClient();
    }

	@Override
	public void onClick(View v) {
		// Only the start button is wired to this listener; it plays a sound, logs an analytics
		// event and then asks the activity to switch to the game fragment.
		switch (v.getId()) {
            case R.id.start_game:
                ((MainActivity)getActivity()).playSound(R.raw.bubble);
                ((MainActivity)getActivity()).setAnalyticsScreen(MainActivity.SCREEN_MENU_FRAGMENT, "Play game", MainActivity.CATEGORY_BUTTON, MainActivity.ACTION_CLICK);
                ((MainActivity)getActivity()).callGameFragment();
                break;
		}		
	}

    private void setDefaultFont(ViewGroup vg)
    {
        Typeface f = Typeface.createFromAsset(getActivity().getAssets(),"fonts/amaticb.ttf");

        final int childCount = vg.getChildCount();
        for(int i = 0; i < childCount; i++) {
            final View v = vg.getChildAt(i);
            // Button extends TextView, so the cast holds for both; any other ViewGroup is walked
            // recursively so that nested text gets the font too.
            if(v instanceof TextView || v instanceof Button) {
                ((TextView) v).setTypeface(f);
            } else if (v instanceof ViewGroup) {
                setDefaultFont((ViewGroup) v);
            }
        }
    }


}
