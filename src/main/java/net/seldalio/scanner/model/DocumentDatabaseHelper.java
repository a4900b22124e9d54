/*
 * Creates and versions the SQLite database behind the document provider, and copies its file to or
 * from an outside path. onCreate builds all four tables at version 3. onUpgrade handles only the
 * step from 2 to 3, which adds the sync queue table, and throws when it cannot reach the target
 * version.
 */
package net.seldalio.scanner.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.util.ScanPaths;

public class DocumentDatabaseHelper extends SQLiteOpenHelper {
	private static final String logTag = Logs.tagFor(DocumentDatabaseHelper.class);
	private static final String DATABASE_NAME = "documents.db";
	/**
	 * Raising this runs onUpgrade on existing databases, which throws unless a case brings them up
	 * to the new value.
	 */
	private static final int DATABASE_VERSION = 3;

	public DocumentDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Locates the file through Context.getDatabasePath and copies it out; copy failures surface as
	 * IOException.
	 */
	public static void exportDatabase(Context context, String externalPath) throws IOException {
		String existingAbsolutePath = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
		ScanPaths.copyFile(existingAbsolutePath, externalPath);
	}

	/**
	 * Reverse of exportDatabase: the file at externalPath is copied over the app's database file.
	 */
	public static void importDatabase(Context context, String externalPath) throws IOException {
		String existingAbsolutePath = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
		ScanPaths.copyFile(externalPath, existingAbsolutePath);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// UNIQUE document_id with ON CONFLICT REPLACE makes inserting an existing document id
		// replace the old row, so insertOrThrow does not fail on a duplicate.
		db.execSQL("CREATE TABLE " + DatabaseTables.DOCUMENTS_TABLE + "("
				+ DocumentColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DocumentColumns.DOCUMENT_ID_COLUMN + " TEXT NOT NULL,"
				+ DocumentColumns.NAME_COLUMN + " TEXT NOT NULL,"
				+ DocumentColumns.CREATED_TIMESTAMP_COLUMN + " INTEGER NOT NULL,"
				+ DocumentColumns.CHANGED_TIMESTAMP_COLUMN + " INTEGER NOT NULL,"
				+ DocumentColumns.STARRED_COLUMN + " INTEGER NOT NULL,"
				+ DocumentColumns.CURRENT_THUMB_COLUMN + " TEXT NOT NULL,"
				+ "UNIQUE (" + DocumentColumns.DOCUMENT_ID_COLUMN + ") on CONFLICT REPLACE)");
		db.execSQL("CREATE INDEX " + DocumentColumns.DOCUMENT_ID_COLUMN + "_" + DatabaseTables.DOCUMENTS_TABLE + "_index ON " + DatabaseTables.DOCUMENTS_TABLE + "(" + DocumentColumns.DOCUMENT_ID_COLUMN + ");");

		// Sheets refer to their document by document_id text, with no foreign key; ordinal is the
		// sheet's position within that document.
		db.execSQL("CREATE TABLE " + DatabaseTables.SHEETS_TABLE + "("
				+ SheetColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SheetColumns.SHEET_ID_COLUMN + " TEXT NOT NULL,"
				+ SheetColumns.DOCUMENT_ID_COLUMN + " TEXT NOT NULL,"
				+ SheetColumns.CREATED_TIMESTAMP_COLUMN + " INTEGER NOT NULL,"
				+ SheetColumns.SHEET_ORIGINAL_COLUMN + " TEXT NOT NULL,"
				+ SheetColumns.SHEET_SCANNED_COLUMN + " TEXT NOT NULL,"
				+ SheetColumns.SHEET_THUMB_LARGE_COLUMN + " TEXT NOT NULL,"
				+ SheetColumns.SHEET_THUMB_MICRO_COLUMN + " TEXT NOT NULL,"
				+ SheetColumns.ORDINAL_COLUMN + " INTEGER NOT NULL,"
				+ "UNIQUE (" + SheetColumns.SHEET_ID_COLUMN + ") ON CONFLICT REPLACE)");
		db.execSQL("CREATE INDEX " + SheetColumns.DOCUMENT_ID_COLUMN + "_" + DatabaseTables.SHEETS_TABLE + "_index ON " + DatabaseTables.SHEETS_TABLE + "(" + SheetColumns.DOCUMENT_ID_COLUMN + ");");
		db.execSQL("CREATE INDEX " + SheetColumns.SHEET_ID_COLUMN + "_" + DatabaseTables.SHEETS_TABLE + "_index ON " + DatabaseTables.SHEETS_TABLE + "(" + SheetColumns.SHEET_ID_COLUMN + ");");

		// Columns carry SearchManager's names so a cursor over this table can be returned as
		// suggestions. There is no unique key, so each insert adds a row.
		db.execSQL("CREATE TABLE " + DatabaseTables.SEARCH_SUGGEST_TABLE + " ("
				+ SearchSuggestColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SearchSuggestColumns.DOCUMENT_ID_COLUMN + " TEXT NOT NULL,"
				+ SearchSuggestColumns.TEXT_COLUMN_1 + " TEXT NOT NULL,"
				+ SearchSuggestColumns.TEXT_COLUMN_2 + " TEXT NOT NULL,"
				+ SearchSuggestColumns.INTENT_DATA_COLUMN + " TEXT NOT NULL)");

		db.execSQL("CREATE INDEX " + SearchSuggestColumns.DOCUMENT_ID_COLUMN + "_search_index" + " ON " + DatabaseTables.SEARCH_SUGGEST_TABLE
				+ "(" + SearchSuggestColumns.DOCUMENT_ID_COLUMN + ")");

		// Identical to the 2-to-3 upgrade step, so new and upgraded databases get the same sync
		// queue table.
		db.execSQL("CREATE TABLE " + DatabaseTables.SYNC_QUEUE_TABLE + "(" +
				SyncQueueColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DocumentColumns.DOCUMENT_ID_COLUMN + " TEXT NOT NULL," +
				SyncQueueColumns.SYNC_QUEUE_ID_COLUMN + " TEXT NOT NULL," +
				SyncQueueColumns.SERVICE_ID_COLUMN + " INTEGER NOT NULL," +
				"UNIQUE (" + DocumentColumns.DOCUMENT_ID_COLUMN + ") on CONFLICT REPLACE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int currentVersion = oldVersion;
		// Example: a database at version 2 runs the case and ends at 3, passing the check below.
		// One at version 1 hits default, stays at 1 and throws.
		switch (currentVersion) {
			case 2:
				db.execSQL("CREATE TABLE " + DatabaseTables.SYNC_QUEUE_TABLE + "(" +
						SyncQueueColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
						DocumentColumns.DOCUMENT_ID_COLUMN + " TEXT NOT NULL," +
						SyncQueueColumns.SYNC_QUEUE_ID_COLUMN + " TEXT NOT NULL," +
						SyncQueueColumns.SERVICE_ID_COLUMN + " INTEGER NOT NULL," +
						"UNIQUE (" + DocumentColumns.DOCUMENT_ID_COLUMN + ") on CONFLICT REPLACE)");
				currentVersion = 3;
				break;
			default:
				break;
		}
		Logs.debug(logTag, "Upgraded database, now at version " + currentVersion);
		// The exception rolls back the helper's upgrade transaction, leaving the stored version
		// unchanged and the open failing.
		if (currentVersion != newVersion) {
			throw new RuntimeException("Unable to upgrade database.");
		}
	}
}
