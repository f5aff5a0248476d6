/*
 * Asks the app's server whether the current session is logged in, through one shared instance
 * holding the first Context it receives. The answer is delivered as a Boolean taken from
 * data.result when the reply's code is 0.
 */
package com.norrotra.jihequan.http.manager;

import android.content.Context;

import com.norrotra.jihequan.http.HttpClientDao;
import com.norrotra.jihequan.http.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainManager {
	private static MainManager mainManager;
	private Context context;

	private MainManager(Context context) {
		this.context = context;

	}

	/**
	 * Context arguments after the first call are ignored.
	 */
	public static MainManager getInstance(Context context) {
		if (mainManager == null) {
			mainManager = new MainManager(context);
		}
		return mainManager;
	}

	/**
	 * 判断是否已登录
	 * 
	 * @param callBack
	 *            返回的内容
	 */
	public void isAuthenticated(final ManagerCallBack<Boolean> callBack) {
		String url = "http://203.0.113.10:8080/x1371/login/isAuthenticated";

		HttpUtils.getInstance(context).sendGetRequest(url, null,
				new HttpClientDao.HttpClientUtilCallBack<String>() {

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
							JSONObject jsonObject = new JSONObject(returnContent);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								if (callBack != null) {
									// Example: {"code":0,"data":{"result":false}} calls
									// onSuccess(false), while a non-zero code goes to onFailure
									// with msg.
									callBack.onSuccess(jsonObject.getJSONObject("data").getBoolean("result"));
								}
							} else if (callBack != null) {
								callBack.onFailure(code, jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							// Unlike the other managers, a malformed reply only prints the stack
							// trace, so this method gives the callback neither onSuccess nor
							// onFailure for it.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(String url, HttpClientDao.ErrorCode errorCode) {
						super.onFailure(url, errorCode);
						if (callBack != null) {
							callBack.onFailure(errorCode.code(),
									errorCode.msg());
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
