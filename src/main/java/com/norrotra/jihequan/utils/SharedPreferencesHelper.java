/*
 * Keeps small pieces of app state in Android SharedPreferences through one shared instance: the
 * signed-in user as Gson JSON, a new-friend timestamp, a circle update timestamp, a
 * new-friend-request flag and the last push message with an unread count. getInstance must be
 * called before any other method, because every method reads the static context it stores. The
 * data is spread over four preference files, "user_entity", "new_friend_ts", "jihequan_pre" and
 * "JPushData", and each getter reads the same file its setter writes. Writes go through apply(),
 * so they show in memory at once and reach disk in the background.
 */
package com.norrotra.jihequan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrotra.jihequan.model.UserEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesHelper {

    private static SharedPreferencesHelper mSharedPreferencesHelper;
    /**
     * Set only by the first getInstance call; later calls never replace it, so every method works
     * against that first context.
     */
    private static Context context;

    public final static String KEY_USER_ENTITY = "user_entity";
    public final static String KEY_NEW_FRIEND_TS = "new_friend_ts";
    public final static String KEY_CIRCLE_UPDATE_TS = "circle_update_ts";
    public final static String KEY_HAS_NEW_FRIEND_REQUESTS = "has_new_friend_requests";

    private SharedPreferencesHelper() {

    }

    /**
     * Synchronized so two threads can't both see null and build two instances; the context
     * argument is used only when the instance is first made and is ignored on later calls.
     */
    public synchronized static SharedPreferencesHelper getInstance(Context context) {

        if (mSharedPreferencesHelper == null) {

            mSharedPreferencesHelper = new SharedPreferencesHelper();

            SharedPreferencesHelper.context = context;
        }

        return mSharedPreferencesHelper;
    }


    /**
     * Runs five separate removals, each with its own editor and apply(), so the user, both
     * timestamps, the request flag and all push fields are cleared as five writes rather than one
     * atomic one.
     */
    public void clear() {

        removeUserEntity();
        removeCircleUpdateTs();
        removeNewFriendTs();
        removeNewFriendRequest();
        removeJPushMsg();
    }

    /**
     * 保存用户信息到SharedPreferences
     */
    public void saveUserEntity(UserEntity userEntity) {

        // A null user is skipped, so it never erases a stored one; removal goes through clear().
        if (userEntity != null) {

            SharedPreferences spUser = context.getSharedPreferences(
                    KEY_USER_ENTITY, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = spUser.edit();

            Gson gson = new Gson();

            // The TypeToken gives the plain UserEntity type, so Gson writes the fields it finds on
            // that class into one JSON string under KEY_USER_ENTITY.
            String entity = gson.toJson(userEntity,
                    new TypeToken<UserEntity>() {
                    }.getType());

            editor.putString(KEY_USER_ENTITY, entity);

            editor.apply();
        }
    }

    /**
     * 从SharedPreference获得用户信息
     * @return userEntity
     */
    public UserEntity getUserEntity() {

        SharedPreferences spUser = context.getSharedPreferences(
                KEY_USER_ENTITY, Context.MODE_PRIVATE);

        Gson gson = new Gson();
        // The null default marks a user that was never saved, so callers get null instead of an
        // empty entity.
        String userInfo = spUser.getString(KEY_USER_ENTITY, null);

        if (userInfo != null) {
            return gson.fromJson(userInfo, new TypeToken<UserEntity>() {
            }.getType());
        }

        return null;
    }

    /**
     * 移除userEntity
     */
    private void removeUserEntity() {

        SharedPreferences spUser = context.getSharedPreferences(
                KEY_USER_ENTITY, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = spUser.edit();

        editor.remove(KEY_USER_ENTITY);
        editor.remove(KEY_NEW_FRIEND_TS);

        editor.apply();
    }


    /**
     * add new friend ts to sp
     * 保存好友列表最新ts
     * @param ts ts
     */
    public void saveNewFriendTs(Long ts) {

        // A null timestamp is skipped; otherwise it is unboxed and stored as a primitive long.
        if (ts != null) {

            SharedPreferences spUser = context.getSharedPreferences(
                    KEY_NEW_FRIEND_TS, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = spUser.edit();

            editor.putLong(KEY_NEW_FRIEND_TS, ts);

            editor.apply();
        }
    }

    /**
     * get new friend ts from sp
     * 从本地获取好友列表最新ts
     * @return ts 没有收录 为 0
     */
    public Long getNewFriendTs() {

        SharedPreferences spUser = context.getSharedPreferences(
                KEY_NEW_FRIEND_TS, Context.MODE_PRIVATE);

        // An absent key gives 0, which the Long return type then boxes; callers can read 0 as no
        // timestamp stored yet.
        return spUser.getLong(KEY_NEW_FRIEND_TS, 0);
    }

    /**
     * 移除 newFriendTs
     */
    private void removeNewFriendTs() {

        SharedPreferences spUser = context.getSharedPreferences(
                KEY_NEW_FRIEND_TS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = spUser.edit();

        editor.remove(KEY_NEW_FRIEND_TS);

        editor.apply();
    }

    /**
     * add circle update ts to sp
     * @param ts
     */
    public void saveCircleUpdateTs(long ts) {
        // Unlike the friend timestamp, which has a file of its own, this one lives in the shared
        // jihequan_pre file next to the request flag.
        SharedPreferences sp = context.getSharedPreferences(
                SP_PREFERENCE_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_CIRCLE_UPDATE_TS, ts);

        editor.apply();
    }

    /**
     * get circle update ts from sp
     * @return circle update ts
     */
    public Long getCircleUpdateTs() {
        SharedPreferences sp = context.getSharedPreferences(
                SP_PREFERENCE_FILE, Context.MODE_PRIVATE);

        return sp.getLong(KEY_CIRCLE_UPDATE_TS, 0);
    }

    /**
     * 移除 circle update ts
     */
    private void removeCircleUpdateTs() {

        SharedPreferences spUser = context.getSharedPreferences(
                SP_PREFERENCE_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = spUser.edit();

        editor.remove(KEY_CIRCLE_UPDATE_TS);

        editor.apply();
    }



    /**
     * add has new friend request
     * @param hasNewFriendRequest boolean
     */
    public void toggleNewFriendRequest(boolean hasNewFriendRequest) {

        SharedPreferences sp = context.getSharedPreferences(
                SP_PREFERENCE_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        // False is stored as a value rather than removing the key; hasNewFriendRequest returns
        // false either way.
        editor.putBoolean(KEY_HAS_NEW_FRIEND_REQUESTS, hasNewFriendRequest);

        editor.apply();
    }

    /**
     * has new friend request
     * @return 没有收录 为 false
     */
    public boolean hasNewFriendRequest() {

        SharedPreferences sp = context.getSharedPreferences(
                SP_PREFERENCE_FILE, Context.MODE_PRIVATE);

        return sp.getBoolean(KEY_HAS_NEW_FRIEND_REQUESTS, false);
    }

    /**
     * 移除 new friend request
     */
    private void removeNewFriendRequest() {

        SharedPreferences spUser = context.getSharedPreferences(
                SP_PREFERENCE_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = spUser.edit();

        editor.remove(KEY_HAS_NEW_FRIEND_REQUESTS);

        editor.apply();
    }


    /**
     * KEY_J_PUSH_DATA serves as the preference file name; the other five are keys inside that
     * file.
     */
    public final static String KEY_J_PUSH_DATA = "JPushData";
    public final static String KEY_J_PUSH_CONTENT = "pushContent";
    public final static String KEY_J_PUSH_TYPE = "pushType";
    public final static String KEY_J_PUSH_TIME = "pushTime";
    public final static String KEY_J_PUSH_TITLE = "pushTitle";
    public final static String KEY_J_PUSH_NUM = "unreadNum";

    /**
     * 保存jPushMsg 数据到本地
     * @param title title
     * @param pushContent pushContent
     * @param pushType pushType
     */
    public void saveJPushMsg(String title, String pushContent, String pushType) {
        SharedPreferences sp = context.getSharedPreferences(
                KEY_J_PUSH_DATA, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        editor.putString(KEY_J_PUSH_TITLE, title);
        editor.putString(KEY_J_PUSH_CONTENT, pushContent);
        editor.putString(KEY_J_PUSH_TYPE, pushType);
        // The time recorded is the moment of saving on this device, not a time carried by the
        // push.
        editor.putLong(KEY_J_PUSH_TIME, System.currentTimeMillis());
        // 增加未读消息数量
        int num = sp.getInt(KEY_J_PUSH_NUM, 0);
        // The count comes from the values already stored, before this edit applies, and is written
        // back plus one: with 2 unread, a third message stores 3.
        editor.putInt(KEY_J_PUSH_NUM, num + 1);

        editor.apply();
    }

    /**
     * 从本地获取未读消息数
     * @return unread count
     */
    public int getUnreadJPushCount() {
        SharedPreferences sp = context.getSharedPreferences(
                KEY_J_PUSH_DATA, Context.MODE_PRIVATE);

        return sp.getInt(KEY_J_PUSH_NUM, 0);
    }

    /**
     * 获取jpush message 数据
     * @return JPushMessage data
     */
    public Map<String, Object> getJPushData() {
        // Built fresh on each call; missing entries come back as null for content and type, 0L for
        // time and 0 for the count.
        Map<String, Object> map = new HashMap<>();

        SharedPreferences sp = context.getSharedPreferences(
                KEY_J_PUSH_DATA, Context.MODE_PRIVATE);

        map.put(KEY_J_PUSH_CONTENT, sp.getString(KEY_J_PUSH_CONTENT, null));
        map.put(KEY_J_PUSH_TYPE, sp.getString(KEY_J_PUSH_TYPE, null));
        map.put(KEY_J_PUSH_TIME, sp.getLong(KEY_J_PUSH_TIME, 0));
        map.put(KEY_J_PUSH_NUM, sp.getInt(KEY_J_PUSH_NUM, 0));

        return map;
    }

    /**
     * 重置清空 jpush unread num
     */
    public void resetJPushUnreadNum() {

        SharedPreferences sp = context.getSharedPreferences(
                KEY_J_PUSH_DATA, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        // Only the counter is zeroed; the last message's title, content, type and time stay
        // stored.
        editor.putInt(KEY_J_PUSH_NUM, 0);

        editor.apply();
    }

    /**
     * 移除push msg
     */
    public void removeJPushMsg() {
        SharedPreferences spUser = context.getSharedPreferences(
                KEY_J_PUSH_DATA, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = spUser.edit();

        // All five push keys go, so afterwards getUnreadJPushCount returns 0 and getJPushData
        // returns its defaults.
        editor.remove(KEY_J_PUSH_TIME);
        editor.remove(KEY_J_PUSH_CONTENT);
        editor.remove(KEY_J_PUSH_TYPE);
        editor.remove(KEY_J_PUSH_TITLE);
        editor.remove(KEY_J_PUSH_NUM);

        editor.apply();
    }


    /**
     * The file shared by the circle update timestamp and the new-friend-request flag.
     */
    public final static String SP_PREFERENCE_FILE = "jihequan_pre";
}
