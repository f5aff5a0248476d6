/*
 * Collects a table name, AND-joined WHERE clauses with their arguments, and column-to-table
 * mappings, then hands them to SQLiteDatabase's query, update or delete. table, where and
 * mapToTable return the builder, so they chain before the final call. State is never cleared, so
 * each final call uses everything added so far.
 */
package com.norrotra.jihequan.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a table, a selection joined by AND, and its arguments, then runs a query, update or delete
 * with them. Columns mapped to a table are named with it in a query's projection, where a join
 * makes them ambiguous.
 */
public class SelectionBuilder {

    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<String>();
    private final Map<String, String> projectionMap = new HashMap<String, String>();

    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * Each clause is wrapped in parentheses so an OR inside it cannot bind across the AND. For
     * example, where("a = ? OR b = ?", "1", "2") then where("c = ?", "3") gives "(a = ? OR b = ?)
     * AND (c = ?)" with arguments 1, 2, 3.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        // An empty or null clause is skipped together with any arguments passed with it.
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        this.selection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            this.selectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    public SelectionBuilder mapToTable(String column, String table) {
        // For example, mapToTable("_id", "t") makes a projected "_id" become "t._id AS _id", which
        // keeps the result column name.
        projectionMap.put(column, table + "." + column + " AS " + column);
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String orderBy) {
        if (projection != null) {
            // Works on a copy so the caller's projection array is left as it was.
            projection = projection.clone();
            for (int i = 0; i < projection.length; i++) {
                String mapped = projectionMap.get(projection[i]);
                if (mapped != null) {
                    projection[i] = mapped;
                }
            }
        }
        return db.query(table, projection, selection(), args(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, selection(), args());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, selection(), args());
    }

    private String selection() {
        // No clauses gives null, which SQLiteDatabase treats as no WHERE clause, so every row of
        // the table is queried, updated or deleted.
        return selection.length() == 0 ? null : selection.toString();
    }

    private String[] args() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }
}
