/*
 * Column names and URIs for the suggestion table. Three columns reuse SearchManager's names so
 * rows serve directly as search suggestions, and item URIs append a document id.
 */
package net.seldalio.scanner.model;

import android.app.SearchManager;
import android.net.Uri;
import android.provider.BaseColumns;

public final class SearchSuggestColumns implements BaseColumns {
	public static final Uri searchSuggestUri = DocumentAuthority.contentUri.buildUpon().appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).build();

	public static final String DOCUMENT_ID_COLUMN = "document_id";
	public static final String TEXT_COLUMN_1 = SearchManager.SUGGEST_COLUMN_TEXT_1;
	public static final String TEXT_COLUMN_2 = SearchManager.SUGGEST_COLUMN_TEXT_2;
	public static final String INTENT_DATA_COLUMN = SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA;

	public static Uri searchQueryUri(String documentId) {
		return SearchSuggestColumns.searchSuggestUri.buildUpon().appendPath(documentId).build();
	}

	/**
	 * Returns the second path segment, which searchQueryUri fills with a document id.
	 */
	public static String searchQueryFromUri(Uri uri) {
		return uri.getPathSegments().get(1);
	}
}
