/*
 * Column names for the sheets table and URIs for single sheets under the top-level sheets path.
 * Each sheet belongs to a document through DOCUMENT_ID_COLUMN and holds a position,
 * ORDINAL_COLUMN, within it.
 */
package net.seldalio.scanner.model;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SheetColumns implements BaseColumns {
	public static final Uri sheetsUri = DocumentAuthority.contentUri.buildUpon().appendPath(DatabaseTables.SHEETS_TABLE).build();

	public static final String DOCUMENT_ID_COLUMN = "document_id";
	public static final String SHEET_ID_COLUMN = "sheet_id";
	public static final String SHEET_ORIGINAL_COLUMN = "sheet_image_original";
	public static final String SHEET_SCANNED_COLUMN = "sheet_image_scanned";
	public static final String SHEET_THUMB_LARGE_COLUMN = "sheet_image_thumbnail_large";
	public static final String SHEET_THUMB_MICRO_COLUMN = "sheet_image_thumbnail_micro";
	public static final String CREATED_TIMESTAMP_COLUMN = "sheet_created_timestamp";
	/**
	 * Position of the sheet within its document, which the provider sets on insert and shifts on
	 * delete and reorder.
	 */
	public static final String ORDINAL_COLUMN = "sheet_ordinal";

	public static Uri sheetUri(String sheetId) {
		return sheetsUri.buildUpon().appendPath(sheetId).build();
	}

	public static String sheetIdFromUri(Uri uri) {
		return uri.getPathSegments().get(1);
	}
}
