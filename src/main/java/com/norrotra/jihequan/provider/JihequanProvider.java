/*
 * Exposes the app's local SQLite tables for circles, circle feeds, circle updates, user feeds,
 * ideas, contacts and messages to content resolvers. Each call turns its URI into an integer code
 * through the static matcher. Queries then pick either a plain table through buildSimpleSelection
 * or, for URIs with an id segment or the circles and updates join, a filtered or joined source
 * through buildExpandedSelection, and add the caller's selection through SelectionBuilder. Writes
 * use the writable database and then notify the URI, plus the paired circles or circle-updates
 * URI, so that cursors registered in query refresh. bulkInsert replaces a table's contents inside
 * one transaction.
 */
package com.norrotra.jihequan.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Serves the com.norrotra.jihequan authority. Every public method dispatches on URI_MATCHER, and a
 * path it doesn't recognise ends in UnsupportedOperationException.
 */
public class JihequanProvider extends ContentProvider {
    private static final String TAG = JihequanProvider.class.getSimpleName();
    
    /**
     * Codes are grouped in hundreds per resource: 1xx circles, 2xx user feeds, 3xx ideas, 4xx
     * contacts, 5xx messages. Each code must stay unique because the switches below branch on
     * them, and none may equal UriMatcher.NO_MATCH (-1).
     */
    private static final int CIRCLES = 100;
    private static final int CIRCLE_ID_FEEDS = 101;
    private static final int CIRCLE_UPDATES = 102;
    private static final int USER_FEEDS = 200;
    private static final int USER_ID_FEEDS = 201;
    private static final int IDEAS = 300;
    private static final int IDEAS_ID = 301;
    private static final int CONTACTS = 400;
    private static final int MESSAGES = 500;
    /**
     * Created in onCreate. Each provider call asks it for a readable or writable database rather
     * than keeping one open in a field.
     */
    private JihequanDatabase openHelper;
    /**
     * Built once when the class loads and only read afterwards, so every call shares the same
     * matcher.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        // NO_MATCH is what match returns for the bare authority and for any path not registered
        // here, and every switch below sends it to its default branch.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.norrotra.jihequan";

        matcher.addURI(authority, "circles", CIRCLES);
        // The asterisk matches exactly one path segment of any text. So circles/42/feeds maps to
        // CIRCLE_ID_FEEDS, while circles/42 and circles/42/feeds/x match nothing.
        matcher.addURI(authority, "circles/*/feeds", CIRCLE_ID_FEEDS);
        matcher.addURI(authority, "circle_updates", CIRCLE_UPDATES);

        matcher.addURI(authority, "user_feeds", USER_FEEDS);
        matcher.addURI(authority, "users/*/feeds", USER_ID_FEEDS);

        matcher.addURI(authority, "ideas", IDEAS);
        matcher.addURI(authority, "ideas/*", IDEAS_ID);

        matcher.addURI(authority, "contacts", CONTACTS);
        
