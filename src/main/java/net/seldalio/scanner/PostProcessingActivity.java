package net.seldalio.scanner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import net.seldalio.scanner.tasks.fragments.DocumentSaveFragment;
import net.seldalio.scanner.tasks.fragments.PerspectiveCorrectionFragment;
import net.seldalio.scanner.tasks.fragments.PerspectiveResult;
import net.seldalio.scanner.tasks.fragments.SaveResult;
import net.seldalio.scanner.types.EditScanState;
import net.seldalio.scanner.types.WorkLoadState;
import net.seldalio.scanner.ui.ScannerBaseActivity;
import net.seldalio.scanner.ui.fragments.CornersConfirmedEvent;
import net.seldalio.scanner.ui.fragments.CornersBackEvent;
import net.seldalio.scanner.ui.fragments.FilterForwardEvent;
import net.seldalio.scanner.ui.fragments.FilterBackEvent;
import net.seldalio.scanner.ui.fragments.dialogs.AlertDialogFragment;
import net.seldalio.scanner.util.ScanPaths;
import net.seldalio.scannerfree.R;

/**
 * Edits the images of a workload page by page (corners, then filters) and saves them as sheets of a document.
 */
public class PostProcessingActivity extends ScannerBaseActivity {

    static final int TRANSITION_NONE = 0, TRANSITION_FORWARD = 1, TRANSITION_BACK = 2;

    WorkLoadState workLoadState;
    FragmentManager fragmentManager;
    private final Handler handler = new Handler();

    static void applyTransition(FragmentTransaction transaction, int transition) {
        if ( transition == TRANSITION_FORWARD ) {
            transaction.setCustomAnimations(R.anim.slide_in_right_with_fade, R.anim.slide_out_left_with_fade);
        } else if ( transition == TRANSITION_BACK ) {
            transaction.setCustomAnimations(R.anim.slide_in_left_with_fade, R.anim.slide_out_right_with_fade);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout content = new LinearLayout(this);
        content.setId(R.id.postprocessing_maincontent);
        setContentView(content);
        fragmentManager = getSupportFragmentManager();

        if ( savedInstanceState != null ) {
            workLoadState = savedInstanceState.getParcelable("extra_work_load_state");
            return;
        }

        Intent intent = getIntent();
        workLoadState = intent.getParcelableExtra("extra_work_load_state");
        if ( workLoadState == null ) {
            String[] images = intent.getStringArrayExtra("extra_uri_image");
            String documentId = intent.getStringExtra("extra_document_id");
            String sheetId = intent.getStringExtra("extra_sheet_id");
            if ( sheetId == null ) {
                workLoadState = new WorkLoadState(images, documentId);
            } else {
                // re-edit one existing sheet: it keeps its id and is regenerated in place
                ArrayList<String> names = new ArrayList<String>(), ids = new ArrayList<String>();
                names.add(images[0]);
                ids.add(sheetId);
                workLoadState = new WorkLoadState(names, ids, documentId);
            }
        }

        new CornerProcessingRunnable(this, TRANSITION_NONE).run();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("extra_work_load_state", workLoadState);
    }

    @Override
    public void onBackPressed() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(R.string.quit_without_saving_photos_title,
                R.string.quit_without_saving_photos_message);
        AlertDialogFragment.setListener(new DialogConfirmFinishListener(this));
        dialog.show(fragmentManager, "quit_fragment_tag");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.postprocessing, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() != R.id.menu_reset ) {
            return super.onOptionsItemSelected(item);
        }
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(R.string.reset_processing,
                R.string.reset_processing_message);
        AlertDialogFragment.setListener(new DialogConfirmResetListener(this));
        dialog.show(fragmentManager, "reset_fragment_tag");
        return true;
    }

    /**
     * Drops every edit of the workload and starts again on its first page.
     */
    void resetProcessing() {
        ArrayList<String> names = new ArrayList<String>(), ids = new ArrayList<String>();
        for ( EditScanState state : workLoadState.getStates() ) {
            names.add(state.getName());
            ids.add(state.getSheetId());
        }
        workLoadState = new WorkLoadState(names, ids, workLoadState.getDocumentId());
        new CornerProcessingRunnable(this, TRANSITION_BACK).run();
    }

    @Subscribe
    public void onCornersConfirmed( CornersConfirmedEvent event ) {
        PerspectiveCorrectionFragment fragment = new PerspectiveCorrectionFragment(event.bitmap);
        Bundle args = new Bundle();
        args.putParcelable("extra_edit_scan_state", workLoadState.getCurrent());
        args.putString("extra_target_path", ScanPaths.perspectiveImagePath(workLoadState.getIndex()));
        fragment.setArguments(args);
        fragmentManager.beginTransaction().add(fragment, "perspective_fragment_tag").commit();
    }

    @Subscribe
    public void onPerspectiveCorrected( PerspectiveResult result ) {
        // after what the task has posted: its dialog goes away while the task fragment is still attached
        handler.post(new RemoveFragmentRunnable(this, "perspective_fragment_tag"));
        if ( result.success ) {
            handler.post(new FilterProcessingRunnable(this, TRANSITION_FORWARD));
        } else {
            ScannerBaseActivity.ErrorDialogFragment.newInstance().show(fragmentManager, "fragment_alert_dialog");
        }
    }

    @Subscribe
    public void onCornersBack( CornersBackEvent event ) {
        workLoadState.previous();
        new FilterProcessingRunnable(this, TRANSITION_BACK).run();
    }

    @Subscribe
    public void onFilterBack( FilterBackEvent event ) {
        new CornerProcessingRunnable(this, TRANSITION_BACK).run();
    }

    @Subscribe
    public void onFilterForward( FilterForwardEvent event ) {
        if ( workLoadState.hasNext() ) {
            workLoadState.next();
            new CornerProcessingRunnable(this, TRANSITION_FORWARD).run();
        } else {
            DocumentSaveFragment fragment = new DocumentSaveFragment();
            Bundle args = new Bundle();
            args.putParcelable("extra_workload_state", workLoadState);
            fragment.setArguments(args);
            fragmentManager.beginTransaction().add(fragment, "save_fragment_tag").commit();
        }
    }

    @Subscribe
    public void onDocumentSaved( SaveResult result ) {
        if ( !result.success ) {
            ScannerBaseActivity.ErrorDialogFragment.newInstance().show(fragmentManager, "fragment_alert_dialog");
            return;
        }
        Intent intent = new Intent(this, DocumentViewActivity.class);
        intent.putExtra("document_id", result.documentId);
        startActivity(intent);
        finish();
    }
}
