/*
 * Accumulates a table name, an AND-joined where clause with its positional arguments, and column
 * aliases. It then runs a query, update or delete against a SQLiteDatabase with them. Setters
 * return the builder so calls can be chained. setTable must be called before any of the three
 * operations, which throw IllegalStateException otherwise.
 */
package net.seldalio.scanner.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Convenience that makes it easy to build up query and update parameters.
 * 
 * All columns can be aliased through addColumnAlias().
 * 
 */
public class SelectionBuilder {

    private static final String LOG_TAG       = Logs.tagFor(SelectionBuilder.class);

    private String              tableName     = null;

    /**
     * Maps a requested column name to the "expression AS name" text that replaces it in query
     * projections.
     */
    private Map<String, String> columnAliases = new HashMap<String, String>();

    private StringBuilder       selection     = new StringBuilder();

    /**
     * Kept in the order clauses were added, so they line up with the ? placeholders.
     */
    private ArrayList<String>   selectionArgs = new ArrayList<String>();

    private void checkTableSet() {
        if (tableName == null) {
            throw new IllegalStateException("Table not specified");
        }
    }

    private String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    public final int delete(final SQLiteDatabase db) {
        checkTableSet();
        Logs.verbose(SelectionBuilder.LOG_TAG, "delete() " + this);
        return db.delete(tableName, selection.toString(), getSelectionArgs());
    }

    public final int update(final SQLiteDatabase db, final ContentValues values) {
        checkTableSet();
        Logs.verbose(SelectionBuilder.LOG_TAG, "update() " + this);
        return db.update(tableName, values, selection.toString(), getSelectionArgs());
    }

    public final Cursor query(final SQLiteDatabase db, final String[] columns, final String orderBy) {
        return query(db, columns, orderBy, null);
    }

    public final Cursor query(final SQLiteDatabase db, final String[] columns, final String orderBy,
            final String limit) {
        checkTableSet();
        if (columns != null) {
            String match;
            for (int i = 0; i < columns.length; i++) {
                // Replaces entries in the caller's array itself; names without an alias stay as
                // given.
                match = columnAliases.get(columns[i]);
                if (match != null) {
                    columns[i] = match;
                }
            }
        }
        Logs.verbose(SelectionBuilder.LOG_TAG, "query(columns=" + Arrays.toString(columns) + ") " + this);
        // Passes null for group-by and having; limit may be null for no limit.
        return db.query(tableName, columns, selection.toString(), getSelectionArgs(), null, null, orderBy, limit);
    }

    public final SelectionBuilder setTable(final String table) {
        tableName = table;
        return this;
    }

    public final SelectionBuilder addColumnAlias(final String column, final String expression) {
        // For column "count" and expression "COUNT(*)", this stores "COUNT(*) AS count".
        columnAliases.put(column, expression + " AS " + column);
        return this;
    }

    public final SelectionBuilder addSelection(final String whereClause, final String... whereArgs) {
        // An empty clause is ignored, but arguments without a clause would have no placeholder to
        // bind to, so that combination is rejected.
        if (TextUtils.isEmpty(whereClause)) {
            if ((whereArgs != null) && (whereArgs.length > 0)) {
                throw new IllegalArgumentException("Valid selection required when including arguments=");
            }
        } else {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }

            // Each clause is parenthesized so an OR inside it stays grouped; adding "a=?" with "1"
            // then "b=?" with "2" gives "(a=?) AND (b=?)" with arguments [1, 2].
            selection.append("(").append(whereClause).append(")");
            if (whereArgs != null) {
                for (final String arg : whereArgs) {
                    selectionArgs.add(arg);
                }
            }
        }
        return this;
    }

    /**
     * For debugging.
     */
    @Override
    public String toString() {
        return "SelectionBuilder[table=" + tableName + ", selection=" + selection.toString() + ", selectionArgs="
                + Arrays.toString(getSelectionArgs()) + "]";
    }
}