        matcher.addURI(authority, "messages", MESSAGES);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Only the helper object is built here; the database itself is obtained on the first
        // getReadableDatabase or getWritableDatabase call. Returning true reports that the
        // provider started.
        openHelper = new JihequanDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case CIRCLES:
                return "vnd.android.cursor.dir/vnd.jihequan.circle";
            case CIRCLE_ID_FEEDS:
                return "vnd.android.cursor.dir/vnd.jihequan.circle_feed";
            case CIRCLE_UPDATES:
                return "vnd.android.cursor.dir/vnd.jihequan.circle";
            case USER_FEEDS:
                return "vnd.android.cursor.dir/vnd.jihequan.user_feed";
            case USER_ID_FEEDS:
                return "vnd.android.cursor.dir/vnd.jihequan.user_feed";
            case IDEAS:
                return "vnd.android.cursor.dir/vnd.jihequan.idea";
            case IDEAS_ID:
                return "vnd.android.cursor.item/vnd.jihequan.idea";
            case CONTACTS:
                return "vnd.android.cursor.dir/vnd.jihequan.contact";
            case MESSAGES:
                return "vnd.android.cursor.dir/vnd.jihequan.message";
        }
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor;
        final int match = URI_MATCHER.match(uri);
        // Plain table URIs use the caller's selection as it is. Anything else, including NO_MATCH,
        // falls to the expanded builder, which throws for codes it doesn't know.
        switch (match) {
            case CIRCLES:
            case USER_FEEDS:
            case IDEAS:
            case CONTACTS:
            case MESSAGES:
                cursor = buildSimpleSelection(uri).where(selection, selectionArgs)
                        .query(db, projection, sortOrder);
                break;
            default:
                // uris carrying an id or needing a join
                cursor = buildExpandedSelection(uri, match).where(selection, selectionArgs)
                        .query(db, projection, sortOrder);
                break;
        }
        // Registering the request URI means that notifyChange calls on the same URI from insert,
        // update, delete and bulkInsert wake observers of this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        Uri resultUri;
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case CIRCLES: {
                // insertOrThrow raises SQLException when the insert fails, for example on a
                // constraint violation. The error then reaches the caller and no notification is
                // sent.
                db.insertOrThrow("circles", null, values);
                notifyChange(uri);
                // Also notifies circle_updates, since its joined query reads the circles table.
                notifyExtraUri(URI_MATCHER.match(uri));
                // The returned URI names the table, not the new row; the row id from insertOrThrow
                // is discarded.
                resultUri = JihequanContract.Circles.CONTENT_URI;
                break;
            }
            // The circle id in the path is not written into the values. The caller must put
            // circle_id in them for the row to appear under circles/{id}/feeds.
            case CIRCLE_ID_FEEDS: {
                db.insertOrThrow("circle_feeds", null, values);
                notifyChange(uri);
                resultUri = JihequanContract.CircleFeeds.CONTENT_URI;
                break;
            }
            case CIRCLE_UPDATES: {
                db.insertOrThrow("circle_updates", null, values);
                notifyExtraUri(URI_MATCHER.match(uri));
                notifyChange(uri);
                resultUri = JihequanContract.Circles.CONTENT_URI;
                break;
            }
            case USER_ID_FEEDS: {
                db.insertOrThrow("user_feeds", null, values);
                notifyChange(uri);
                resultUri = JihequanContract.UserFeeds.CONTENT_URI;
                break;
            }
            case IDEAS: {
                db.insertOrThrow("ideas", null, values);
                notifyChange(uri);
                resultUri = JihequanContract.Ideas.CONTENT_URI;
                break;
            }
            case CONTACTS: {
                db.insertOrThrow("contacts", null, values);
                notifyChange(uri);
                resultUri = JihequanContract.Contacts.CONTENT_URI;
                break;
            }
            case MESSAGES: {
                db.insertOrThrow("messages", null, values);
                notifyChange(uri);
                resultUri = JihequanContract.Messages.CONTENT_URI;
                break;
            }
            default:
                throw new UnsupportedOperationException("When insert, unknown uri: " + uri);
        }
        return resultUri;
    }

    /**
     * Deleting and inserting happen in one transaction. If any insert throws, the exception is
     * logged, setTransactionSuccessful is skipped, the old rows stay and 0 is returned; else the
     * count is values.length. An empty array just clears the rows.
     */
    @Override
    public int bulkInsert(Uri uri, @NonNull ContentValues[] values) {
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        final int match = URI_MATCHER.match(uri);
        // The count is taken before any insert, so success reports values.length; for example,
        // three values give 3.
        final int numInserted = values.length;
        db.beginTransaction();
        try {
            // each bulk insert replaces the existing rows
            String tableName;
            // This default branch throws inside the try, so an unsupported URI such as ideas or
            // user_feeds is caught below, logged and reported as 0 instead of propagating.
            switch (match) {
                case CIRCLES:
                    tableName = "circles";
                    db.delete(tableName, null, null);
                    for (ContentValues cv : values) {
                        db.insertOrThrow(tableName, null, cv);
                    }
                    // Replacing circles also alerts observers of the joined circle_updates query.
                    // The request URI itself is notified in finally.
                    notifyChange(JihequanContract.Circles.CIRCLE_UPDATES_URI);
                    break;
                case CIRCLE_ID_FEEDS:
                    tableName = "circle_feeds";
                    String circleId = JihequanContract.CircleFeeds.getCircleId(uri);
                    // Only the feed rows of the circle named in the path are replaced, and feeds
                    // of other circles stay. The user_id branch below works the same way.
                    db.delete(tableName, "circle_id=?", new String[]{circleId});
                    for (ContentValues cv : values) {
                        db.insertOrThrow(tableName, null, cv);
                    }
                    break;
                case CIRCLE_UPDATES:
                    tableName = "circle_updates";
                    db.delete(tableName, null, null);
                    for (ContentValues cv : values) {
                        db.insertOrThrow(tableName, null, cv);
                    }
                    break;
                case USER_ID_FEEDS:
                    tableName = "user_feeds";
                    String userId = JihequanContract.UserFeeds.getUserId(uri);
                    db.delete(tableName, "user_id=?", new String[]{userId});
                    for (ContentValues cv : values) {
                        db.insertOrThrow(tableName, null, cv);
                    }
                    break;
                case CONTACTS:
                    tableName = "contacts";
                    db.delete(tableName, null, null);
                    for (ContentValues cv : values) {
                        db.insertOrThrow(tableName, null, cv);
                    }
                    break;
                case MESSAGES:
                    tableName = "messages";
                    db.delete(tableName, null, null);
                    for (ContentValues cv : values) {
                        db.insertOrThrow(tableName, null, cv);
                    }
                    break;
                default:
                    throw new UnsupportedOperationException("When bulk insert, unknown uri: " + uri);
            }
            // Without this mark, endTransaction rolls back, which undoes the delete as well as
            // every inserted row.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.d(TAG, "when bulk insert: ", ex);
            return 0;
        } finally {
            db.endTransaction();
            // Runs on both success and failure, after the transaction has ended.
            notifyChange(uri);
        }
        return numInserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).delete(db);
        notifyChange(uri);
        // The code is matched again to choose the paired circles or circle-updates URI; other
        // codes send no extra notification.
        notifyExtraUri(URI_MATCHER.match(uri));
        return retVal;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        notifyChange(uri);
        notifyExtraUri(URI_MATCHER.match(uri));
        return retVal;
    }

    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case CIRCLES:
                return builder.table("circles");
            case CIRCLE_ID_FEEDS:
                return builder.table("circle_feeds");
            case CIRCLE_UPDATES:
                return builder.table("circle_updates");
            case USER_FEEDS:
                return builder.table("user_feeds");
            case USER_ID_FEEDS:
                return builder.table("user_feeds");
            case IDEAS:
                return builder.table("ideas");
            case IDEAS_ID:
                return builder.table("ideas");
            case CONTACTS:
                return builder.table("contacts");
            case MESSAGES:
                return builder.table("messages");
            default:
                throw new UnsupportedOperationException("When build simple selection, unknown uri: " + uri);
        }
    }

    /**
     * Receives the code query already matched, so it doesn't look it up again. Paths with an id
     * get an equality filter on that segment, and query chains the caller's where after it.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        final SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case CIRCLE_ID_FEEDS: {
                final String circleId = JihequanContract.CircleFeeds.getCircleId(uri);
                return builder.table("circle_feeds")
                        .where("circle_id=?", circleId);
            }
            case CIRCLE_UPDATES:
                // circles joined with their update info; shared columns are taken from circles
                return builder
                        .table("circles LEFT OUTER JOIN circle_updates ON circles.circle_id=circle_updates.circle_id")
                        .mapToTable("_id", "circles")
                        .mapToTable("circle_id", "circles")
                        .mapToTable("parent_id", "circles");
            case USER_ID_FEEDS: {
                final String userId = JihequanContract.UserFeeds.getUserId(uri);
                return builder.table("user_feeds")
                        .where("user_id=?", userId);
            }
            case IDEAS_ID: {
                final String ideaId = JihequanContract.Ideas.getIdeaId(uri);
                return builder.table("ideas")
                        .where("data_id=?", ideaId);
            }
            default:
                throw new UnsupportedOperationException("When build expanded selection, unknown uri: " + uri);
        }
    }

    /**
     * getContext can be null before the provider is attached, and then no notification is sent.
     * Passing false means no network sync is requested.
     */
    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null, false);
        }
    }

    // circles and circle updates share the joined view, so a change to one notifies the other
    private void notifyExtraUri(int match) {
        switch (match) {
            case CIRCLES:
                notifyChange(JihequanContract.Circles.CIRCLE_UPDATES_URI);
                break;
            case CIRCLE_UPDATES:
                notifyChange(JihequanContract.Circles.CONTENT_URI);
                break;
        }
    }
}
