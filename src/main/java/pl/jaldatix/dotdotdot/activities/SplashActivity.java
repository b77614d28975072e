/*
 * Shows three dot views that pop in one after another with a bouncing scale, then opens
 * MainActivity and finishes. The custom font is applied to the layout first. Each addDotAnimation
 * call uses the current start offset and then raises it by 500 ms, giving offsets of 500, 1000 and
 * 1500 ms. When the third dot's animation ends, callGameActivity runs.
 */
package pl.jaldatix.dotdotdot.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.jaldatix.dotdotdot.R;

public class SplashActivity extends Activity{

    /**
     * Length of each dot's scale animation in milliseconds.
     */
    private long showTextDuration = 500;
    /**
     * Start offset for the next dot, raised by 500 after each dot is scheduled.
     */
    private int showNextTextDelay = 500;
    private View dot_text_1;
    private View dot_text_2;
    private View dot_text_3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        LinearLayout splashLayout = (LinearLayout)findViewById(R.id.splash_layout);
        setDefaultFont(splashLayout);
        dot_text_1 = findViewById(R.id.dot_text_1);
        dot_text_2 = findViewById(R.id.dot_text_2);
        dot_text_3 = findViewById(R.id.dot_text_3);
        addDotAnimation(dot_text_1);
        addDotAnimation(dot_text_2);
        addDotAnimation(dot_text_3);
    }

    /**
     * Scales the view from zero to full size around its centre and makes it visible when the
     * animation starts; only the view with id dot_text_3 triggers the move to MainActivity when
     * its animation ends.
     */
    private void addDotAnimation(final View view){
        ScaleAnimation scaleUp = new ScaleAnimation(
                0f, 1f,
                0f, 1f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        scaleUp.setInterpolator(new BounceInterpolator());
        scaleUp.setDuration(showTextDuration);
        scaleUp.setStartOffset(showNextTextDelay);
        scaleUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
               if(view.getId() == R.id.dot_text_3){
                   callGameActivity();
               }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


          view.startAnimation(scaleUp);
        showNextTextDelay+=500;
    }

    private void callGameActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        // finish() takes the splash off the back stack, so Back from the game does not return
        // here.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();

    }

    /**
     * Walks the tree recursively; Button extends TextView, so the first test covers both and the
     * cast is valid, while nested groups are searched in turn.
     */
    private void setDefaultFont(ViewGroup viewGroup){
        Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/amaticb.ttf" );
        int childCount = viewGroup.getChildCount();
        for (int i=0; i<childCount; i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof TextView||v instanceof Button) {
                ((TextView) v).setTypeface(tf);
            } else if (v instanceof ViewGroup)
                setDefaultFont((ViewGroup) v);
        }
    }

}
