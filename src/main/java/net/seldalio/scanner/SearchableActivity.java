/*
 * Handles two kinds of search intent. A picked suggestion, whose extra data is a document id, is
 * forwarded to the document view and the activity finishes. A typed query shows a compact document
 * list filtered by the query text.
 */
package net.seldalio.scanner;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import net.seldalio.scanner.ui.ScannerBaseActivity;
import net.seldalio.scanner.ui.fragments.CompactDocumentListFragment;

/**
 * Lists the documents whose name holds the searched text; a picked suggestion opens its document.
 */
public class SearchableActivity extends ScannerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // a suggestion carries the document id as its extra data
        String documentId = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
        if (documentId != null) {
            Intent viewIntent = new Intent(this, DocumentViewActivity.class);
            viewIntent.putExtra("document_id", documentId);
            startActivity(viewIntent);
            finish();
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction()) && savedInstanceState == null) {
            CompactDocumentListFragment fragment = new CompactDocumentListFragment();
            Bundle args = new Bundle();
            args.putInt("show_mode", 2);
            args.putString("search_term", intent.getStringExtra(SearchManager.QUERY));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
