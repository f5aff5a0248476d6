/*
 * Sends the account login and logout requests through the shared HttpUtils helper and records the
 * logged-in user. Login posts the credentials as JSON and checks the response's code field. It
 * then turns the returned user into a UserEntity with Gson, starts the chat-server login, and
 * stores the user both in preferences and in MyApplication. One instance is kept per process,
 * built with the first Context passed in.
 */
package com.norrotra.jihequan.http.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.HttpUtils;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.utils.SharedPreferencesHelper;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {
	
	private Context context;
	private static AccountApi accountApi;
	private AccountApi(Context context) {
		this.context = context;
	}
	
	/**
	 * Creates the instance on the first call only, so the Context given to any later call is
	 * ignored.
	 */
	public static AccountApi getInstance(Context context) {
		if (accountApi == null) {
			accountApi = new AccountApi(context);
		}
		return accountApi;
	}

	public String logout() throws ApiException {
		String requestUrl = "http://203.0.113.10:8080/x1371/logout";
		
		return HttpUtils.getInstance(context).get(requestUrl);
	}
	
	/**
	 * Returns null when the HTTP helper returns null. A nonzero code throws ApiException carrying
	 * the server's code and msg. An unparseable response or missing field throws 20001, and a
	 * failure to build the request body throws 20002.
	 */
	public UserEntity toLogin(final Activity activity, String userName, final String psd) throws ApiException {
		UserEntity userEntity = null;
		String requestUrl = "http://203.0.113.10:8080/x1371/login/userLogin";
		JSONObject temp = new JSONObject();
		try {
			temp.put("username", userName);
			temp.put("password", psd);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException(20002, context.getResources().getString(R.string.error_20002));
		}
		String res = HttpUtils.getInstance(context).post(requestUrl, temp.toString());
		if (res == null) {
			return userEntity;
		}
		
		try {
			JSONObject json = new JSONObject(res);
			int statusCode = json.getInt("code");
			if (statusCode != 0) {
				throw new ApiException(statusCode, json.getString("msg"));
			}
			Gson gson = new Gson();
			userEntity = gson.fromJson(json.getJSONObject("data").getString("User"), new TypeToken<UserEntity>(){}.getType());
			// The chat login gets the password from the server's user record, and only afterwards
			// is it replaced with the typed one. Swapping these two lines would send the typed
			// password to the chat server.
			initEMChat(activity, userEntity, userEntity.getPassword());
			userEntity.setPassword(psd);
			SharedPreferencesHelper.getInstance(context).saveUserEntity(userEntity);
			MyApplication.setUserEntity(userEntity);
			return userEntity;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException(20001, context.getResources().getString(R.string.error_20001));
		}
		
	}
	
	/**
	 * Logs in as "user_" plus the user id, so user 42 becomes "user_42". The call is asynchronous
	 * and returns before the result is known. Success is applied through runOnUiThread, so the
	 * activity must still be usable then; an error is only logged.
	 */
	public void initEMChat(final Activity activity, final UserEntity user, final String psd) {
		EMChatManager loginManager =  EMChatManager.getInstance();
		loginManager.login("user_" + user.getUserId(), psd, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						MyApplication.setEasemobUserName("user_" + user.getUserId());
						MyApplication.setUserPsd(psd);
						EMChatManager.getInstance().updateCurrentUserNick(user.getName());
						Log.d("jiang", "登陆聊天服务器成功！");
					}
				});
			}
			
			@Override
			public void onProgress(int progress, String status) {
			}
			
			@Override
			public void onError(int code, String message) {
				Log.d("jiang", "登陆聊天服务器失败！");
			}
		});
	}
}
