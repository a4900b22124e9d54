/*
 * Shows the sheets of one document in a swipeable pager with an underline indicator, titled with
 * the document name read from the content provider. The document and sheet ids come from the
 * launching intent, and the menu actions edit, delete or export whichever sheet the pager adapter
 * reports as current. Two bus subscribers react to events: a successful deletion closes the
 * screen, and zoom events turn paging off while an image is zoomed in.
 */
package net.seldalio.scanner;

import android.database.Cursor;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.UnderlinePageIndicator;

import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.tasks.fragments.DeletionResult;
import net.seldalio.scanner.tasks.fragments.FileDeletionFragment;
import net.seldalio.scanner.ui.ScannerBaseActivity;
import net.seldalio.scanner.ui.fragments.SheetActions;
import net.seldalio.scanner.ui.widget.ToggleableViewPager;
import net.seldalio.scanner.ui.widget.ZoomEvent;
import net.seldalio.scannerfree.R;

public class SheetViewActivity extends ScannerBaseActivity {

    private String documentName;
    ToggleableViewPager viewPager;
    private UnderlinePageIndicator indicator;
    String documentId;
    String sheetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_view);

        // Both ids come from intent extras and are null if the caller left them out.
        documentId = getIntent().getStringExtra("document_id");
        sheetId = getIntent().getStringExtra("sheet_id");

        Cursor documentCursor = getContentResolver().query(DocumentColumns.documentUri(documentId), null, null, null, null);

        // Any row count other than exactly one, whether none or several, gives an empty title
        // rather than picking one match.
        if ( documentCursor.getCount() != 1 ) {
            documentName = "";
        } else {
            // The cursor starts before the first row, so this step moves it onto the single row.
            documentCursor.moveToNext();
            documentName = documentCursor.getString(documentCursor.getColumnIndex("document_name"));
        }
        documentCursor.close();

        setTitle(documentName);

        // Without a sheet id an error dialog is shown and the pager and indicator are never set
        // up.
        if ( sheetId == null ) {
            ScannerBaseActivity.ErrorDialogFragment.newInstance().show(getSupportFragmentManager(), "fragment_alert_dialog");
        } else {

            viewPager = (ToggleableViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(new SheetPagerAdapter(this, getSupportFragmentManager()));

            indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(viewPager);

            initContent(0);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.sheet_actions, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyAdView();
    }

    @Subscribe
    public void onFileDeletionDone( DeletionResult result ) {
        // Only a result with deleted set closes the screen; otherwise the sheet stays on view.
        if ( result.deleted ) {
            finish();
        }
    }

    @Subscribe
    public void onImageViewZoomed( ZoomEvent zoomEvent ) {
        // The zoom value counts as zoomed out when it is within 1e-9 of 1.0, which avoids an exact
        // float comparison. For example, 1.0 turns paging on and 1.5 turns it off.
        boolean zoomedOut = Math.abs(zoomEvent.value - 1f) < 0.000000001;

        viewPager.setEnabled(zoomedOut);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        SheetPagerAdapter adapter = (SheetPagerAdapter) viewPager.getAdapter();
        // With no sheets there is no current sheet id, so the sheet actions are skipped and only
        // the base handling runs.
        if ( adapter.getCount() == 0 ) {
            return super.onOptionsItemSelected(item);
        }
        String currentSheetId = adapter.getCurrentSheetId();

        if ( itemId == R.id.menu_edit ) {
            SheetActions.editSheet(this, documentId, currentSheetId);
        } else if ( itemId == R.id.menu_delete ) {
            FileDeletionFragment.newSheetInstance(this, currentSheetId);
        } else if ( itemId == R.id.menu_export_pdf ) {
            // The last argument selects the export format: 1 for the PDF menu item and 2 for the
            // JPEG item.
            SheetActions.exportSheet(this, documentId, currentSheetId, 1);
        } else if ( itemId == R.id.menu_export_jpeg ) {
            SheetActions.exportSheet(this, documentId, currentSheetId, 2);
        }

        return super.onOptionsItemSelected(item);
    }

}
