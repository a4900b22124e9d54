/*
 * Starts the shared Google Analytics tracker with the app's configured tracking id, and reports
 * page views under a path prefixed by the package name.
 */
package net.seldalio.scanner.util;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import net.seldalio.scanner.ScannerApplication;
import net.seldalio.scannerfree.R;

public final class AnalyticsTracker {

    public final GoogleAnalyticsTracker tracker;

    private final ScannerApplication app;

    public AnalyticsTracker(ScannerApplication app) {
        this.app = app;
        tracker = GoogleAnalyticsTracker.getInstance();

        final String trackId = this.app.getString(R.string.app_ga_trackid);
        tracker.start(trackId, this.app);
    }

    public final String getPagePrefix() {
        // For package <pkg> this gives "/<pkg>/", so a preview error is logged as
        // "/<pkg>/camera/preview_error".
        return "/" + this.app.getPackageName() + "/";
    }

    public final void reportPreviewError() {
        tracker.trackPageView(getPagePrefix() + "camera/preview_error");
    }
}
