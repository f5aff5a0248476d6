/*
 * Fetches one page of the signed-in user's system notices over HTTP GET and returns only the
 * notice types the client handles. getInstance keeps one shared instance that holds the first
 * Context it was given. getSystemNotices reads the user id from the application-wide user entity,
 * so a user must be set before it is called. Gson maps the array under data.content to
 * NoticeEntity objects, and filter then drops every type outside its fixed list.
 */
package com.norrotra.jihequan.http.api;

import android.content.Context;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.HttpUtils;
import com.norrotra.jihequan.model.NoticeEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要针对业务中的消息相关的操作的接口，如消息列表等
 */
public class NoticeApi {
    private static final String TAG = NoticeApi.class.getSimpleName();
    /**
     * Created on the first getInstance call; later calls return this same object and ignore the
     * Context they pass.
     */
    private static NoticeApi noticeApi;
    private Context context;

    private NoticeApi(Context context) {
        this.context = context;
    }

    public static NoticeApi getInstance(Context context) {
        if (noticeApi == null) {
            noticeApi = new NoticeApi(context);
        }

        return noticeApi;
    }


    /**
     * 获取系统消息列表
     */
    public List<NoticeEntity> getSystemNotices(int page) throws ApiException {
        // The user id and page go into the query string, so page 2 ends the query with "&page=2".
        String url = "http://203.0.113.1:8080/x1371/message/query/all?userId=" + MyApplication.getUserEntity().getUserId() + "&page=" + page;
        String response = HttpUtils.getInstance(this.context).get(url);
        try {
            JSONObject jsonObject = new JSONObject(response);
            Gson gson = new Gson();
            List<NoticeEntity> allNotices = gson.fromJson(
                    jsonObject.getJSONObject("data")
                            .getString("content"),
                    new TypeToken<List<NoticeEntity>>() {
                    }.getType());
            return filter(allNotices);
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not JSON, or that lacks data or data.content, is reported as
            // ApiException 20001 with its localized message.
            throw new ApiException(20001, context.getResources().getString(R.string.error_20001));
        }
    }

    /**
     * A null input returns null. Otherwise it returns a new list in input order holding only the
     * listed types, so three notices with one unlisted type give a list of two.
     */
    private List<NoticeEntity> filter(List<NoticeEntity> list) {
        if (list == null)
            return null;

        List<NoticeEntity> res = new ArrayList<>(list.size());
        for (NoticeEntity entity : list) {
            // 只保留以下类型的消息
            switch (entity.getMessageType()) {
                case "SHARE_PRAISE":
                case "SHARE_COMMENT":
                case "SHARE_RELAY":
                case "CIRCLE_REQUEST_JOIN":
                case "CIRCLE_AGREE_JOIN":
                case "CIRCLE_REFUSED_JOIN":
                case "CIRCLE_NOTIFICATION":
                    res.add(entity);
                    break;
            }
        }

        return res;
    }
}
