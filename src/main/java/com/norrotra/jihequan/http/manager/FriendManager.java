/*
 * Sends friend-related requests to the app's server through one shared instance that keeps the
 * first Context it is given. Both calls build a parameter map, issue a GET through HttpUtils and
 * interpret the JSON reply. Code 0 is success and other codes go to onFailure with msg. A
 * JSONException becomes code 20001 with the error_20001 string. Start, finish and transport
 * failures are relayed to the caller's callback when it is not null.
 */
package com.norrotra.jihequan.http.manager;

import android.content.Context;
import android.util.Log;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.HttpClientDao;
import com.norrotra.jihequan.http.HttpUtils;
import com.norrotra.jihequan.model.UserInfoEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendManager {
	private static FriendManager friendManager;
	private Context context;

	private FriendManager(Context context) {
		this.context = context;
	}

	/**
	 * Creates the instance lazily; Context arguments after the first call are ignored.
	 */
	public static FriendManager getInstance(Context context) {
		if (friendManager == null) {
			friendManager = new FriendManager(context);
		}
		return friendManager;
	}
	
	/**
	 * 添加好友请求
	 * @param id 目标id
	 * @param content 附带的消息内容
	 * @param callBack 返回的内容
	 */
	public void addFriendRequest(long id, String content,final ManagerCallBack<String> callBack){
		// The target id and message go out as the GET parameters id and message; a null content is
		// put into the map as is.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("message", content);
		HttpUtils.getInstance(context).sendGetRequest("http://203.0.113.10:8080/x1371/friendship/sendRequestWithId", map, new HttpClientDao.HttpClientUtilCallBack<String>() {
			
			@Override
			public void onSuccess(String url, String returnContent) {
				super.onSuccess(url, returnContent);
				try {
					JSONObject jsonObject = new JSONObject(returnContent);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						if (callBack != null) {
							// On success the caller gets the whole raw reply string, not only its
							// data part, and must parse it itself.
							callBack.onSuccess(returnContent);
						}
					}else {
						if (callBack != null) {
							callBack.onFailure(code, jsonObject.getString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (callBack != null) {
						callBack.onFailure(20001, context.getString(R.string.error_20001));
					}
				}
			}
			
			@Override
			public void onFailure(String url, HttpClientDao.ErrorCode errorCode) {
				super.onFailure(url, errorCode);
				if (callBack != null) {
					// Transport failures keep the ErrorCode's own code and message.
					callBack.onFailure(errorCode.code(), errorCode.msg());
				}
			}
			
			@Override
            public void onStart(String url) {
                super.onStart(url);
                if (callBack != null) {
					callBack.onStart();
				}
			}

			@Override
            public void onFinish(String url) {
                super.onFinish(url);
                if (callBack != null) {
					callBack.onFinish();
				}
			}
		});
	}
	
	/**
	 * 用户个人信息
	 * @param userId 用户id
	 * @param callBack 返回的内容
	 */
	public void loadUserInfo(long userId,final ManagerCallBack<UserInfoEntity> callBack){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		HttpUtils.getInstance(context).sendGetRequest("http://203.0.113.10:8080/x1371/friendship/personalCenter", map, new HttpClientDao.HttpClientUtilCallBack<String>() {
			
			@Override
			public void onStart(String url) {
				super.onStart(url);
				if (callBack != null) {
					callBack.onStart();
				}
			}
			@Override
			public void onSuccess(String url, String returnContent) {
				super.onSuccess(url, returnContent);
				try {
					// Logs the full reply body under a fixed tag before parsing, for every
					// response that reaches onSuccess.
					Log.d("--用户个人信息", "用户个人信息"+returnContent);
					JSONObject jsonObject = new JSONObject(returnContent);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						Gson gson = new Gson();
						UserInfoEntity friendUserInfoEntity = new UserInfoEntity();
						// The profile is read from data.personalUser; getString turns that object
						// into JSON text for Gson, and a missing key ends in the 20001 failure.
						friendUserInfoEntity = gson.fromJson(jsonObject.getJSONObject("data").getString("personalUser"), new TypeToken<UserInfoEntity>() {
						}.getType());
						if (callBack != null) {
							callBack.onSuccess(friendUserInfoEntity);
						}
					}else if(callBack != null){
						callBack.onFailure(code, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (callBack != null) {
						callBack.onFailure(20001, context.getString(R.string.error_20001));
					}
				}
			}
			
			@Override
			public void onFailure(String url, HttpClientDao.ErrorCode errorCode) {
				super.onFailure(url, errorCode);
				if (callBack != null) {
					callBack.onFailure(errorCode.code(), errorCode.msg());
				}
			}
			
			@Override
			public void onFinish(String url) {
				super.onFinish(url);
				if (callBack != null) {
					callBack.onFinish();
				}
			}
		});
	}
}
