/*
 * Runs for each custom push message. It reads the command type from the push's extras and stores
 * title, message and command type through SharedPreferencesHelper. It then sends an in-app local
 * broadcast carrying the command type so open screens can react.
 */
package com.norrotra.jihequan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.norrotra.jihequan.utils.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收JPush自定义消息: keeps the last push for the message tab and tells the screens its
 * commandType (taken from the push's extras, {"commandType": ...}).
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String commandType = null;
		// Missing or malformed extras end in the JSONException branch and leave commandType null;
		// the message is still stored and broadcast.
		try {
			commandType = new JSONObject(String.valueOf(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)))
					.optString("commandType", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SharedPreferencesHelper.getInstance(context).saveJPushMsg(intent.getStringExtra(JPushInterface.EXTRA_TITLE),
				intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), commandType);
		Intent received = new Intent("com.norrotra.jihequan.MESSAGE_RECEIVED_ACTION");
		received.putExtra("com.norrotra.jihequan.commandType", commandType);
		LocalBroadcastManager.getInstance(context).sendBroadcast(received);
	}
}
