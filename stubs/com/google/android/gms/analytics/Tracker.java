/*
 * Stand-in for Google Analytics' Tracker, which can't be had here: send logs each hit, with the
 * screen name set at that time, under the tag "Analytics".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Every hit is logged here, whatever the rate. */
    public void setSampleRate(double sampleRate) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(GoogleAnalytics.TAG, trackingId + " screen=" + screenName + " " + hit);
    }
}
