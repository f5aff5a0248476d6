/*
 * Helpers shared by the circle screens: turning a flat list of circles into a parent-to-children
 * map and back, reading one circle row from the content provider, checking whether such a row
 * exists, and sending the local circle-change broadcast. listToTree and treeToList work as a pair;
 * treeToList emits each parent followed by its children, so its order follows the map listToTree
 * returns. Both provider queries use the CirclesQuery projection and select by circle_id.
 */
package com.norrotra.jihequan.ui.circle;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.provider.JihequanContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CircleTools {

    /**
     * Intent extra key for a circle's long id; GreatActivity and GreatQuitActivity read it with a
     * default of 0.
     */
    public static final String KEY_CIRCLE_ID = "circleId";
    public static final String KEY_CIRCLE_ENTITY = "circleEntity";
    /**
     * Action of the local broadcast sent by sendCircleChangeBroadcast.
     */
    public static final String ACTION_CIRCLE_CHANGE = "actionCircleChange";
    // 父级圈子排序
    public static Map<CircleItemEntity, List<CircleItemEntity>> listToTree(List<CircleItemEntity> lstCircles) {
        // Returns null, not an empty map, for a null or empty list, so callers must check for
        // null.
        if (lstCircles == null || lstCircles.size() == 0) {
            return null;
        }

        Map<CircleItemEntity, List<CircleItemEntity>> mapTree =  new HashMap<>();
        Map<Long, CircleItemEntity> mapCircle =  new HashMap<>();


        // Single pass, so a parent (parentId 0) must come before every child that names it;
        // sorting by parent_id then sort puts all top-level rows first.
        for (CircleItemEntity circleEntity : lstCircles) {
            if (circleEntity.getParentId() == 0) {
                mapCircle.put(circleEntity.getCircleId(), circleEntity);
                mapTree.put(circleEntity, new ArrayList<CircleItemEntity>());
            } else {
                CircleItemEntity parentCircle = mapCircle.get(circleEntity.getParentId());
                // A child whose parent has not been seen yet gets null from mapCircle, which is
                // never a key in mapTree, so this throws rather than dropping the child. E.g.
                // [A(id 5, parent 0), B(parent 5)] works; [B(parent 5), A] throws.
                if (!mapTree.containsKey(parentCircle)) {
                    throw new UnsupportedOperationException("必须在查询我的圈子时，采用parent_id, sort的方式排序");
                }
                mapTree.get(parentCircle).add(circleEntity);
            }
        }

        // Copying into a TreeMap orders the parents by CircleItemEntity's natural ordering;
        // children keep their input order.
        return new TreeMap<>(mapTree);
    }

    public static List<CircleItemEntity> treeToList(Map<CircleItemEntity, List<CircleItemEntity>> mapTree) {
        if (mapTree == null || mapTree.isEmpty()) {
            return null;
        }

        List<CircleItemEntity> lstCircles =  new ArrayList<>();
        // Flattens as parent, its children, next parent and so on; with listToTree's TreeMap the
        // parents come out in sorted order.
        Iterator iter = mapTree.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            lstCircles.add((CircleItemEntity) entry.getKey());
            for (CircleItemEntity child : (List<CircleItemEntity>)entry.getValue()) {
                lstCircles.add(child);
            }
        }

        return lstCircles;
    }

    /**
     * Goes through LocalBroadcastManager, so only receivers registered with it in this process get
     * it; the intent carries no extras.
     */
    public static final void sendCircleChangeBroadcast(Context context) {
        Intent intent = new Intent(ACTION_CIRCLE_CHANGE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static Boolean isJoined(Context context, Long circleId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(JihequanContract.Circles.CONTENT_URI, CirclesQuery.PROJECTION, "circle_id=" + circleId, null, null);
        // moveToFirst is true when at least one row matched, so the result is true for any stored
        // row with that circle_id; the projected columns are not read.
        Boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    public static CircleItemEntity loadCircleItemByCircleId(Context context, long circleId) {
        CircleItemEntity circle =  null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(JihequanContract.Circles.CONTENT_URI, CirclesQuery.PROJECTION, "circle_id=" + circleId, null, null);
        // Only the first matching row is read; with no match the method returns null. is_creator
        // and is_admin become booleans (any value above 0 counts), while is_join is passed on as
        // the raw int.
        if (cursor.moveToFirst()) {
            circle =  new CircleItemEntity();
            circle.setCircleId(cursor.getLong(cursor.getColumnIndex("circle_id")));
            circle.setName(cursor.getString(cursor.getColumnIndex("name")));
            circle.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
            circle.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            circle.setUserCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            circle.setType(cursor.getString(cursor.getColumnIndex("circle_type")));
            circle.setCurrentUserIsJoin(cursor.getInt(cursor.getColumnIndex("is_join")));
            circle.setCurrentUserIsCreator(cursor.getInt(cursor.getColumnIndex("is_creator")) > 0);
            circle.setCurrentUserIsAdmin(cursor.getInt(cursor.getColumnIndex("is_admin")) > 0);
            circle.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
            circle.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            circle.setParentId(cursor.getLong(cursor.getColumnIndex("parent_id")));
            circle.setJoinRule(cursor.getString(cursor.getColumnIndex("join_rule")));
            circle.setJoinPassword(cursor.getString(cursor.getColumnIndex("join_password")));
            circle.setCreateRule(cursor.getString(cursor.getColumnIndex("create_rule")));
        }
        cursor.close();
        return circle;
    }

    /**
     * loadCircleItemByCircleId looks columns up by name, so each column it reads must be listed
     * here.
     */
    interface CirclesQuery {
        String[] PROJECTION = {
                "_id",
                "circle_id",
                "name",
                "icon",
                "summary",
                "member_count",
                "circle_type",
                "is_join",
                "is_creator",
                "is_admin",
                "sort",
                "group_id",
                "parent_id",
                "join_rule",
                "join_password",
                "create_rule"
        };
    }
}
