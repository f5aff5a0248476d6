/*
 * Fetches the feedback list and submits new feedback through HttpUtils, using one shared instance
 * that keeps the Context from its first getInstance call.
 */
package com.norrotra.jihequan.http.api;

import android.content.Context;
import android.util.Log;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.HttpUtils;
import com.norrotra.jihequan.model.FeedbackEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackApi {
	private Context context;
	private static FeedBackApi feedBackApi;

	private FeedBackApi(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call creates the instance; a Context passed on any later call is ignored.
	 */
	public static FeedBackApi getInstance(Context context) {
		if (feedBackApi == null) {
			feedBackApi = new FeedBackApi(context);
		}
		return feedBackApi;
	}

	/**
	 * Reads the list from data.feedbacks; a reply that is not JSON or has no such key becomes
	 * ApiException 20001.
	 */
	public List<FeedbackEntity> getFeedBackList() throws ApiException {
		String response = HttpUtils.getInstance(context).get(
				"http://203.0.113.10:8080/x1371/feedback/query");
		try {
			JSONObject jsonObject = new JSONObject(response);
			Gson gson = new Gson();
			return gson.fromJson(jsonObject.getJSONObject("data").getString(
					"feedbacks"), new TypeToken<List<FeedbackEntity>>() {
			}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException(20001,
					context.getResources().getString(R.string.error_20001));
		}
	}

	/**
	 * Posts the text with type ANDROID and an empty images field and returns the raw reply
	 * unparsed; 20002 means the body could not be built.
	 */
	public String toFeedBack(String content) throws ApiException {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("content", content);
			jsonObject.put("type", "ANDROID");
			jsonObject.put("images", "");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException(20002, context
					.getResources().getString(R.string.error_20002));
		}
		Log.d("--地址","地址==  http://203.0.113.10:8080/x1371/feedback/create");
		String response = HttpUtils.getInstance(context).post(
				"http://203.0.113.10:8080/x1371/feedback/create", jsonObject.toString());
		return response;
	}
}
