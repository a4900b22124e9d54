/*
 * Exposes documents, sheets, search suggestions and the sync queue as a content provider over the
 * SQLite helper. Each URI is matched against the table built in the static block; buildQuery gives
 * delete and update a table and id selection, while query builds its own. Most writes notify the
 * request URI, and sheet inserts, deletes and reorders also notify the owning document's sheets
 * URI. Sheet ordinals are positions within a document: inserts append after the maximum, deletes
 * close the gap, and reorders shift the sheets in between. Document inserts, and name or timestamp
 * updates, write the matching suggestion row back through this same provider.
 */
package net.seldalio.scanner.model;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.util.SelectionBuilder;

public class DocumentProvider extends ContentProvider {

	private static final String logTag = Logs.tagFor(DocumentProvider.class);
	private DocumentDatabaseHelper dbHelper;

	/**
	 * Match codes from uriMatcher, grouped by table in the hundreds digit.
	 */
	private static final int DOCUMENTS = 100;
	private static final int DOCUMENTS_ID = 101;
	private static final int DOCUMENTS_ID_SHEETS = 102;
	private static final int DOCUMENTS_ID_SHEETS_REORDER_ORDINAL = 103;
	private static final int SHEETS = 200;
	private static final int SHEETS_ID = 201;
	private static final int SEARCH_SUGGEST = 300;
	private static final int SEARCH_SUGGEST_ID = 301;
	private static final int SYNC_QUEUE = 400;

	private static UriMatcher uriMatcher;

