/*
 * Stand-in for the Play Games samples' BaseGameUtils, which can't be had here. No sign-in screen
 * exists to resolve a failure with, so each failure shows its message in a dialog.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {
    /** Result codes that a games sign-in screen returns. */
    public static final int RESULT_SIGN_IN_FAILED = 10002;
    public static final int RESULT_LICENSE_FAILED = 10003;

    /**
     * Shows fallbackErrorMessage and returns false: no resolution was started.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        showAlert(activity, fallbackErrorMessage);
        return false;
    }

    /**
     * Shows the message that matches the sign-in screen's result code.
     */
    public static void showActivityResultError(Activity activity, int resultCode,
            int signInFailedMessage, int licenseFailedMessage, int otherErrorMessage) {
        int message = otherErrorMessage;
        if (resultCode == RESULT_SIGN_IN_FAILED) {
            message = signInFailedMessage;
        } else if (resultCode == RESULT_LICENSE_FAILED) {
            message = licenseFailedMessage;
        }
        showAlert(activity, activity.getString(message));
    }

    private static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).show();
    }
}
