/*
 * Drives the document list and search screens through Robolectric: each test stores documents with
 * Docs.document, starts an activity, then waits with Docs.waitFor until the asynchronously loaded
 * rows, thumbnails or pager fragments appear before asserting on them. Docs.document returns the
 * new document's id and takes a name, a date, a starred flag and a sheet count, as the assertions
 * on dates, stars and sheet counts show. page and waitForRows are shared with DocumentViewTest,
 * which uses them to reach the list before opening a document.
 */
package net.seldalio.scanner.documents;

import static net.seldalio.scanner.documents.Docs.text;
import static net.seldalio.scanner.documents.Docs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.seldalio.scanner.DocumentListActivity;
import net.seldalio.scanner.DocumentViewActivity;
import net.seldalio.scanner.FreshProviderTest;
import net.seldalio.scanner.SearchableActivity;
import net.seldalio.scanner.model.SearchSuggestColumns;
import net.seldalio.scannerfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentListTest extends FreshProviderTest {
    /**
     * A fixed instant in epoch milliseconds, used both as a stored date and to build the expected
     * date text; it is far larger than the 1000L given to the other document, so its row must come
     * first in a newest-first list.
     */
    static final long RECENT = 1700000000000L;

    /** The document list of the pager's page (0 all, 1 starred), once the page is there. */
    static ListView page(DocumentListActivity activity, int position) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so a page can be found without holding the adapter; for position 1 the tag ends in ":1".
        String tag = "android:switcher:" + R.id.pager + ":" + position;
        // Page fragments are added only after the pager lays out, so the lookup is retried until
        // it finds one; the second lookup below then returns that same fragment.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return (ListView) fragment.getView().findViewById(R.id.document_list);
    }

    /**
     * Waits on the adapter's count, not on laid-out children, so rows counted here may have no
     * views yet; callers build row views through getView themselves.
     */
    static void waitForRows(ListView list, int rows) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    @Test
    public void emptyListShowsTheEmptyView() {
        DocumentListActivity activity = Docs.start(DocumentListActivity.class, null);
        // The list's parent is the page layout that also holds the empty view, so both are looked
        // up from there.
        View all = (View) page(activity, 0).getParent();
        waitFor(() -> all.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // Once the empty view shows, the list itself must be GONE, not merely empty.
        assertEquals(View.GONE, all.findViewById(R.id.document_list).getVisibility());
    }

    // newest first with name, date, page count and thumbnail; Starred holds the starred ones; a star moves a row
    // there; the pager and the action bar's list navigation follow each other
    @Test
    public void listsNewestFirstAndStarredOnTheirPage() throws Exception {
        // Old letter is stored starred, early and with one sheet; Recent bill unstarred, late and
        // with two sheets, which is what the row assertions below rely on.
        Docs.document("Old letter", 1000L, true, 1);
        Docs.document("Recent bill", RECENT, false, 2);
        DocumentListActivity activity = Docs.start(DocumentListActivity.class, null);
        ListView all = page(activity, 0);
        waitForRows(all, 2);
        // Row 0 must be the document with the later date.
        View row = all.getAdapter().getView(0, null, all);
        assertEquals("Recent bill", text(row, R.id.document_list_name));
        // The expected text uses the test's default locale, so it matches only if the row formats
        // with the same pattern and locale.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(new Date(RECENT)),
                text(row, R.id.document_list_date));
        assertEquals("2", text(row, R.id.document_list_number_of_sheets));
        assertEquals("Old letter", text(all.getAdapter().getView(1, null, all), R.id.document_list_name));
        ImageView thumb = (ImageView) row.findViewById(R.id.document_list_thumb);
        // The thumbnail loads asynchronously, so the test waits until the drawable's bitmap is 100
        // pixels wide.
        waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 100);

        ListView starred = page(activity, 1);
        waitForRows(starred, 1);
        assertEquals("Old letter", text(starred.getAdapter().getView(0, null, starred), R.id.document_list_name));
        // Starring Recent bill from its row on the All page must add it to the Starred page,
        // taking that page from one row to two.
        row.findViewById(R.id.document_list_starred).performClick();
        waitForRows(starred, 2);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Moving the pager must update the action bar's selected navigation item, and selecting
        // navigation item 0 must move the pager back.
        pager.setCurrentItem(1);
        Docs.idle();
        assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
        activity.getSupportActionBar().setSelectedNavigationItem(0);
        waitFor(() -> pager.getCurrentItem() == 0);
    }

    // the first row starts below the action bar, and a finger on its star stars it
    @Test
    public void aTapOnTheFirstRowsStarStarsIt() throws Exception {
        Docs.document("Old letter", 1000L, false, 1);
        Docs.document("Recent bill", RECENT, false, 1);
        DocumentListActivity activity = Docs.start(DocumentListActivity.class, null);
        ListView all = page(activity, 0);
        // Waits on laid-out children, since the star's position is read from the real row view.
        waitFor(() -> all.getChildCount() == 2);
        View star = all.getChildAt(0).findViewById(R.id.document_list_starred);
        int[] at = new int[2];
        all.getChildAt(0).getLocationInWindow(at);
        // at[1] is the row's top in window coordinates; it must not sit under the action bar, or
        // the tap below could land on the bar.
        assertTrue(at[1] >= activity.getSupportActionBar().getHeight());
        star.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up go to the activity at the star's centre in window coordinates, so they
            // pass through the whole view hierarchy like a finger instead of reaching the star
            // directly.
            activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                    at[0] + star.getWidth() / 2f, at[1] + star.getHeight() / 2f, 0));
        }
        ListView starred = page(activity, 1);
        waitForRows(starred, 1);
        // Only the first row, Recent bill, was touched, so it is the one starred row.
        assertEquals("Recent bill", text(starred.getAdapter().getView(0, null, starred), R.id.document_list_name));
    }

    @Test
    public void searchListsMatchesAndASuggestionOpensItsDocument() throws Exception {
        Docs.document("Tax return", 1L, false, 1);
        String holiday = Docs.document("Holiday photos", 2L, false, 1);
        // The query is upper case while the title is lower case, so the match must ignore case.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "RETURN");
        SearchableActivity results = Docs.start(SearchableActivity.class, search);
        ListView list = (ListView) results.findViewById(R.id.document_list);
        waitForRows(list, 1);
        assertEquals("Tax return", text(list.getAdapter().getView(0, null, list), R.id.document_list_name));

        // the system search asks the provider with searchable.xml's selection
        Cursor suggestions = Docs.resolver().query(SearchSuggestColumns.searchSuggestUri, null,
                "suggest_text_1 LIKE ?", new String[]{"olid"}, null);
        // The argument has no % wildcards yet must match Holiday photos and not Tax return, so the
        // provider is expected to match it as a substring.
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        // The suggestion carries the document id as its intent extra data, which comes back to the
        // activity as EXTRA_DATA_KEY.
        String picked = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
        suggestions.close();
        assertEquals(holiday, picked);
        // Builds the intent a picked suggestion produces: ACTION_VIEW with that id.
        Intent suggestion = new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.EXTRA_DATA_KEY, picked);
        SearchableActivity opener = Docs.start(SearchableActivity.class, suggestion);
        Intent opened = shadowOf(opener).getNextStartedActivity();
        assertEquals(DocumentViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(holiday, opened.getStringExtra("document_id"));
        // The search activity only forwards to the document and then finishes.
        assertTrue(opener.isFinishing());
    }
}
