/*
 * Application that caches analytics trackers in a map filled lazily by its one method, getTracker.
 */
package pl.jaldatix.dotdotdot.application;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Keeps one analytics Tracker for each TrackerName, made on first use.
 */
public class DotDotDot extends Application {

    private static final String TRACKING_ID = "TRACKING_ID_PLACEHOLDER";

    public enum TrackerName {
        APP_TRACKER
    }

    private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so concurrent first calls for one key make a single tracker; every key's
     * tracker uses the same TRACKING_ID.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID));
        }
        return trackers.get(trackerId);
    }
}
