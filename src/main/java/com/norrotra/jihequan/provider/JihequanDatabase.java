/*
 * Creates and upgrades the app's local SQLite schema, taking column names from the
 * JihequanContract column interfaces. Android calls onCreate the first time the database file is
 * opened. It calls onUpgrade when the stored version is lower than DB_VERSION. An upgrade drops
 * every listed table and rebuilds the schema, so all cached rows are lost rather than migrated.
 * Each created table has a UNIQUE ... ON CONFLICT REPLACE key on its server-side id, so inserting
 * a row whose id already exists replaces the old row.
 */
package com.norrotra.jihequan.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.norrotra.jihequan.provider.JihequanContract.CircleColumns;
import com.norrotra.jihequan.provider.JihequanContract.CircleUpdateColumns;
import com.norrotra.jihequan.provider.JihequanContract.ContactColumns;
import com.norrotra.jihequan.provider.JihequanContract.MessageColumns;

public class JihequanDatabase extends SQLiteOpenHelper {

	private static final String TAG = JihequanDatabase.class.getSimpleName();

	private static final String DB_NAME = "jihequan.db";

	/**
	 * Raising this number makes onUpgrade run on devices holding an older file, which wipes every
	 * table.
	 */
	public static final int DB_VERSION = 15;

	private static final String DROP_TABLE_FORMAT = "DROP TABLE IF EXISTS %s";

	/**
	 * Names used both for creation and for dropping. CIRCLES_JOIN_UPDATES is a FROM-clause
	 * expression, not a table. Its LEFT OUTER JOIN keeps circles that have no circle_updates row,
	 * returning update_count as NULL for them.
	 */
	interface Tables {
		String CIRCLES = "circles";
		String CIRCLES_JOIN_UPDATES = "circles LEFT OUTER JOIN circle_updates ON circles.circle_id=circle_updates.circle_id";
		String IDEAS = "ideas";
		String CIRCLE_FEEDS = "circle_feeds";
		String USER_FEEDS = "user_feeds";
		String CIRCLE_UPDATES = "circle_updates";
		String CONTACTS = "contacts";
		String MESSAGES = "messages";
	}

	public JihequanDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// ON CONFLICT REPLACE deletes the old row and inserts the new one, so re-saving a circle
		// with the same circle_id gives it a new _ID. The flag columns are NOT NULL and have no
		// default, so every insert must supply them.
		db.execSQL("CREATE TABLE " + Tables.CIRCLES + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ CircleColumns.CIRCLE_ID + " INTEGER NOT NULL,"
				+ CircleColumns.NAME + " TEXT NOT NULL,"
				+ CircleColumns.ICON + " TEXT,"
				+ CircleColumns.SUMMARY + " TEXT,"
				+ CircleColumns.MEMBER_COUNT + " INTEGER NOT NULL,"
				+ CircleColumns.CIRCLE_TYPE + " TEXT,"
				+ CircleColumns.IS_JOIN + " INTEGER NOT NULL,"
				+ CircleColumns.IS_CREATOR + " INTEGER NOT NULL,"
				+ CircleColumns.IS_ADMIN + " INTEGER NOT NULL," + CircleColumns.SORT + " INTEGER NOT NULL, "
				+ CircleColumns.GROUP_ID + " TEXT, "
				+ CircleColumns.PARENT_ID + " INTEGER NOT NULL, " + CircleColumns.JOIN_RULE + " TEXT, "
				+ CircleColumns.JOIN_PASSWORD + " TEXT, "
				+ CircleColumns.CREATE_RULE + " TEXT,"
				+ " UNIQUE (" + CircleColumns.CIRCLE_ID + ") ON CONFLICT REPLACE)");

		// Keeps at most one count per circle; writing a count for the same circle_id again
		// overwrites the previous value.
		db.execSQL("CREATE TABLE " + Tables.CIRCLE_UPDATES + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ CircleColumns.CIRCLE_ID + " INTEGER NOT NULL," + CircleUpdateColumns.UPDATE_COUNT + " INTEGER NOT NULL,"
				+ " UNIQUE (" + CircleColumns.CIRCLE_ID + ") ON CONFLICT REPLACE)");

