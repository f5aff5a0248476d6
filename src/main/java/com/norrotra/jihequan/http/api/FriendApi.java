/*
 * Handles the friend list, friend requests and contact matching against the server. The friend
 * list is merged from two arrays in the reply and saved locally. New-request state is shared
 * through SharedPreferencesHelper: getNewFriendRequests stores a ts baseline and clears a pending
 * flag, while checkNewFriendRequests sends that ts to ask whether anything changed and sets the
 * flag when it has. Both send local broadcasts so screens can update. The remaining calls send a
 * GET or POST through HttpUtils and either ignore, return or parse the reply.
 */
package com.norrotra.jihequan.http.api;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.HttpUtils;
import com.norrotra.jihequan.http.keeper.FriendKeeper;
import com.norrotra.jihequan.model.ContactLocalEntity;
import com.norrotra.jihequan.model.ContactRequestEntity;
import com.norrotra.jihequan.model.ContactorEntity;
import com.norrotra.jihequan.model.ContactsRequestEntity;
import com.norrotra.jihequan.provider.JihequanContract;
import com.norrotra.jihequan.utils.Installation;
import com.norrotra.jihequan.utils.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendApi {
	private static final String TAG = FriendApi.class.getSimpleName();
	private Context context;
	private static FriendApi friendApi;
	/**
	 * Set once in getInstance from the first Context and used for every friend broadcast sent
	 * here.
	 */
	private LocalBroadcastManager localBroadcastManager;

	private FriendApi(Context context) {
		this.context = context;
	}

	public static FriendApi getInstance(Context context) {
		if (friendApi == null) {
			friendApi = new FriendApi(context);
			friendApi.localBroadcastManager = LocalBroadcastManager
					.getInstance(context);
		}
		return friendApi;
	}

	/**
	 * Always sends ts=0, unlike checkNewFriendRequests, which sends the saved ts.
	 */
	public List<ContactorEntity> getFriends() throws ApiException {
		String url = String.format("%s?%s=%d",
				"http://203.0.113.10:8080/x1371/friendship/query", "ts", 0L);
		String response = HttpUtils.getInstance(context).get(url);
		Log.d(TAG, "response: " + response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject jsonObjectData = jsonObject.optJSONObject("data");
			// Null when the reply has no friendUsers, and that null is what gets saved and
			// returned.
			List<ContactorEntity> contactorEntities = parseContacts(jsonObjectData);
			// 将从服务器获取到的联系人信息保存到本地
			FriendKeeper.keepContact(context, contactorEntities, true);
			return contactorEntities;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException(20001,
					context.getResources().getString(R.string.error_20001));
		}
	}

	public List<ContactRequestEntity> getNewFriendRequests()
			throws ApiException {
		// The device id is filled in on first need and kept in the static MyApplication.uuid, so
		// later calls reuse it.
		if (TextUtils.isEmpty(MyApplication.uuid)) {
			MyApplication.uuid = Installation.getID(context);
		}
		String uuid = MyApplication.uuid;
		// A ts of 0 is sent here; the ts in the reply is the one checkNewFriendRequests later
		// sends.
		long ts = 0;
		String response = HttpUtils.getInstance(context).get(
				"http://203.0.113.10:8080/x1371/friendship/friendRequest/v1?"
						+ String.format("%s=%d&", "ts", ts)
						+ String.format("%s=%s", "uuid", uuid));
		try {
			JSONObject jsonObject = new JSONObject(response);
			Gson gson = new Gson();
			List<ContactRequestEntity> newFriendsRequests = gson
					.fromJson(jsonObject.getJSONObject("data").getString(
							"friendRequests"),
							new TypeToken<List<ContactRequestEntity>>() {
							}.getType());
			// 将第一次请求所带过来的ts参数保存,目的为后面的pull请求所用
			long newTs = jsonObject.getJSONObject("data").getLong("ts");
			SharedPreferencesHelper.getInstance(context).saveNewFriendTs(newTs);
			// The read broadcast and the clearing of the flag come after ts is read, so a reply
			// without ts throws 20001 and leaves the pending flag set.
			localBroadcastManager
			.sendBroadcast(new Intent(
					"com.norrotra.jihequan.new_friend_request_read"));
			SharedPreferencesHelper.getInstance(context).toggleNewFriendRequest(
					false);
			List<ContactRequestEntity> newFriendsRequestsTemp = null;
			// Requests marked deleted are filtered out, and a null or empty list is returned as it
			// came. Example: three requests with one marked deleted returns two.
			if (newFriendsRequests != null && newFriendsRequests.size() > 0) {
				newFriendsRequestsTemp = new ArrayList<ContactRequestEntity>();
				for (int i = 0; i < newFriendsRequests.size(); i++) {
					ContactRequestEntity contactRequestEntity = newFriendsRequests
							.get(i);
					if (!contactRequestEntity.getDeleted()) {
						newFriendsRequestsTemp.add(contactRequestEntity);
					}
				}
			} else {
				newFriendsRequestsTemp = newFriendsRequests;
			}
			return newFriendsRequestsTemp;
		} catch (JSONException e) {
			throw new ApiException(20001,
					context.getResources().getString(R.string.error_20001));
		}
	}

	/**
	 * While the pending flag is set, the broadcast is sent again with no network call; only when
	 * it is clear is the server asked, using the saved ts and the device id.
	 */
	public void checkNewFriendRequests() throws ApiException {
		if (SharedPreferencesHelper.getInstance(context)
				.hasNewFriendRequest()) {
			localBroadcastManager
					.sendBroadcast(new Intent(
							"com.norrotra.jihequan.new_friend_request"));
		} else {
			long ts = SharedPreferencesHelper.getInstance(context)
					.getNewFriendTs();
			if (TextUtils.isEmpty(MyApplication.uuid)) {
				MyApplication.uuid = Installation.getID(context);
			}
			String uuid = MyApplication.uuid;
			String response = HttpUtils.getInstance(context).get(
					"http://203.0.113.10:8080/x1371/friendship/havenewstatus?"
							+ String.format("%s=%d&", "ts", ts)
							+ String.format("%s=%s", "uuid", uuid));
			Log.d(TAG, "response: " + response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				boolean haveNewStatus = jsonObject.getJSONObject("data")
						.getBoolean("haveNewStatus");
				// A false answer sends nothing and leaves the flag clear.
				if (haveNewStatus) {
					localBroadcastManager
							.sendBroadcast(new Intent(
									"com.norrotra.jihequan.new_friend_request"));
					// 记录有新请求的状态,使之后查看新的朋友时仍能收到广播
					SharedPreferencesHelper.getInstance(context)
					.toggleNewFriendRequest(true);
				}
			} catch (JSONException e) {
				throw new ApiException(20001, context
						.getResources().getString(R.string.error_20001));
			}
		}
	}

	/**
	 * Builds entities from friendUsers, then copies per-friend fields from the friendships entry
	 * whose friendId equals the user's id, stopping at the first match. Returns null when
	 * friendUsers is missing or empty.
	 */
	private List<ContactorEntity> parseContacts(JSONObject jsonObjectData)
			throws JSONException {
		JSONArray friendUsersJsonArray = jsonObjectData
				.optJSONArray("friendUsers");
		JSONArray friendShipsArray = jsonObjectData
				.optJSONArray("friendships");
		if (friendUsersJsonArray == null
				|| friendUsersJsonArray.length() == 0) {
			return null;
		}
		Gson gson = new Gson();
		List<ContactorEntity> contactorEntities = gson.fromJson(
				jsonObjectData.getString("friendUsers"),
				new TypeToken<List<ContactorEntity>>() {
				}.getType());
		for (ContactorEntity contactorEntity : contactorEntities) {
			for (int i = 0; i < friendShipsArray.length(); i++) {
				JSONObject friend = friendShipsArray.getJSONObject(i);
				long friendId = friend.getLong("friendId");
				
				if (contactorEntity.getUserId() == friendId) {
					String nickname = friend.optString("nickname");
					String createTime = friend.optString("createTime");
					long lastUpdate = friend.optLong("lastUpdate");
					// optString gives the text "null" for a JSON null, so that case keeps the
					// nickname parsed from friendUsers; a missing key gives an empty string, which
					// does replace it.
					if (!"null".equals(nickname)){
						contactorEntity.setNickname(nickname);
					}
					// A missing createTime is stored as an empty string and a missing lastUpdate
					// as 0.
					contactorEntity.setCreateTime(createTime);
					contactorEntity.setLastUpdate(lastUpdate);
					// deleted is only ever set to true here, never cleared.
					if (friend.optBoolean("deleted")) {
						contactorEntity.setDeleted(true);
					}
					break;
				}
			}
		}
		return contactorEntities;
	}

	/**
	 * Removes a friend on the server, then deletes the matching rows from the local Contacts
	 * provider. The local delete runs only if the GET returned without throwing, and the raw reply
	 * is returned.
	 */
	public String delFriendRequest(long friendId) throws ApiException {
		String url = String
				.format("%s?%s=%d", "http://203.0.113.10:8080/x1371/friendship/deleteFriend",
						"userId", friendId);
		String s = HttpUtils.getInstance(context).get(url);
		// 更新本地ContactDatabase
		ContentResolver cr = context.getContentResolver();
		cr.delete(JihequanContract.Contacts.CONTENT_URI, "user_id=" + friendId, null);
		return s;
	}

	/**
	 * The message is percent-encoded with Uri.encode so spaces and symbols survive in the query;
	 * the reply is ignored.
	 */
	public void requestFriend(long userId, String message) throws ApiException {
		HttpUtils.getInstance(context).get(
				"http://203.0.113.10:8080/x1371/friendship/sendRequestWithId?"
						+ String.format("%s=%s&", "id", userId)
						+ String.format("%s=%s", "message", Uri.encode(message)));
	}

	/**
	 * The new_friend_added broadcast goes out only after the GET returns, so an exception skips
	 * it.
	 */
	public void agreeFriendRequest(long friendUserId) throws ApiException {
		HttpUtils.getInstance(context).get(
				"http://203.0.113.10:8080/x1371/friendship/agreeRequest?"
						+ String.format("%s=%d", "userId", friendUserId));
		localBroadcastManager.sendBroadcast(new Intent(
				"com.norrotra.jihequan.new_friend_added"));
	}

	/**
	 * Sends both ids as query parameters and ignores the reply.
	 */
	public void deleteNewFriendRequest(long requestId, long contactId)
			throws ApiException {
		HttpUtils
				.getInstance(context)
				.get("http://203.0.113.10:8080/x1371/friendship/deleteRequest?"
						+ String.format("%s=%s&", "friendRequestId", requestId)
						+ String.format("%s=%s", "contactId", contactId));
	}

	/**
	 * Uploads the device's contacts with ts fixed to the string "0" and returns the result parsed
	 * from data. A null or empty list sends contactors as an empty string instead of an array.
	 */
	public ContactsRequestEntity uploadLocalContacts(String uuid,
			List<ContactLocalEntity> contactEntities) throws ApiException {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ts", "0");
			jsonObject.put("uuid", uuid);
			if (contactEntities != null && contactEntities.size() != 0) {
				JSONArray jsonArray = new JSONArray();
				for (ContactLocalEntity contactLocalEntity : contactEntities) {
					JSONObject jsonObjectContactor = new JSONObject();
					jsonObjectContactor.put("name",
							contactLocalEntity.getName());
					jsonObjectContactor.put("phone",
							contactLocalEntity.getPhone());
					jsonObjectContactor.put("status",
							contactLocalEntity.getStatus());
					jsonArray.put(jsonObjectContactor);
				}
				jsonObject.put("contactors", jsonArray);
			} else {
				jsonObject.put("contactors", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException(20002,
					context.getResources().getString(R.string.error_20002));
		}
		String response = HttpUtils.getInstance(context).post(
				"http://203.0.113.10:8080/x1371/friendship/contactWithDevice", jsonObject.toString());
		Log.d("ContactsRequestEntity", "request" + jsonObject.toString());
		Log.d("ContactsRequestEntity", "response" + response);
		try {
			JSONObject jsonObjectResponse = new JSONObject(response);
			Gson gson = new Gson();
			return gson.fromJson(
					jsonObjectResponse.getString("data"),
					new TypeToken<ContactsRequestEntity>() {
					}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException(20001,
					context.getResources().getString(R.string.error_20001));
		}
	}

	/**
	 * Looks a user up by phone and reads the result from data.User. Unlike the other parsers, a
	 * JSON failure is swallowed and null is returned instead of an ApiException.
	 */
	public ContactRequestEntity searchFriend(String phone)
			throws ApiException {
		String url = "http://203.0.113.10:8080/x1371/friendship/searchUserByPhone?"
				+ String.format("phone=%s", phone);
		String response = HttpUtils.getInstance(context).get(url);
		ContactRequestEntity contentRequestEntity = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			Gson gson = new Gson();
			contentRequestEntity = gson.fromJson(jsonObject.getJSONObject("data").getString("User"),
					new TypeToken<ContactRequestEntity>(){}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contentRequestEntity;
	}
}
