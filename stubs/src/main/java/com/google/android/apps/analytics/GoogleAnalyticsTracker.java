// A stand-in for Google Analytics v1's GoogleAnalyticsTracker (libGoogleAnalytics.jar, not served by Maven Central):
// only the members the app calls; it keeps the pages it is given and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public final List<String> pageViews = new ArrayList<String>();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Both arguments are ignored and no tracking session starts.
     */
    public void start(String accountId, Context context) {
    }

    public void trackPageView(String pageUrl) {
        pageViews.add(pageUrl);
    }
}