		// Keyed uniquely by user_id. name, create_time, last_update, emchat_key and deleted are
		// NOT NULL, so an insert missing any of them fails.
		db.execSQL("CREATE TABLE " + Tables.CONTACTS + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ContactColumns.USER_ID + " INTEGER NOT NULL,"
				+ ContactColumns.NAME + " TEXT NOT NULL,"
				+ ContactColumns.NICKNAME + " TEXT,"
				+ ContactColumns.CREATE_TIME + " TEXT NOT NULL,"
				+ ContactColumns.LAST_UPDATE + " TEXT NOT NULL,"
				+ ContactColumns.AVATAR + " TEXT,"
				+ ContactColumns.PHONE + " TEXT,"
				+ ContactColumns.SEX + " TEXT,"
				+ ContactColumns.QRCODE_URL + " TEXT,"
				+ ContactColumns.EMCHAT_KEY + " TEXT NOT NULL, " + ContactColumns.DELETED + " INTEGER NOT NULL,"// 0,没被删,1,被删了
				+ " UNIQUE (" + ContactColumns.USER_ID + ") ON CONFLICT REPLACE)");

		// 消息表
		db.execSQL("CREATE TABLE " + Tables.MESSAGES + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ MessageColumns.MESSAGE_ID + " INTEGER NOT NULL,"
				+ MessageColumns.CREATE_TIME + " TEXT NOT NULL,"
				+ MessageColumns.FROM_ID + " INTEGER NOT NULL,"
				+ MessageColumns.TO_ID + " INTEGER NOT NULL,"
				+ MessageColumns.DEAL_ID + " INTEGER NOT NULL," // 相关事项id
				+ MessageColumns.MESSAGE_TYPE + " TEXT NOT NULL,"
				+ MessageColumns.MESSAGE_MODE + " TEXT NOT NULL,"
				// 单据内容
				+ MessageColumns.MESSAGE_TITLE + " TEXT,"
				+ MessageColumns.MESSAGE_TITLE_LIGHT + " TEXT,"
				+ MessageColumns.MESSAGE_CONTENT + " TEXT,"
				+ MessageColumns.MESSAGE_DEAL + " TEXT,"
				+ MessageColumns.MESSAGE_DEAL_NAME + " TEXT,"
				+ MessageColumns.MESSAGE_DEAL_ICON + " TEXT,"
				// 事项内容
				+ MessageColumns.CONTENT_DATA_ID + " INTEGER NOT NULL,"
				+ MessageColumns.CONTENT_TITLE + " TEXT,"
				+ MessageColumns.CONTENT_USER_COUNT + " INTEGER NOT NULL,"
				+ MessageColumns.CONTENT_ICON + " TEXT,"
				+ MessageColumns.CONTENT_SUMMARY + " TEXT,"
				+ "UNIQUE (" + MessageColumns.MESSAGE_ID + ") ON CONFLICT REPLACE)");
	}

	/**
	 * oldVersion and newVersion are not consulted: every upgrade path, whatever its size, does the
	 * same full drop and recreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS in the format lets this drop tables that onCreate never builds (circle_feeds,
		// user_feeds, ideas) without raising an error.
		db.execSQL(dropTableSql(Tables.CIRCLE_FEEDS));
		db.execSQL(dropTableSql(Tables.USER_FEEDS));
		db.execSQL(dropTableSql(Tables.IDEAS));
		db.execSQL(dropTableSql(Tables.CIRCLES));
		db.execSQL(dropTableSql(Tables.CIRCLE_UPDATES));
		db.execSQL(dropTableSql(Tables.CONTACTS));
		db.execSQL(dropTableSql(Tables.MESSAGES));

		// Rebuilds circles, circle_updates, contacts and messages. Without it, the upgraded
		// database would have no tables.
		onCreate(db);
	}

	/**
	 * Fills the table name into DROP_TABLE_FORMAT, e.g. "contacts" gives "DROP TABLE IF EXISTS
	 * contacts".
	 */
	private String dropTableSql(String tableName) {
		return String.format(DROP_TABLE_FORMAT, tableName);
	}
}