	static {
		String authority = DocumentAuthority.authority;
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, "documents", DOCUMENTS);
		// Each * matches one path segment, so documents/abc matches here while
		// documents/abc/sheets matches the next pattern.
		uriMatcher.addURI(authority, "documents/*", DOCUMENTS_ID);
		uriMatcher.addURI(authority, "documents/*/sheets", DOCUMENTS_ID_SHEETS);
		// The last segment is the sheet's current ordinal; the target ordinal comes in the
		// update's ContentValues.
		uriMatcher.addURI(authority, "documents/*/sheets/reorder/*", DOCUMENTS_ID_SHEETS_REORDER_ORDINAL);
		uriMatcher.addURI(authority, "sheets", SHEETS);
		uriMatcher.addURI(authority, "sheets/*", SHEETS_ID);
		uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST_ID);
		uriMatcher.addURI(authority, "syncqueue", SYNC_QUEUE);
	}

	/**
	 * Moves the sheet at sourceOrdinal to targetOrdinal within one document. Example, 1 to 3: the
	 * sheet at 1 is parked at -1, sheets 2 and 3 become 1 and 2, and the parked sheet takes 3. The
	 * return value, 3 - 1 + 1 = 3, is the span of positions touched, not a count from SQLite.
	 */
	private int reorderSheet(SQLiteDatabase db, Uri uri, ContentValues values) {
		List<String> pathSegments = uri.getPathSegments();
		String documentId = pathSegments.get(1);
		// Segment 1 is the document id and segment 4 the source ordinal; a non-numeric segment
		// throws NumberFormatException.
		int sourceOrdinal = Integer.valueOf(pathSegments.get(4));
		// Unboxing throws NullPointerException if the values lack ORDINAL_COLUMN.
		int targetOrdinal = values.getAsInteger(SheetColumns.ORDINAL_COLUMN);

		int numberOfAffectedSheets = 0;

		// Nothing is written and zero is returned, so moveSheet reports false.
		if (sourceOrdinal == targetOrdinal) {
			return 0;
		} else {
			// All three updates run in one transaction, so a failure cannot leave a sheet parked
			// at -1 or the others half shifted.
			db.beginTransaction();
			try {
				// Park the moved sheet at -1 while the others are shifted
				db.execSQL("UPDATE " + DatabaseTables.SHEETS_TABLE + " SET " + SheetColumns.ORDINAL_COLUMN + "=-1 " + "WHERE " + SheetColumns.ORDINAL_COLUMN + "=" + sourceOrdinal + " " + "AND " + DocumentColumns.DOCUMENT_ID_COLUMN + "=?", new Object[] { documentId });

				// Moving later: sheets after the source, up to and including the target, each drop
				// one to fill the source's slot.
				if (sourceOrdinal < targetOrdinal) {
					db.execSQL("UPDATE " + DatabaseTables.SHEETS_TABLE + " SET " + SheetColumns.ORDINAL_COLUMN + "=-1+" + SheetColumns.ORDINAL_COLUMN + " " + "WHERE " + SheetColumns.ORDINAL_COLUMN + "<=" + targetOrdinal + " " + "AND " + SheetColumns.ORDINAL_COLUMN + " > " + sourceOrdinal + " " + "AND " + DocumentColumns.DOCUMENT_ID_COLUMN + "=?", new Object[] { documentId });

					numberOfAffectedSheets = targetOrdinal - sourceOrdinal + 1;
				} else {
					// Moving earlier, for example 3 to 1: sheets 1 and 2 rise to 2 and 3, freeing
					// the target slot.
					db.execSQL("UPDATE " + DatabaseTables.SHEETS_TABLE + " SET " + SheetColumns.ORDINAL_COLUMN + "=1+" + SheetColumns.ORDINAL_COLUMN + " " + "WHERE " + SheetColumns.ORDINAL_COLUMN + ">=" + targetOrdinal + " " + "AND " + SheetColumns.ORDINAL_COLUMN + " < " + sourceOrdinal + " " + "AND " + DocumentColumns.DOCUMENT_ID_COLUMN + "=?", new Object[] { documentId });

					numberOfAffectedSheets = sourceOrdinal - targetOrdinal + 1;
				}

				// -1 cannot clash with an ordinal that insert assigns, since those start at 1.
				db.execSQL("UPDATE " + DatabaseTables.SHEETS_TABLE + " SET " + SheetColumns.ORDINAL_COLUMN + "=" + targetOrdinal + " " + "WHERE " + SheetColumns.ORDINAL_COLUMN + "=" + -1 + " " + "AND " + DocumentColumns.DOCUMENT_ID_COLUMN + "=?", new Object[] { documentId });

				db.setTransactionSuccessful();

				Uri sheetsUri = DocumentColumns.sheetsUriForDocument(documentId);
				getContext().getContentResolver().notifyChange(sheetsUri, null);
			} finally {
				db.endTransaction();
			}

			return numberOfAffectedSheets;
		}
	}

	/**
	 * Maps a URI to its table and, for item URIs, an id selection, for use by delete and update.
	 * Returns null for the reorder URI, which update handles without it, and throws for routes
	 * with no case here, such as documents/{id}/sheets.
	 */
	private static SelectionBuilder buildQuery(Uri uri) {
		SelectionBuilder builder = new SelectionBuilder();
		String documentId;
		String sheetId;

		switch(uriMatcher.match(uri)) {
			case DOCUMENTS_ID:
				documentId = DocumentColumns.documentIdFromUri(uri);
				return builder.setTable(DatabaseTables.DOCUMENTS_TABLE).addSelection(DocumentColumns.DOCUMENT_ID_COLUMN + "=?", new String[] { documentId });

			case DOCUMENTS_ID_SHEETS_REORDER_ORDINAL:
				return null;

			case DOCUMENTS:
				return builder.setTable(DatabaseTables.DOCUMENTS_TABLE);

			case SHEETS:
				return builder.setTable(DatabaseTables.SHEETS_TABLE);

			case SHEETS_ID:
				sheetId = SheetColumns.sheetIdFromUri(uri);
				return builder.setTable(DatabaseTables.SHEETS_TABLE).addSelection(SheetColumns.SHEET_ID_COLUMN + "=?", new String[] { sheetId });

			case SYNC_QUEUE:
				return builder.setTable(DatabaseTables.SYNC_QUEUE_TABLE);

			case SEARCH_SUGGEST:
				return builder.setTable(DatabaseTables.SEARCH_SUGGEST_TABLE);

			case SEARCH_SUGGEST_ID:
				// The id segment is a document id, so one document's suggestion rows are selected
				// by DOCUMENT_ID_COLUMN rather than _ID.
				documentId = SearchSuggestColumns.searchQueryFromUri(uri);
				return builder.setTable(DatabaseTables.SEARCH_SUGGEST_TABLE).addSelection(SearchSuggestColumns.DOCUMENT_ID_COLUMN + "=?", new String[] { documentId });

			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	/**
	 * Reads the document back through the resolver and writes its suggestion: the name as the
	 * first line and the changed date, as full month name, day and year, as the second. With
	 * update false it inserts a row; with update true it updates the rows for this document id. A
	 * missing document writes nothing.
	 */
	private void refreshSuggest(String documentId, boolean update) {
		Cursor cursor = getContext().getContentResolver().query(DocumentColumns.documentUri(documentId), null, null, null, null);

		if (cursor.moveToNext()) {
			String documentName = cursor.getString(cursor.getColumnIndex(DocumentColumns.NAME_COLUMN));
			String documentTimestamp = cursor.getString(cursor.getColumnIndex(DocumentColumns.CHANGED_TIMESTAMP_COLUMN));

			Calendar calendar = Calendar.getInstance();
			// The timestamp is read as text and parsed as epoch milliseconds; a non-numeric value
			// throws NumberFormatException.
			calendar.setTimeInMillis(Long.parseLong(documentTimestamp));
			Date date = calendar.getTime();
			// The default locale and time zone apply, so month names and dates follow the device
			// settings.
			SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy");

			ContentValues values = new ContentValues();
			values.put(SearchSuggestColumns.DOCUMENT_ID_COLUMN, documentId);
			values.put(SearchSuggestColumns.TEXT_COLUMN_1, documentName);
			values.put(SearchSuggestColumns.TEXT_COLUMN_2, format.format(date));
			values.put(SearchSuggestColumns.INTENT_DATA_COLUMN, documentId);

			// Each insert adds a new row, since the suggestion table has no unique key.
			if (!update) {
				getContext().getContentResolver().insert(SearchSuggestColumns.searchSuggestUri, values);
			} else {
				int numberUpdated = getContext().getContentResolver().update(SearchSuggestColumns.searchQueryUri(documentId), values, null, null);
				Logs.debug(logTag, "Updated: " + numberUpdated);
			}
		}
		cursor.close();
	}

	/**
	 * Runs per-route cleanup, then deletes through buildQuery's selection plus the caller's. A
	 * document delete also removes its suggestion rows. A sheet delete first shifts the later
	 * sheets of its document down by one; for example, deleting ordinal 2 of 4 turns 3 and 4 into
	 * 2 and 3.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SelectionBuilder builder = buildQuery(uri);

		int numberOfAffectedRows;
		String associatedDocumentId = null;
		String documentId = null;
		switch (uriMatcher.match(uri)) {
			case DOCUMENTS_ID:
				documentId = DocumentColumns.documentIdFromUri(uri);
				getContext().getContentResolver().delete(SearchSuggestColumns.searchQueryUri(documentId), null, null);
				break;
			case SHEETS_ID:
				// Goes back through the resolver into this provider's query to find the parent
				// document; the shift runs only when there is exactly one match.
				Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
				if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					String parentDocument = cursor.getString(cursor.getColumnIndex(SheetColumns.DOCUMENT_ID_COLUMN));
					associatedDocumentId = parentDocument;
					String targetId = SheetColumns.sheetIdFromUri(uri);

					Cursor sheetCursor = db.query(DatabaseTables.SHEETS_TABLE, new String[]{SheetColumns.ORDINAL_COLUMN}, SheetColumns.SHEET_ID_COLUMN + "=? and " + SheetColumns.DOCUMENT_ID_COLUMN + "=?", new String[] { targetId, parentDocument }, null, null, null);
					sheetCursor.moveToFirst();
					int targetOrdinal = sheetCursor.getInt(sheetCursor.getColumnIndex(SheetColumns.ORDINAL_COLUMN));
					sheetCursor.close();

					// Close the gap left by the deleted sheet
					db.execSQL("UPDATE " + DatabaseTables.SHEETS_TABLE + " SET " + SheetColumns.ORDINAL_COLUMN + "=-1+" + SheetColumns.ORDINAL_COLUMN + " " + "WHERE " + SheetColumns.ORDINAL_COLUMN + " > " + targetOrdinal + " " + "AND " + DocumentColumns.DOCUMENT_ID_COLUMN + "=?", new Object[] { parentDocument });
				}
				cursor.close();
				documentId = DocumentColumns.documentIdFromUri(uri);
				getContext().getContentResolver().delete(SearchSuggestColumns.searchQueryUri(documentId), null, null);
				break;
			default:
				break;
		}
		numberOfAffectedRows = builder.addSelection(selection, selectionArgs).delete(db);

		// Sheet deletes also notify the parent document's sheets list, whose ordinals changed.
		getContext().getContentResolver().notifyChange(uri, null);
		if (associatedDocumentId != null) {
			getContext().getContentResolver().notifyChange(DocumentColumns.sheetsUriForDocument(associatedDocumentId), null);
		}

		return numberOfAffectedRows;
	}

	@Override
	public String getType(Uri uri) {
		// Gives dir types for collection URIs and item types for single rows; suggestion and
		// reorder URIs have no case and throw.
		String type;
		switch(uriMatcher.match(uri)) {
			case DOCUMENTS_ID:
				type = "vnd.android.cursor.item/vnd.scanner.document";
				break;
			case DOCUMENTS:
				type = "vnd.android.cursor.dir/vnd.scanner.document";
				break;
			case DOCUMENTS_ID_SHEETS:
				type = "vnd.android.cursor.dir/vnd.scanner.sheet";
				break;
			case SHEETS:
				type = "vnd.android.cursor.dir/vnd.scanner.sheet";
				break;
			case SHEETS_ID:
				type = "vnd.android.cursor.item/vnd.scanner.sheet";
				break;
			case SYNC_QUEUE:
				type = "vnd.android.cursor.dir/vnd.scanner.syncqueue";
				break;
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Uri resultUri;
		switch(uriMatcher.match(uri)) {
			case DOCUMENTS:
				db.insertOrThrow(DatabaseTables.DOCUMENTS_TABLE, null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				// Runs after the insert because refreshSuggest reads the new document back.
				refreshSuggest(values.getAsString(DocumentColumns.DOCUMENT_ID_COLUMN), false);

				resultUri = DocumentColumns.documentUri(values.getAsString(DocumentColumns.DOCUMENT_ID_COLUMN));
				break;

			case SHEETS:
				String targetDocumentId = values.getAsString(SheetColumns.DOCUMENT_ID_COLUMN);
				// Without an explicit ordinal the sheet is appended: MAX over no rows is NULL,
				// which getInt reads as 0, so a document's first sheet gets 1.
				if (!values.containsKey(SheetColumns.ORDINAL_COLUMN)) {
					Cursor cursor = db.query(DatabaseTables.SHEETS_TABLE, new String[] { "MAX(" + SheetColumns.ORDINAL_COLUMN + ")" }, SheetColumns.DOCUMENT_ID_COLUMN + "=?", new String[] { targetDocumentId }, null, null, null);
					cursor.moveToFirst();
					int currentMax = cursor.getInt(0);
					cursor.close();
					values.put(SheetColumns.ORDINAL_COLUMN, currentMax + 1);
				}

				db.insertOrThrow(DatabaseTables.SHEETS_TABLE, null, values);
				getContext().getContentResolver().notifyChange(uri, null);

				Uri sheetsUri = DocumentColumns.sheetsUriForDocument(values.getAsString(SheetColumns.DOCUMENT_ID_COLUMN));
				getContext().getContentResolver().notifyChange(sheetsUri, null);

				resultUri = SheetColumns.sheetUri(values.getAsString(SheetColumns.SHEET_ID_COLUMN));
				break;

			case SYNC_QUEUE:
				db.insertOrThrow(DatabaseTables.SYNC_QUEUE_TABLE, null, values);
				getContext().getContentResolver().notifyChange(uri, null);

				// Returns the collection URI, as the queue has no per-row route.
				resultUri = SyncQueueColumns.syncQueueUri;
				break;

			case SEARCH_SUGGEST:
				db.insertOrThrow(DatabaseTables.SEARCH_SUGGEST_TABLE, null, values);
				getContext().getContentResolver().notifyChange(uri, null);

				resultUri = SearchSuggestColumns.searchSuggestUri;
				break;

			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		return resultUri;
	}

	@Override
	public boolean onCreate() {
		// Only constructs the helper; SQLiteOpenHelper opens, creates or upgrades the file on the
		// first getReadableDatabase or getWritableDatabase call.
		dbHelper = new DocumentDatabaseHelper(getContext());

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor;
		String documentId;

		switch(uriMatcher.match(uri)) {
			case DOCUMENTS:
				SelectionBuilder builder = new SelectionBuilder();
				// sheets_count maps to a correlated subquery that counts the sheets whose
				// document_id equals this document's.
				cursor = builder.setTable(DatabaseTables.DOCUMENTS_TABLE)
						.addColumnAlias("sheets_count", "(SELECT COUNT(" + DatabaseTables.SHEETS_TABLE + "." + SheetColumns.SHEET_ID_COLUMN + ") " +
								"FROM " + DatabaseTables.SHEETS_TABLE + " " +
								"WHERE " + DatabaseTables.SHEETS_TABLE + "." + SheetColumns.DOCUMENT_ID_COLUMN + "=" + DatabaseTables.DOCUMENTS_TABLE + "." + DocumentColumns.DOCUMENT_ID_COLUMN + ")")
						.addSelection(selection, selectionArgs)
						.query(db, projection, sortOrder);

				break;

			case DOCUMENTS_ID:
				documentId = DocumentColumns.documentIdFromUri(uri);
				builder = new SelectionBuilder();
				cursor = builder.setTable(DatabaseTables.DOCUMENTS_TABLE)
							.addSelection(DocumentColumns.DOCUMENT_ID_COLUMN + "=?", new String[] { documentId })
							.addSelection(selection, selectionArgs)
							.query(db, projection, sortOrder);

				break;

			case DOCUMENTS_ID_SHEETS:
				documentId = DocumentColumns.documentIdFromUri(uri);
				builder = new SelectionBuilder();
				cursor = builder.setTable(DatabaseTables.SHEETS_TABLE)
						.addSelection(SheetColumns.DOCUMENT_ID_COLUMN + " =?", new String[] { documentId })
						.addSelection(selection, selectionArgs)
						.query(db, projection, sortOrder);
				break;

			case SHEETS_ID:
				String sheetId = SheetColumns.sheetIdFromUri(uri);
				builder = new SelectionBuilder();
				cursor = builder.setTable(DatabaseTables.SHEETS_TABLE)
						.addSelection(SheetColumns.SHEET_ID_COLUMN + "=?", new String[] { sheetId })
						.addSelection(selection, selectionArgs)
						.query(db, projection, sortOrder);
				break;

			case SHEETS:
				cursor = new SelectionBuilder()
						.setTable(DatabaseTables.SHEETS_TABLE)
						.addSelection(selection, selectionArgs)
						.query(db, projection, sortOrder);
				break;

			case SYNC_QUEUE:
				cursor = new SelectionBuilder()
						.setTable(DatabaseTables.SYNC_QUEUE_TABLE)
						.addSelection(selection, selectionArgs)
						.query(db, projection, sortOrder);
				break;

			case SEARCH_SUGGEST:
				builder = new SelectionBuilder();
				// Wraps the first argument in % for a substring LIKE match, so selectionArgs must
				// hold at least one value.
				selectionArgs[0] = "%" + selectionArgs[0] + "%";
				cursor = builder.setTable(DatabaseTables.SEARCH_SUGGEST_TABLE)
						.addSelection(selection, selectionArgs)
						.addColumnAlias(SearchManager.SUGGEST_COLUMN_QUERY, SearchSuggestColumns.TEXT_COLUMN_1)
						.query(db, null, SearchSuggestColumns.TEXT_COLUMN_1 + " COLLATE NOCASE ASC", uri.getQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT));
				break;

			default:
				Logs.debug(logTag, " APP: " + getContext().getApplicationInfo().className);
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		return cursor;
	}

	/**
	 * Routes reorder URIs to reorderSheet and all others to a builder update. Changing one
	 * document's name or changed timestamp also rewrites its suggestion row.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Built before the switch, so an unrouted URI throws before any write. It is null for the
		// reorder URI, which does not use it.
		SelectionBuilder builder = buildQuery(uri);

		int numberOfAffectedRows;
		switch(uriMatcher.match(uri)) {
			case DOCUMENTS_ID_SHEETS_REORDER_ORDINAL:
				numberOfAffectedRows = reorderSheet(db, uri, values);
				break;
			case DOCUMENTS_ID:
				builder.addSelection(selection, selectionArgs);
				numberOfAffectedRows = builder.update(db, values);
				getContext().getContentResolver().notifyChange(uri, null);
				if (values.containsKey(DocumentColumns.NAME_COLUMN) || values.containsKey(DocumentColumns.CHANGED_TIMESTAMP_COLUMN)) {
					String documentId = DocumentColumns.documentIdFromUri(uri);
					refreshSuggest(documentId, true);
				}
				break;
			case DOCUMENTS:
				builder.addSelection(selection, selectionArgs);
				numberOfAffectedRows = builder.update(db, values);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			default:
				builder.addSelection(selection, selectionArgs);
				numberOfAffectedRows = builder.update(db, values);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
		}

		return numberOfAffectedRows;
	}

}
