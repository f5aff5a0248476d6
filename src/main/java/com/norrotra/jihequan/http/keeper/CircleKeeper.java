/*
 * Copies circle data from the server into the app's content provider. keepCircles either
 * bulk-inserts a full list on refresh or merges changes one by one. In a merge, circles flagged
 * deleted are removed by circle_id and the rest are inserted as whole rows. A separate table of
 * update counts per circle is written by keepCircleUpdates, read by getLocalCircleUpdates and
 * cleared for one circle by resetCircleUpdateCount. Column names are string literals that have to
 * match the provider's columns.
 */
package com.norrotra.jihequan.http.keeper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.model.CircleUpdateEntity;
import com.norrotra.jihequan.provider.JihequanContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助存储请求得到的圈子
 */
public class CircleKeeper {

    private static final String TAG = CircleKeeper.class.getSimpleName();

    /**
     * When isRefresh is false, a null or empty list writes nothing, whereas a refresh with such a
     * list clears the whole circles table.
     */
    public static void keepCircles(final Context mContext, final List<CircleItemEntity> circles, boolean isRefresh) {
        if (isRefresh) {
            bulkInsertCircles(mContext, circles);
        } else {
            filterUpdateCircle(mContext, circles);
        }
    }

    public static List<CircleUpdateEntity> getLocalCircleUpdates(final Context mContext) {
        Cursor cursor = mContext.getContentResolver().query(JihequanContract.Circles.CIRCLE_UPDATES_URI,
                CircleUpdateQuery.PROJECTION, null, null, null);
        try {
            // An empty table returns null rather than an empty list, so callers must handle null.
            if (cursor.moveToFirst()) {
                List<CircleUpdateEntity> updates = new ArrayList<>();
                // Column indexes are looked up once by name, using the same names as
                // CircleUpdateQuery.
                int idIdx = cursor.getColumnIndex("circle_id");
                int updateCountIdx = cursor.getColumnIndex("update_count");
                CircleUpdateEntity update;
                do {
                    update = new CircleUpdateEntity(cursor.getLong(idIdx), cursor.getInt(updateCountIdx));

                    updates.add(update);
                }
                while (cursor.moveToNext());
                return updates;
            }
            return null;
        } finally {
            // Closes the cursor on both return paths and when an exception is thrown.
            cursor.close();
        }
    }

    /**
     * A non-empty list goes to the update table in one bulkInsert call. A null or empty list
     * deletes every update row instead.
     */
    public static void keepCircleUpdates(final Context mContext, final List<CircleUpdateEntity> circleUpdates) {
        ContentResolver mCr = mContext.getContentResolver();
        if (circleUpdates != null && circleUpdates.size() > 0) {
            final int len = circleUpdates.size();
            CircleUpdateEntity circle;
            ContentValues cv;
            ContentValues[] insertValues = new ContentValues[len];
            for (int i = 0; i < len; i++) {
                cv = new ContentValues();

                circle = circleUpdates.get(i);


                cv.put("circle_id", circle.getCircleId());
                cv.put("update_count", circle.getUpdateCount());

                insertValues[i] = cv;
            }

            mCr.bulkInsert(JihequanContract.Circles.CIRCLE_UPDATES_URI, insertValues);

        } else {
            mCr.delete(JihequanContract.Circles.CIRCLE_UPDATES_URI, null, null);
        }
    }

    /**
     * A non-empty list is inserted in one bulkInsert call. A null or empty list deletes every
     * circle row.
     */
    private static void bulkInsertCircles(final Context mContext, final List<CircleItemEntity> circles) {
        ContentResolver mCr = mContext.getContentResolver();
        if (circles != null && circles.size() > 0) {
            final int len = circles.size();
            CircleItemEntity circle;
            ContentValues cv;
            ContentValues[] insertValues = new ContentValues[len];
            for (int i = 0; i < len; i++) {
                cv = new ContentValues();

                circle = circles.get(i);

                Log.d(TAG, "name: " + circle.getName() + " sort: " + circle.getSort());

                cv.put("circle_id", circle.getCircleId());
                cv.put("name", circle.getName());
                cv.put("icon", circle.getIcon());
                cv.put("summary", circle.getSummary());
                cv.put("member_count", circle.getUserCount());
                cv.put("circle_type", circle.getType());
                // is_join stores the getter's value as it is, while is_creator and is_admin turn
                // booleans into 1 or 0.
                cv.put("is_join", circle.getCurrentUserIsJoin());
                cv.put("is_creator", circle.getCurrentUserIsCreator() ? 1 : 0);
                cv.put("is_admin", circle.getCurrentUserIsAdmin() ? 1 : 0);
                cv.put("sort", circle.getSort());
                cv.put("group_id", circle.getGroupId());
                cv.put("parent_id", circle.getParentId());
                cv.put("join_rule", circle.getJoinRule());
                cv.put("join_password", circle.getJoinPassword());
                cv.put("create_rule", circle.getCreateRule());

                insertValues[i] = cv;
            }

            mCr.bulkInsert(JihequanContract.Circles.CONTENT_URI, insertValues);

        } else {
            mCr.delete(JihequanContract.Circles.CONTENT_URI, null, null);
        }
    }

    private static void filterUpdateCircle(final Context mContext, final List<CircleItemEntity> circles) {

        if (circles != null && circles.size() > 0) {
            ContentResolver mCr = mContext.getContentResolver();
            CircleItemEntity circle;
            for (CircleItemEntity circleItemEntity : circles) {
                // A circle flagged deleted is removed by putting its circle_id into the selection.
                // The others get the same fifteen columns as the bulk path.
                if (circleItemEntity.getDeleted()) {
                    mCr.delete(JihequanContract.Circles.CONTENT_URI,
                            "circle_id=" + circleItemEntity.getCircleId(), null);

                } else {
                    ContentValues cv;
                    cv = new ContentValues();
                    circle = circleItemEntity;

                    cv.put("circle_id", circle.getCircleId());
                    cv.put("name", circle.getName());
                    cv.put("icon", circle.getIcon());
                    cv.put("summary", circle.getSummary());
                    cv.put("member_count", circle.getUserCount());
                    cv.put("circle_type", circle.getType());
                    cv.put("is_join", circle.getCurrentUserIsJoin());
                    cv.put("is_creator", circle.getCurrentUserIsCreator() ? 1 : 0);
                    cv.put("is_admin", circle.getCurrentUserIsAdmin() ? 1 : 0);
                    cv.put("sort", circle.getSort());
                    cv.put("group_id", circle.getGroupId());
                    cv.put("parent_id", circle.getParentId());
                    cv.put("join_rule", circle.getJoinRule());
                    cv.put("join_password", circle.getJoinPassword());
                    cv.put("create_rule", circle.getCreateRule());

                    mCr.insert(JihequanContract.Circles.CONTENT_URI, cv);
                }
            }
        }
    }

    /**
     * Deleting the circle's row is how its update count is reset, since getLocalCircleUpdates
     * returns only stored rows.
     */
    public static void resetCircleUpdateCount(final Context mContext, long circleId) {
        ContentResolver mCr = mContext.getContentResolver();
        mCr.delete(JihequanContract.Circles.CIRCLE_UPDATES_URI, "circle_id=" + circleId, null);
    }

    /**
     * The projection for the update table, with the same two column names that
     * getLocalCircleUpdates uses to look up indexes.
     */
    interface CircleUpdateQuery {
        String[] PROJECTION = {
                "circle_id",
                "update_count"
        };
    }
}
