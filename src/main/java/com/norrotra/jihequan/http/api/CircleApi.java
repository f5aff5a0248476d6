/*
 * Sends circle requests to the server and keeps part of the result in a local cache. Most methods
 * build a query string or a JSON body and send it with HttpUtils. They then read the "data" object
 * with org.json and Gson, mapping a JSONException to ApiException 20001 and a body-building
 * failure to 20002. Some calls also update local state: getMyCircle caches joined circles through
 * CircleKeeper, and checkCircleUpdates merges per-circle update counts and stores the server's
 * timestamp. The shortcut and quit calls edit circle rows through the ContentResolver, while
 * circle creation and editing first upload a cover image with HttpALiYun. One instance is shared
 * per process.
 */
package com.norrotra.jihequan.http.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.HttpALiYun;
import com.norrotra.jihequan.http.HttpUtils;
import com.norrotra.jihequan.http.keeper.CircleKeeper;
import com.norrotra.jihequan.model.AnnounceEntity;
import com.norrotra.jihequan.model.CircleIntroductionEntity;
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.model.CircleMemberEntity;
import com.norrotra.jihequan.model.CircleRequestStatus;
import com.norrotra.jihequan.model.CircleUpdateEntity;
import com.norrotra.jihequan.provider.JihequanContract;
import com.norrotra.jihequan.utils.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleApi {
    
    private static final String TAG = CircleApi.class.getSimpleName();
    
    /**
     * Used for error strings, the ContentResolver, and the HttpUtils and preference helpers. It is
     * fixed to whatever Context first created the instance.
     */
    private Context context;
    private static CircleApi circleApi;
    /**
     * Page size sent with every circle search from getCircleListByPageNumByKeyByParentId.
     */
    private static final int CIRCLE_PAGE_SIZE = 50;
    /**
     * Member page size. getMemberListByCircleId sends 0 in its place when isGetAll is true.
     */
    private static final int MEMBER_PAGER_SIZE = 20;

    private CircleApi(Context context) {
        this.context = context;
    }

    /**
     * The instance is built on the first call only, and the Context of later calls is ignored.
     */
    public static CircleApi getInstance(Context context) {
        if (circleApi == null) {
            circleApi = new CircleApi(context);
        }

        return circleApi;
    }

    /**
     * Requires a logged-in user in MyApplication, whose id goes into the query; ts is always sent
     * as 0. The result is the joined circles with a locally built friends entry at index 0. That
     * entry is present even when the server lists no circles, so the list always holds at least
     * one item.
     */
    public List<CircleItemEntity> getMyCircle() throws ApiException {
        List<CircleItemEntity> items = null;
        long userId = MyApplication.getUserEntity().getUserId();

        String requestUrl = "http://203.0.113.10:8080/x1371/circle/query/all/joined?"
                + String.format("%s=%d&", "userId", userId)
                + String.format("%s=%d", "ts", 0L);
        String res = HttpUtils.getInstance(context).get(requestUrl);

        try {
            JSONObject json = new JSONObject(res);
            json = json.getJSONObject("data");
            Gson gson = new Gson();
            items = gson.fromJson(json.getString("circles"), new TypeToken<List<CircleItemEntity>>() {}.getType());
            List<CircleItemEntity> joinedItems = new ArrayList<CircleItemEntity>();
            if (items != null && items.size() > 0) {
                for (CircleItemEntity item : items) {
                    // Keeps both shortcut and non-shortcut memberships. For example, statuses
                    // DID_NOT_JOIN, JOINED_SHORTCUTS and JOINED_NO_SHORTCUTS keep two circles, and
                    // with the friends entry three are cached and returned.
                    if (item.getCurrentUserIsJoin() != CircleItemEntity.CircleJoinStatus.DID_NOT_JOIN) {
                        joinedItems.add(item);
                    }
                }
            }
            
            // 添加朋友圈条目
            CircleItemEntity friendsCircle = new CircleItemEntity();
            friendsCircle.setType("FRIEND");
            friendsCircle.setName("friends");
            // The friends entry has fixed id 1 and parent 0. Its first place comes from the
            // insertion at index 0, not from its sort value of 0.
            friendsCircle.setCircleId(1L);
            friendsCircle.setUserCount(1);
            friendsCircle.setCurrentUserIsJoin(CircleItemEntity.CircleJoinStatus.JOINED_SHORTCUTS);
            friendsCircle.setCurrentUserIsCreator(true);
            friendsCircle.setCurrentUserIsAdmin(false);
            friendsCircle.setSort(0);
            friendsCircle.setParentId(0L);
            joinedItems.add(0, friendsCircle);
            
            // 缓存加入的圈子列表
            CircleKeeper.keepCircles(context, joinedItems, true);
            items = joinedItems;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(20001, context.getResources().getString(R.string.error_20001));
        }

        return items;
    }

    /**
     * 查询圈子是否有更新, 并缓存
     */
    public void checkCircleUpdates() throws ApiException {
        // A stored value of 0 means no earlier check was saved, so the current time is sent
        // instead of 0.
        long ts = SharedPreferencesHelper.getInstance(context).getCircleUpdateTs();
        if (ts == 0) {
            ts = System.currentTimeMillis();
        }

        String requestUrl = "http://203.0.113.10:8080/x1371/circle/query/feedback?"
                + String.format("%s=%d&", "ts", ts)
                + String.format("%s=%d", "parentId", 0L);
        String res = HttpUtils.getInstance(context).get(requestUrl);
        
        Log.d(TAG, "circle updates: " + res);

        try {
            JSONObject json = new JSONObject(res);
            Gson gson = new Gson();
            List<CircleUpdateEntity> updatesFromServer =
                    gson.fromJson(json.getJSONObject("data").getString("feedback"),
                            new TypeToken<List<CircleUpdateEntity>>() {}.getType());
            // New counts are merged with the cached ones rather than replacing them. Counts still
            // in the cache therefore add up across checks.
            List<CircleUpdateEntity> existItems = CircleKeeper.getLocalCircleUpdates(context);
            List<CircleUpdateEntity> meregedUpdates = mergeCircleUpdate(updatesFromServer, existItems);

            // 缓存圈子更新
            CircleKeeper.keepCircleUpdates(context, meregedUpdates);

            // 保存本次请求时间
            long updateTs = json.getJSONObject("data").getLong("ts");
            // The saved timestamp is the one in the server's response, not the local clock. It is
            // written only after the merged counts are cached, so a parse failure earlier leaves
            // the old timestamp and the next check asks from it again.
            SharedPreferencesHelper.getInstance(context).saveCircleUpdateTs(updateTs);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(20001, context.getResources().getString(R.string.error_20001));
        }
    }

    /**
     * 合并圈子更新
     */
    private List<CircleUpdateEntity> mergeCircleUpdate(List<CircleUpdateEntity> fromServer,
            List<CircleUpdateEntity> existItems) {
        // When one side is null or empty, the other list is returned unchanged, including any zero
        // counts. Otherwise entries are keyed by circle id, and a repeated id in the server list
        // keeps the later entry. Example: server [A:2, B:1] and cached [A:3, C:0, D:4] give A:5,
        // B:1, D:4; C is dropped for having zero. The server entities are changed in place, and
        // the result follows HashMap order, not input order.
        List<CircleUpdateEntity> mergedItems = existItems;
        if (fromServer == null || fromServer.size() == 0) {
            mergedItems = existItems;
        } else if (existItems == null || existItems.size() == 0) {
            mergedItems = fromServer;
        } else {
            HashMap<Long, CircleUpdateEntity> temp = new HashMap<Long, CircleUpdateEntity>(fromServer.size()
                    + existItems.size());
            for(CircleUpdateEntity item : fromServer) {
                temp.put(item.getCircleId(), item);
            }
            for (CircleUpdateEntity item : existItems) {
                long circleId = item.getCircleId();
                if (temp.containsKey(circleId)) {
                    CircleUpdateEntity circleUpdate = temp.get(circleId);
                    circleUpdate.setUpdateCount(circleUpdate.getUpdateCount() + item.getUpdateCount());
                } else {
                    if (item.getUpdateCount() > 0) {
                        temp.put(circleId, item);
                    }
                }
            }
            mergedItems = new ArrayList<CircleUpdateEntity>(temp.values());
        }
        
        return mergedItems;
    }

    /**
     * Posts a keyword search within a parent circle using page size CIRCLE_PAGE_SIZE and userCount
     * 0. It returns data.PageContent.pageData and leaves the local cache untouched.
     */
    public List<CircleItemEntity> getCircleListByPageNumByKeyByParentId(long parentId, String key, int pageNum)
            throws ApiException {
        List<CircleItemEntity> items = null;

        JSONObject temp = new JSONObject();
        try {
            temp.put("parentId", parentId);
            temp.put("key", key);
            temp.put("pageNum", pageNum);
            temp.put("pageSize", CIRCLE_PAGE_SIZE);
            temp.put("userCount", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(20002, context.getResources().getString(R.string.error_20002));
        }

        String postUrl = "http://203.0.113.10:8080/x1371/circle/query/page";
        String postJson = temp.toString();
        String res = HttpUtils.getInstance(context).post(postUrl, postJson);

        try {
            JSONObject json = new JSONObject(res);
            Gson gson = new Gson();
            items = gson.fromJson(json.getJSONObject("data").getJSONObject("PageContent").getString("pageData"),
                    new TypeToken<List<CircleItemEntity>>() {}.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(20001, context.getResources().getString(R.string.error_20001));
        }

        return items;
    }

    /**
     * Returns the server's raw response without reading its code, so the caller must interpret it.
     */
    public String shareToCircle(long actionId, long sourceCircleId, long targetCircleId, String judgeContent)
            throws ApiException {

        JSONObject temp = new JSONObject();
        try {
            temp.put("actionId", actionId);
            temp.put("sourceCircleId", sourceCircleId);
            temp.put("targetCircleId", targetCircleId);
            temp.put("judgeContent", judgeContent);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(20002, context.getResources().getString(R.string.error_20002));
        }

        String url = "http://203.0.113.10:8080/x1371/circle/share";
        String body = temp.toString();

        return HttpUtils.getInstance(context).post(url, body);
    }
    
    /**
     * The page size sent is 0 when isGetAll is true and MEMBER_PAGER_SIZE otherwise. The members
     * are read from data.users.
     */
    public List<CircleMemberEntity> getMemberListByCircleId(boolean isGetAll, long circleId, int pageNum, String condition) throws ApiException {
        List<CircleMemberEntity> members = null;
        JSONObject request = new JSONObject();
        try {
            request.put("circleId", circleId);
            request.put("pageNum", pageNum);
            request.put("pageSize", isGetAll ? 0 : MEMBER_PAGER_SIZE);
            request.put("condition", condition);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(20002, context.getResources().getString(R.string.error_20002));
        }
        
        String requestUrl = "http://203.0.113.10:8080/x1371/circle/users/condition";
        String postStr = request.toString();
        String response = HttpUtils.getInstance(context).post(requestUrl, postStr);
        try {
            JSONObject json = new JSONObject(response);
            Gson gson = new Gson();
            members = gson.fromJson(json.getJSONObject("data").getString("users"),
                    new TypeToken<List<CircleMemberEntity>>() {}.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(20001, context.getResources().getString(R.string.error_20001));
        }
        
        return members;
    }
    
    /**
     * isAgree is sent as 1 or 0, and the response is discarded.
     */
    public void handleJoinCircleRequest(long circleId, long userId, boolean isAgree) throws ApiException {
        String requestUrl = String.format(
                "http://203.0.113.10:8080/x1371/circle/join/reply?circleId=%d&userId=%d&isAgree=%d",
                circleId, userId, isAgree ? 1 : 0);
        HttpUtils.getInstance(context).get(requestUrl);
    }

    /**
     * Appends every parameter as key=value& and then cuts off the last character to drop the
     * trailing "&". For example, ADD_SHORTCUTS with circle 42 becomes that URL followed by
     * "?circleId=42". option must be one of the CircleOptionType URLs, and the raw response is
     * returned.
     */
    public String circleOption(long circleId, String option) throws ApiException {
        StringBuilder requestUrl = new StringBuilder(option);
        requestUrl.append("?");
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("circleId", circleId);
        for (String key : requestParams.keySet()) {
            requestUrl.append(String.format("%s=%s&", key, requestParams.get(key)));
        }
        String requestParamsStr = requestUrl.substring(0, requestUrl.length() - 1);
        return HttpUtils.getInstance(context).get(requestParamsStr);
    }

    /**
     * Joining is a POST with a JSON body, not a circleOption GET. Afterwards getMyCircle reloads
     * and re-caches the joined list. An exception from that reload propagates even though the join
     * request was already sent.
     */
    public String joinCircle(long circleId, String message, String joinPassword) throws ApiException {
        JSONObject temp = new JSONObject();
        try {
            temp.put("circleId", circleId);
            temp.put("message", message);
            temp.put("joinPassword", joinPassword);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(20002, context.getResources().getString(R.string.error_20002));
        }
        String res = HttpUtils.getInstance(context).post(CircleOptionType.ADD, temp.toString());
        getMyCircle();
        return res;
    }

    /**
     * The server call runs first, so if it throws, the local row keeps its old is_join value.
     */
    public void addCircleShortcut(long circleId) throws ApiException {
        circleOption(circleId, CircleOptionType.ADD_SHORTCUTS);
        ContentResolver cr = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("is_join", CircleItemEntity.CircleJoinStatus.JOINED_SHORTCUTS);
        cr.update(JihequanContract.Circles.CONTENT_URI, cv, "circle_id=" + circleId, null);
    }

    /**
     * Same order as addCircleShortcut, but the local row is set to JOINED_NO_SHORTCUTS.
     */
    public void deleteCircleShortcut(long circleId) throws ApiException {
        circleOption(circleId, CircleOptionType.DEL_SHORTCUTS);
        ContentResolver cr = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("is_join", CircleItemEntity.CircleJoinStatus.JOINED_NO_SHORTCUTS);
        cr.update(JihequanContract.Circles.CONTENT_URI, cv, "circle_id=" + circleId, null);
    }

    /**
     * After the server call, local rows whose parent_id is this circle are deleted, then the
     * circle's own row.
     */
    public void quiteCircle(long circleId) throws ApiException {
        circleOption(circleId, CircleOptionType.QUIT);
        ContentResolver cr = context.getContentResolver();
        cr.delete(JihequanContract.Circles.CONTENT_URI, "parent_id=" + circleId, null);
        cr.delete(JihequanContract.Circles.CONTENT_URI, "circle_id=" + circleId, null);
    }

    /**
     * Unlike the other query builders, this one leaves the trailing "&" in the URL. It returns
     * null when the HTTP helper returns null, otherwise the list in data.notices.
     */
    public List<AnnounceEntity> getAnnounceListByCircleId(long circleId) throws ApiException {
        List<AnnounceEntity> items = null;

        StringBuilder requestUrl = new StringBuilder("http://203.0.113.10:8080/x1371/notice/view");
        requestUrl.append("?");
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("dataId", circleId);
        requestParams.put("type", "CIRCLE");
        for (String key : requestParams.keySet()) {
            requestUrl.append(String.format("%s=%s&", key, requestParams.get(key)));
        }
        String res = HttpUtils.getInstance(context).get(requestUrl.toString());

        if (res == null) {
            return items;
        }
        try {
            JSONObject json = new JSONObject(res);
            Gson gson = new Gson();
            items = gson.fromJson(json.getJSONObject("data").getString("notices"),
                    new TypeToken<List<AnnounceEntity>>() {}.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(20001, context.getResources().getString(R.string.error_20001));
        }

        return items;
    }

    /**
     * With org.json, putting a null value removes the key, so "title" is absent from the body. The
     * content is a one-item array holding a text entry with an empty length.
     */
    public String createAnnounce(long circleId, String content) throws ApiException {

        JSONObject temp = new JSONObject();
        try {
            temp.put("dataId", circleId);
            temp.put("type", "CIRCLE");
            temp.put("title", null);

            JSONArray contentItems = new JSONArray();
            JSONObject tempItem = new JSONObject();
            tempItem.put("type", "text");
            tempItem.put("value", content);
            tempItem.put("length", "");
            contentItems.put(tempItem);
            temp.put("content", contentItems);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(20002, context.getResources().getString(R.string.error_20002));
        }

        return HttpUtils.getInstance(context).post("http://203.0.113.10:8080/x1371/notice/publish", temp.toString());
    }

    /**
     * The cover must upload before the circle is created. A missing file gives 20003, an OSS error
     * whose code is RequestTimeTooSkewed gives 20005, and any other OSS error or a null URL gives
     * 20004. rule must not be null because of rule.toString(), and a null or empty password is
     * sent as "".
     */
    public String createCircle(long parentId, String name, String coverPath, String summary, String description,
            CircleItemEntity.JoinRule rule, String password, String createRule) throws ApiException {

        String coverUrl;
        try {
            // The uploader is built from MyApplication.mContext, not the context field.
            String[] urls = HttpALiYun.getInstance(MyApplication.mContext).uploadFiles(new String[] {coverPath});
            coverUrl = urls[0];
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            throw new ApiException(20003, context.getResources().getString(R.string.error_20003));
        } catch (OSSException e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(e.getOssRespInfo().getCode()) && e.getOssRespInfo().getCode().equals("RequestTimeTooSkewed")) {
                throw new ApiException(20005, context.getResources().getString(R.string.error_20005));
            } else {
                throw new ApiException(20004, context.getResources().getString(R.string.error_20004));
            }
        }

        if (coverUrl == null) {
            throw new ApiException(20004, context.getResources().getString(R.string.error_20004));
        }

        JSONObject temp = new JSONObject();
        try {
            temp.put("parentId", parentId);
            temp.put("type", "COMMON");
            temp.put("name", name);
            temp.put("icon", coverUrl);
            temp.put("summary", summary);

            JSONArray contentItems = new JSONArray();
            JSONObject tempItem = new JSONObject();
            tempItem.put("type", "text");
            tempItem.put("value", description);
            tempItem.put("length", "");
            contentItems.put(tempItem);
            temp.put("description", contentItems);

            temp.put("joinRule", rule.toString());
            temp.put("joinPassword", TextUtils.isEmpty(password) ? "" : password);
            temp.put("createRule", createRule);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(20002, context.getResources().getString(R.string.error_20002));
        }

        return HttpUtils.getInstance(context).post("http://203.0.113.10:8080/x1371/circle/create", temp.toString());
    }

    /**
     * The cover is uploaded only when coverPath is non-empty, with the same error codes as
     * createCircle. icon and description are sent only when non-empty, while summary, joinRule and
     * createRule are always sent.
     */
    public String modifyCircle(long circleId, String coverPath, String summary, String description,
            CircleItemEntity.JoinRule rule, String joinPassword, String createRule) throws ApiException {
        String coverUrl = null;
        if (!TextUtils.isEmpty(coverPath)) {
            try {
                String[] urls = HttpALiYun.getInstance(MyApplication.mContext).uploadFiles(new String[] {coverPath});
                coverUrl = urls[0];
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                throw new ApiException(20003, context.getResources().getString(R.string.error_20003));
            } catch (OSSException e) {
                e.printStackTrace();
                if (!TextUtils.isEmpty(e.getOssRespInfo().getCode()) && e.getOssRespInfo().getCode().equals("RequestTimeTooSkewed")) {
                    throw new ApiException(20005, context.getResources().getString(R.string.error_20005));
                } else {
                    throw new ApiException(20004, context.getResources().getString(R.string.error_20004));
                }
            }

            if (coverUrl == null) {
                throw new ApiException(20004, context.getResources().getString(R.string.error_20004));
            }
        }

        JSONObject temp = new JSONObject();
        try {
            temp.put("circleId", circleId);
            if (!TextUtils.isEmpty(coverUrl)) {
                temp.put("icon", coverUrl);
            }
            temp.put("summary", summary);

            if (!TextUtils.isEmpty(description)) {
                JSONArray contentItems = new JSONArray();
                JSONObject tempItem = new JSONObject();
                tempItem.put("type", "text");
                tempItem.put("value", description);
                tempItem.put("length", "");
                contentItems.put(tempItem);
                temp.put("description", contentItems);
            }

            temp.put("joinRule", rule.toString());
            temp.put("joinPassword", TextUtils.isEmpty(joinPassword) ? "" : joinPassword);
            temp.put("createRule", createRule);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(20002, context.getResources().getString(R.string.error_20002));
        }

        return HttpUtils.getInstance(context).post("http://203.0.113.10:8080/x1371/circle/update", temp.toString());
    }

    /**
     * Sends the circle id as a query parameter and reads data.circle into a
     * CircleIntroductionEntity.
     */
    public CircleIntroductionEntity getCircleDetailByCircleId(long circleId) throws ApiException {
        CircleIntroductionEntity circle = null;

        StringBuilder requestUrl = new StringBuilder("http://203.0.113.10:8080/x1371/circle/viewCircle");
        requestUrl.append("?");
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("circleId", circleId);
        for (String key : requestParams.keySet()) {
            requestUrl.append(String.format("%s=%s&", key, requestParams.get(key)));
        }
        String requestParamsStr = requestUrl.substring(0, requestUrl.length() - 1);
        String res = HttpUtils.getInstance(context).get(requestParamsStr);

        try {
            JSONObject json = new JSONObject(res);
            Gson gson = new Gson();
            circle = gson.fromJson(json.getJSONObject("data").getString("circle"),
                    new TypeToken<CircleIntroductionEntity>() {}.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(20001, context.getResources().getString(R.string.error_20001));
        }

        return circle;
    }
    
    /**
     * Unlike the other readers, a JSONException here is not rethrown. The method then returns
     * null, so callers must handle a null status.
     */
    public CircleRequestStatus getJoinRequestStatusByUserId(long circleId, long userId) throws ApiException {
        CircleRequestStatus status = null;
        
        String requestUrl = String.format("%s?circleId=%d&userId=%d",
                "http://203.0.113.10:8080/x1371/circle/join/query", circleId, userId);
        String res = HttpUtils.getInstance(context).get(requestUrl);

        Log.d(TAG, "request status: " + res);
        try {
            JSONObject json = new JSONObject(res);
            Gson gson = new Gson();
            status = gson.fromJson(json.getJSONObject("data").getString("CircleRequestResult"),
                    new TypeToken<CircleRequestStatus>() {}.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Endpoint URLs passed as the option argument of circleOption. ADD is instead the POST target
     * of joinCircle.
     */
    public class CircleOptionType {
        public static final String ADD = "http://203.0.113.10:8080/x1371/circle/join";
        public static final String QUIT = "http://203.0.113.10:8080/x1371/circle/quit";
        public static final String ADD_SHORTCUTS = "http://203.0.113.10:8080/x1371/circle/joinlink";
        public static final String DEL_SHORTCUTS = "http://203.0.113.10:8080/x1371/circle/quitlink";
    }
}
