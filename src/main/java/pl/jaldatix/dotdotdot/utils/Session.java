/*
 * Stores small values in the app-private preferences file "myPreferences"; each write opens an
 * editor and commits it synchronously before returning, and reads return -1, an empty string or
 * false for missing keys.
 */
package pl.jaldatix.dotdotdot.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {

    private Context context;
    private SharedPreferences preferences;

    public Session(Context c) {

        context = c;
        preferences = context.getSharedPreferences("myPreferences", Context.MODE_PRIVATE);

    }

    public void putInt (String name, int value) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name, value);
        editor.commit();

    }

    public void addToInt (String name, int value) {

        SharedPreferences.Editor editor = preferences.edit();
        // Math.max turns the -1 missing-key default, and any negative stored value, into 0: adding
        // 5 to a missing key stores 5, and adding 5 to a stored 3 stores 8. The sum is plain int
        // addition and can wrap.
        int v = Math.max(0, getInt(name));
        editor.putInt(name, value+v);
        editor.commit();

    }

    public void putString (String name, String value) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, value);
        editor.commit();

    }

    public void putBoolean (String name, boolean value) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(name, value);
        editor.commit();

    }

    public int getInt(String name) {
        return preferences.getInt(name, -1);
    }

    public String getString(String name) {
        return preferences.getString(name, "");
    }

    public void remove(String name) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(name);
        editor.commit();
    }

    public boolean getBoolean(String name) {
        return preferences.getBoolean(name, false);
    }


}
