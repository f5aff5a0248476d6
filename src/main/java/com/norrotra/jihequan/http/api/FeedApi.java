/*
 * Wraps the server endpoints for circle feeds, shared posts, comments and likes. Each public
 * method builds a query URL or a JSON body, sends it through the HttpUtils instance for the stored
 * Context, and either returns the raw reply text or unwraps a field under "data" and maps it with
 * Gson. A reply that cannot be read becomes ApiException 20001, and a request body that cannot be
 * built becomes 20002. createShare is the one method that uploads local files first, through
 * HttpALiYun, and puts the returned URLs into the JSON in place of the local paths.
 */
package com.norrotra.jihequan.http.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.HttpALiYun;
import com.norrotra.jihequan.http.HttpUtils;
import com.norrotra.jihequan.model.CircleFeedItemEntity;
import com.norrotra.jihequan.model.CircleFeedShareDetailEntity;
import com.norrotra.jihequan.model.CircleReviewEntity;
import com.norrotra.jihequan.model.DataItemEntity;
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

/**
 * A single shared instance reached through getInstance; it keeps no per-request state, so its
 * methods can be called in any order.
 */
public class FeedApi {
	private static final String TAG = FeedApi.class.getSimpleName();
	private Context context;
	private static FeedApi feedApi;
	/**
	 * Page size sent as pageSize by both feed list queries, getFeedListByUserIdByCircleId and
	 * getMyShare.
	 */
	private static final int FEEDS_PAGER_SIZE = 10;

	private FeedApi(Context context) {
		this.context = context;
	}

	/**
	 * Creates the instance on the first call and keeps that first Context; a Context passed on any
	 * later call is ignored.
	 */
	public static FeedApi getInstance(Context context) {
		if (feedApi == null) {
			feedApi = new FeedApi(context);
		}
		return feedApi;
	}

	/**
	 * Pages through a circle's feed as the logged-in user, taking the user id from MyApplication
	 * and passing lastFeedId on as fromId.
	 */
	public List<CircleFeedItemEntity> getFeedsByCircleId(long circleId,
			long lastFeedId) throws ApiException {
		return getFeedListByUserIdByCircleId(MyApplication.getUserEntity()
				.getUserId(), circleId, lastFeedId);
	}

