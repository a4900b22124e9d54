/*
 * URI and column names for the sync queue table, which holds at most one row per document id.
 */
package net.seldalio.scanner.model;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SyncQueueColumns implements BaseColumns {
	public static final Uri syncQueueUri = DocumentAuthority.contentUri.buildUpon().appendPath(DatabaseTables.SYNC_QUEUE_TABLE).build();

	public static final String SYNC_QUEUE_ID_COLUMN = "sync_queue_id";
	public static final String SERVICE_ID_COLUMN = "service_id";
}
