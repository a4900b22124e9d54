/*
 * First screen of the app. On an automatic launch it shows the welcome pager only the first time,
 * records that in the "welcome_prefs" preferences, and on later launches goes straight on to
 * DocumentListActivity. A launch with the "user_triggered" extra always shows the pager. onCreate
 * then connects the pager, its page indicator, the next button's listener and the page-change
 * listener, with the indicator sized to the adapter's page count and starting on page 0.
 */
package net.seldalio.scanner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import net.seldalio.scanner.ui.widget.WelcomeViewPagerIndicator;
import net.seldalio.scanner.util.AnalyticsTracker;
import net.seldalio.scannerfree.R;

public class WelcomeActivity extends SherlockFragmentActivity {

    ViewPager pager;
    WelcomeViewPagerIndicator pageIndicator;
    boolean launchedByUser;
    Handler uiHandler;
    private TextView nextButton;

    /**
     * Finishing after starting the list keeps the welcome screen out of the back stack.
     */
    final void openDocumentList() {
        Intent intent = new Intent(this, DocumentListActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launchedByUser = false;

        if (getIntent() != null) {
            launchedByUser = getIntent().getBooleanExtra("user_triggered", false);
        }

        boolean welcomeScreenExecuted = false;
        // A user-triggered launch skips the first-run check and never touches the flag.
        if (!launchedByUser) {

            SharedPreferences preferences = getSharedPreferences("welcome_prefs", MODE_PRIVATE);
            welcomeScreenExecuted = preferences.getBoolean("welcome_executed", false);
            if (!welcomeScreenExecuted) {

                ScannerApplication application = (ScannerApplication) this.getApplication();

                if (application.getAnalyticsTracker() != null) {
                    AnalyticsTracker trackingHelper = application.getAnalyticsTracker();
                    trackingHelper.tracker.trackPageView(trackingHelper.getPagePrefix() + "firstrun");
                }

                // The flag is written on the first automatic run, before the pages are shown, so
                // leaving partway through still counts as having seen the welcome.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("welcome_executed", true);
                editor.commit();
            }

            // This holds the value read before the write: false on the first run, so the pages are
            // shown, and true afterwards, so the user goes straight to the list.
            if (welcomeScreenExecuted) {
                openDocumentList();
            }
        }

        // finish() does not stop onCreate, so the layout is still built after a redirect to the
        // list.
        setContentView(R.layout.activity_welcome);

        getSherlock().getActionBar().hide();

        // A Handler created here is bound to the main thread's looper, so anything posted to it
        // runs on the UI thread.
        uiHandler = new Handler();

        nextButton = (TextView) findViewById(R.id.button_next);
        nextButton.setOnClickListener(new NextPageClickListener(this));

        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new WelcomePagerAdapter(this, getSupportFragmentManager()));

        pageIndicator = (WelcomeViewPagerIndicator) findViewById(R.id.viewpagerindicator);
        // The indicator is given the adapter's page count and starts on page 0, the pager's
        // initial page.
        pageIndicator.setPageCount(pager.getAdapter().getCount());
        pageIndicator.selectPage(0);

        pager.setOnPageChangeListener(new WelcomePageChangeListener(this));

    }
}
