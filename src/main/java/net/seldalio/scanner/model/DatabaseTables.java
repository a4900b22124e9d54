/*
 * Names of the four SQLite tables, used by the schema, the provider and the URI builders.
 */
package net.seldalio.scanner.model;

final class DatabaseTables {
	static final String DOCUMENTS_TABLE = "documents";
	static final String SHEETS_TABLE = "sheets";
	static final String SEARCH_SUGGEST_TABLE = "search_suggest";
	static final String SYNC_QUEUE_TABLE = "syncqueue";

	private DatabaseTables() {
	}
}
