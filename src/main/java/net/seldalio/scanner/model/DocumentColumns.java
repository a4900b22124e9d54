package net.seldalio.scanner.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

public final class DocumentColumns implements BaseColumns {
	public static final Uri documentsUri = DocumentAuthority.contentUri.buildUpon().appendPath("documents").build();

	public static final String DOCUMENT_ID_COLUMN = "document_id";
	public static final String NAME_COLUMN = "document_name";
	public static final String CREATED_TIMESTAMP_COLUMN = "document_created_timestamp";
	public static final String CHANGED_TIMESTAMP_COLUMN = "document_changed_timestamp";
	public static final String STARRED_COLUMN = "document_is_starred";
	public static final String CURRENT_THUMB_COLUMN = "document_current_thumb";

	public static Uri documentUri(String documentId) {
		return documentsUri.buildUpon().appendPath(documentId).build();
	}

	/**
	 * Returns the second path segment, which is the id in documents/{id} and in any deeper path
	 * under it.
	 */
	public static String documentIdFromUri(Uri uri) {
		return uri.getPathSegments().get(1);
	}

	/**
	 * Sends the target ordinal as an update on .../sheets/reorder/{sourceOrdinal}, which the
	 * provider routes to its reorder logic. Returns true when the provider reports a non-zero
	 * count, so a move onto the same position gives false.
	 */
	public static boolean moveSheet(ContentResolver contentResolver, String documentId, int sourceOrdinal, int targetOrdinal) {
		Uri reorderUri = DocumentColumns.sheetsUriForDocument(documentId).buildUpon()
				.appendEncodedPath("reorder")
				.appendEncodedPath(String.valueOf(sourceOrdinal))
				.build();

		ContentValues values = new ContentValues();
		values.put(SheetColumns.ORDINAL_COLUMN, targetOrdinal);
		return contentResolver.update(reorderUri, values, null, null) != 0;
	}

	public static Uri sheetsUriForDocument(String documentId) {
		return documentsUri.buildUpon().appendPath(documentId).appendPath(DatabaseTables.SHEETS_TABLE).build();
	}
}
