package com.norrotra.jihequan.easemob.jihe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.norrotra.jihequan.easemob.jihe.domain.User;

import java.util.List;

/**
 * Stores the chat users in a small database of their own (jihequan_chat.db), apart from the
 * provider's cache.
 */
public class UserDao {

    private static final String DB_NAME = "jihequan_chat.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_USERS = "chat_users";
    private static final String COLUMN_USERNAME = "username";
    private static final String COLUMN_NICK = "nick";
    private static final String COLUMN_AVATAR = "avatar";

    /**
     * One helper for the whole app, so every UserDao shares one connection.
     */
    private static ChatDatabase database;

    public UserDao(Context context) {
        synchronized (UserDao.class) {
            if (database == null) {
                database = new ChatDatabase(context.getApplicationContext());
            }
        }
    }

    /**
     * Replaces every stored user with users, in one transaction: the list is the whole user list,
     * not an addition to it.
     */
    public void saveContactList(List<User> users) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_USERS, null, null);
            for (User user : users) {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_USERNAME, user.getUsername());
                cv.put(COLUMN_NICK, user.getNick());
                cv.put(COLUMN_AVATAR, user.getAvatar());
                db.insert(TABLE_USERS, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static class ChatDatabase extends SQLiteOpenHelper {

        ChatDatabase(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_USERS + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_USERNAME + " TEXT,"
                    + COLUMN_NICK + " TEXT,"
                    + COLUMN_AVATAR + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
            onCreate(db);
        }
    }
}
