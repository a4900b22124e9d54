/*
 * Takes the stream a sending app passes, resolves it to a file path and refuses any path inside
 * this app's data directory. On a first creation it counts the documents and either shows the
 * finishing upgrade dialog or adds a headless copy fragment. That fragment copies the file into
 * the working directory under its own name. The outcome arrives over the bus as a CopyResult; the
 * handler removes the fragment, opens post-processing on the copy when it succeeded, and finishes
 * in either case.
 */
package net.seldalio.scanner;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;

import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.tasks.fragments.CopyResult;
import net.seldalio.scanner.tasks.fragments.FileCopyFragment;
import net.seldalio.scanner.ui.ScannerBaseActivity;
import net.seldalio.scanner.ui.fragments.dialogs.UpgradeDialogFragment;
import net.seldalio.scanner.util.ScanPaths;
import net.seldalio.scannerfree.R;

/**
 * Receives an image shared by another app (ACTION_SEND, image/*), copies it into the working directory
 * and hands the copy to post-processing.
 */
public class ExportFileReceiverActivity extends ScannerBaseActivity {
    private String destination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        String source = uri == null ? null : DocumentListActivity.imagePath(this, uri);
        if (source == null || isPrivate(source)) {
            finish();
            return;
        }
        // Computed on every creation, recreation included, because onFileCopied reads it after a
        // configuration change; a shared photo.jpg becomes the working directory path followed by
        // photo.jpg.
        destination = ScanPaths.getWorkingDir() + new File(source).getName();

        // After recreation the fragment manager restores the copy fragment or the upgrade dialog
        // itself, so neither is added twice.
        if (savedInstanceState == null) {
            Cursor cursor = getContentResolver().query(DocumentColumns.documentsUri, null, null, null, null);
            int docCount = cursor.getCount();
            cursor.close();
            // at most 20 documents, as the list's New document
            if (docCount >= 20) {
                UpgradeDialogFragment.newInstanceFinishing(R.string.document_limit_reached)
                        .show(getSupportFragmentManager(), "upgrade_tag");
                return;
            }
            FileCopyFragment fragment = new FileCopyFragment();
            Bundle args = new Bundle();
            args.putString("extra_source", source);
            args.putString("extra_destination", destination);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(fragment, "file_copy_fragment_tag").commit();
        }
    }

    // a file in this app's own storage is not an image another app can share
    private boolean isPrivate(String path) {
        try {
            return new File(path).getCanonicalPath()
                    .startsWith(new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            // A path whose canonical form cannot be resolved counts as private, so the share is
            // refused.
            return true;
        }
    }

    @Subscribe
    public void onFileCopied(CopyResult result) {
        // the copy fragment never removes itself
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("file_copy_fragment_tag");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        if (result.success) {
            Intent intent = new Intent(this, PostProcessingActivity.class);
            intent.putExtra("extra_uri_image", new String[]{destination});
            startActivity(intent);
        }
        finish();
    }
}