	public List<CircleFeedItemEntity> getFeedListByUserIdByCircleId(
			long userId, long circleId, long fromId) throws ApiException {
		// The order of these parameters in the URL follows the HashMap's iteration, not the order
		// of the put calls.
		Map<String, Object> tempRequest = new HashMap<String, Object>();
		tempRequest.put("userId", userId);
		tempRequest.put("circleId", circleId);
		tempRequest.put("fromId", fromId);
		tempRequest.put("pageSize", FEEDS_PAGER_SIZE);

		StringBuilder request = new StringBuilder("http://203.0.113.10:8080/x1371/action/mix/query");
		request.append("?");
		for (String key : tempRequest.keySet()) {
			request.append(String.format("%s=%s&", key, tempRequest.get(key)));
		}
		// Drops the trailing '&' left by the loop. Example: userId 5, circleId 7 and fromId 0 give
		// pairs such as userId=5&circleId=7&fromId=0&pageSize=10 once the last '&' is removed.
		request.deleteCharAt(request.length() - 1);
		String response = HttpUtils.getInstance(context).get(
				request.toString());
		Log.d(TAG, "feeds: " + response);
		try {
			// The list sits at data.PageContent.pageData; getString returns that array's JSON
			// text, which Gson then maps to entities. A missing level or a reply that is not JSON
			// throws JSONException, reported as 20001.
			JSONObject jsonObject = new JSONObject(response);
			Gson gson = new Gson();
			return gson.fromJson(jsonObject.getJSONObject("data")
					.getJSONObject("PageContent").getString("pageData"),
					new TypeToken<List<CircleFeedItemEntity>>() {
					}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException(20001,
					context.getResources().getString(R.string.error_20001));
		}
	}

	/**
	 * Loads one shared post by its id, sent to the server as ideaId, and maps the whole data
	 * object to a CircleFeedShareDetailEntity.
	 */
	public CircleFeedShareDetailEntity getShareDetailByDataId(long dataId)
			throws ApiException {
		Map<String, Object> tempRequest = new HashMap<String, Object>();
		tempRequest.put("ideaId", dataId);
		StringBuilder request = new StringBuilder("http://203.0.113.10:8080/x1371/idea/view");
		request.append("?");
		for (String key : tempRequest.keySet()) {
			request.append(String.format("%s=%s&", key, tempRequest.get(key)));
		}
		request.deleteCharAt(request.length() - 1);
		String response = HttpUtils.getInstance(context).get(
				request.toString());
		try {
			JSONObject jsonObject = new JSONObject(response);

			Gson gson = new Gson();
			return gson.fromJson(jsonObject.getString("data"),
					new TypeToken<CircleFeedShareDetailEntity>() {
					}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException(20001,
					context.getResources().getString(R.string.error_20001));
		}
	}

	/**
	 * Pages through the comments on a post. Unlike the feed queries, the caller chooses pageSize,
	 * and type is fixed to IDEA, the same value toComment and toLike send.
	 */
	public List<CircleReviewEntity> getCommentsListByDataId(long dataId,
			long fromId, int pageSize) throws ApiException {
		Map<String, Object> tempRequest = new HashMap<String, Object>();
		tempRequest.put("dataId", dataId);
		tempRequest.put("fromId", fromId);
		tempRequest.put("pageSize", pageSize);
		tempRequest.put("type", "IDEA");
		StringBuilder request = new StringBuilder("http://203.0.113.10:8080/x1371/comment/query");
		request.append("?");
		for (String key : tempRequest.keySet()) {
			request.append(String.format("%s=%s&", key, tempRequest.get(key)));
		}
		request.deleteCharAt(request.length() - 1);
		String response = HttpUtils.getInstance(context).get(
				request.toString());
		List<CircleReviewEntity> circleReviewEntities = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			Gson gson = new Gson();
			circleReviewEntities = gson.fromJson(jsonObject.getJSONObject("data").getJSONObject("PageContent").getString("pageData"),
					new TypeToken<List<CircleReviewEntity>>() {
					}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException(20001,
					context.getResources().getString(R.string.error_20001));
		}
		return circleReviewEntities;
	}

	/**
	 * Posts a new comment as a JSON body and returns the created comment read from
	 * data.CommentResult; a body that cannot be built gives 20002, a reply that cannot be read
	 * gives 20001.
	 */
	public CircleReviewEntity toComment(long dataId, String content) throws ApiException{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("dataId", dataId);
			jsonObject.put("content", content);
			jsonObject.put("type", "IDEA");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException(20002, context.getResources().getString(R.string.error_20002));
		}
		StringBuilder url = new StringBuilder("http://203.0.113.10:8080/x1371/comment/create");
		String response = HttpUtils.getInstance(context).post(url.toString(), jsonObject.toString());

		try {
			JSONObject result = new JSONObject(response);
			Gson gson = new Gson();
		return gson.fromJson(result.getJSONObject("data").getString("CommentResult"),
					new TypeToken<CircleReviewEntity>() {
					}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException(20001,
					context.getResources().getString(R.string.error_20001));
		}
	}

	/**
	 * Sends a like for a post as a GET and returns the raw reply text without parsing it.
	 */
	public String toLike(long dataId) throws ApiException{
		Map<String, Object> tempRequest = new HashMap<String, Object>();
		tempRequest.put("dataId", dataId);
		tempRequest.put("type", "IDEA");
		StringBuilder url = new StringBuilder("http://203.0.113.10:8080/x1371/praise/up");
		url.append("?");
		for (String key : tempRequest.keySet()) {
			url.append(String.format("%s=%s&", key, tempRequest.get(key)));
		}
		url.deleteCharAt(url.length() - 1);
		return HttpUtils.getInstance(context).get(url.toString());
	}

	/**
	 * The content array always starts with the title as a text item with an empty length, then an
	 * optional voice item, then the image items in list order. Local files are uploaded first and
	 * only the returned URLs go into the JSON. The raw reply of the share post is returned.
	 */
	public String createShare(long circleId, String title,
							  DataItemEntity voice, List<DataItemEntity> imageList) throws ApiException {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			jsonObject.put("circleId", circleId);
			jsonObject.put("visible", "PUBLIC");
			// 将标题放入json
			JSONObject jsonObjectFirst = new JSONObject();
			jsonObjectFirst.put("type", "text");
			jsonObjectFirst.put("value", title);
			jsonObjectFirst.put("length", "");
			jsonArray.put(jsonObjectFirst);
			String[] filesToUpload = null;
			String[] imageUrls = null;
			// The voice is skipped when it is null or has no path, so a share can hold the title
			// alone.
			if (voice != null && voice.getValue() != null) {
				try {
					filesToUpload = new String[1];
					filesToUpload[0] = voice.getValue();
					// Uploads the single voice file and takes the first URL returned.
					String voiceUrl = HttpALiYun
							.getInstance(MyApplication.mContext).uploadFiles(
									filesToUpload)[0];
					if (voiceUrl != null) {
						// a copy, so the caller's item keeps its local file for another try
						voice = new DataItemEntity("voice", voiceUrl, voice.getLength());
					} else {
						// 表示语音没有上传成功的情况
						throw new ApiException(
								20004,
								context.getResources().getString(R.string.error_20004));
					}
				} catch (FileNotFoundException e1) {
					// 表示此文件不存在的情况
					e1.printStackTrace();
					// A missing local file is reported as 20003, kept apart from upload failures.
					throw new ApiException(20003,
							context.getResources().getString(R.string.error_20003));
				} catch (OSSException e) {
					e.printStackTrace();
					// The OSS error code RequestTimeTooSkewed gets its own code, 20005; any other
					// OSS error, including one with an empty code, becomes 20004.
					if (!TextUtils.isEmpty(e.getOssRespInfo().getCode())
							&& e.getOssRespInfo().getCode()
									.equals("RequestTimeTooSkewed")) {
						throw new ApiException(
								20005,
								context.getResources().getString(
										R.string.error_20005));
					} else {
						throw new ApiException(
								20004,
								context.getResources().getString(
										R.string.error_20004));
					}
				}
				// 将语音放入json
				JSONObject jsonObjectSecond = new JSONObject();
				jsonObjectSecond.put("type", "voice");
				jsonObjectSecond.put("value", voice.getValue());
				jsonObjectSecond.put("length", voice.getLength());
				jsonArray.put(jsonObjectSecond);
			}
			// 如果图片集合有图片路径,则上传图片并将图片放入json
			if (imageList != null && imageList.size() > 0) {
				// Works on a copy so the caller's list is left as it was; entries with no path or
				// of type text are dropped from the copy before upload. Example: [image a, text
				// item, image with empty value] leaves just image a.
				List<DataItemEntity> imageListTemp = new ArrayList<DataItemEntity>();
				imageListTemp.addAll(imageList);
				for (int i = 0; i < imageList.size(); i++) {
					if (TextUtils.isEmpty(imageList.get(i).getValue())
							|| imageList.get(i).getType().equals("text")) {
						// remove(Object) drops the first entry in the copy that equals this one.
						imageListTemp.remove(imageList.get(i));
					}
				}
				// The upload paths line up one to one, in order, with the filtered entries.
				filesToUpload = new String[imageListTemp.size()];
				for (int i = 0; i < imageListTemp.size(); i++) {
					filesToUpload[i] = imageListTemp.get(i).getValue();
				}
				try {
					imageUrls = HttpALiYun
							.getInstance(MyApplication.mContext).uploadFiles(
									filesToUpload);
				} catch (FileNotFoundException e) {
					// 表示此文件不存在的情况
					e.printStackTrace();
					throw new ApiException(20003,
							context.getResources().getString(R.string.error_20003));
				} catch (OSSException e) {
					e.printStackTrace();
					if (!TextUtils.isEmpty(e.getOssRespInfo().getCode())
							&& e.getOssRespInfo().getCode()
									.equals("RequestTimeTooSkewed")) {
						throw new ApiException(
								20005,
								context.getResources().getString(
										R.string.error_20005));
					} else {
						throw new ApiException(
								20004,
								context.getResources().getString(
										R.string.error_20004));
					}
				}
				// The upload must return exactly one URL per file; a null array or any other count
				// fails the share with 20004 before anything is posted.
				if (imageUrls==null || imageUrls.length != filesToUpload.length) {
					throw new ApiException(
							20004,
							context.getResources().getString(
									R.string.error_20004));
				} else {
					for (int i = 0; i < imageUrls.length; i++) {
						// URLs are matched to entries by position, so the i-th URL replaces the
						// i-th filtered entry, keeping its length and setting its type to image.
						imageListTemp.set(i, new DataItemEntity("image", imageUrls[i],
								imageListTemp.get(i).getLength()));
					}
				}
				for (int i = 0; i < imageListTemp.size(); i++) {
					JSONObject jsonObjectThree = new JSONObject();
					jsonObjectThree.put("type", "image");
					jsonObjectThree.put("value", imageListTemp.get(i)
							.getValue());
					jsonObjectThree.put("length", imageListTemp.get(i)
							.getLength());
					jsonArray.put(jsonObjectThree);
				}
			}
			// content is attached only after every item has been added to the array.
			jsonObject.put("content", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException(20002,
					context.getResources().getString(R.string.error_20002));
		}
		// Reached only after every upload succeeded and the body was built; the reply text is
		// returned unparsed.
		String response = HttpUtils.getInstance(context).post(
				"http://203.0.113.10:8080/x1371/idea/share", jsonObject.toString());
		return response;
	}

	/**
	 * Pages through the shares one user has posted. The query string is written in a fixed order
	 * with type=idea and the same page size as the feed queries, and the list is read from the
	 * same data.PageContent.pageData path.
	 */
	public List<CircleFeedItemEntity> getMyShare(long userId, long fromId) throws ApiException{
		StringBuilder url = new StringBuilder();
		url.append("http://203.0.113.10:8080/x1371/action/query/user/mix/type");
		url.append("?fromId=");
		url.append(fromId);
		url.append("&pageSize=");
		url.append(FEEDS_PAGER_SIZE);
		url.append("&userId=");
		url.append(userId);
		url.append("&type=idea");

		Log.d("--我的分享地址", "我的分享地址== " + url.toString());
		String s = HttpUtils.getInstance(context).get(url.toString());
		try {
			JSONObject jsonObject = new JSONObject(s);
			Gson gson = new Gson();
			return gson.fromJson(jsonObject.getJSONObject("data").getJSONObject("PageContent").getString("pageData"),
					new TypeToken<List<CircleFeedItemEntity>>() {
					}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException(20001,
					context.getResources().getString(R.string.error_20001));
		}
	}
}
