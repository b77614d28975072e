package pl.jaldatix.dotdotdot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import pl.jaldatix.dotdotdot.activities.MainActivity;

/**
 * The start: plays the host's part, launching the app as the launcher would, idling through the
 * splash, building the activity it starts and printing what the menu shows. Also the launch job's
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensSplashThenMenu() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("pl.jaldatix.dotdotdot");
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
                launch).setup().get();
        // The three dots pop in one after another; the third ends at 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        for (int dot : new int[] {R.id.dot_text_1, R.id.dot_text_2, R.id.dot_text_3}) {
            assertEquals(View.VISIBLE, splash.findViewById(dot).getVisibility());
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StringBuilder screen = new StringBuilder();
        print(main.findViewById(R.id.fragment_container), screen);
        System.out.println("The menu shows:\n" + screen);
        assertTrue(screen.toString().contains("[start_game]"));
    }

    private static void print(View view, StringBuilder out) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            // DotButton draws its text itself, so such a button is named by its id.
            String text = ((TextView) view).getText().toString();
            if (text.isEmpty()) {
                text = view.getResources().getResourceEntryName(view.getId());
            }
            out.append(view.isClickable() ? "[" + text + "]" : text).append('\n');
        }
    }
}
