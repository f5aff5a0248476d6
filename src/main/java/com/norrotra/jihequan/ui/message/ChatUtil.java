/*
 * Builds share messages for the chat SDK and sends them to a user or group id, or to several ids
 * in turn. Each message is a text message whose extra attributes carry the share type, the
 * optional title, content and picture path, and three ids. It is added to the local conversation
 * and then handed to the SDK with the caller's callback.
 */
package com.norrotra.jihequan.ui.message;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class ChatUtil {
	public static final int TYPE_SHARE = 1;

	private static ChatUtil instance;

	private ChatUtil(Context ctx) {
	}

	/**
	 * Lazy singleton: only the first caller's context is used, and it is converted to the
	 * application context.
	 */
	public static ChatUtil getInstance(Context ctx) {
		if (instance == null) {
			instance = new ChatUtil(ctx.getApplicationContext());
		}
		return instance;
	}


	/**
	 * Sends a separate message to each name in array order, all reporting to the same callback; an
	 * empty array sends nothing.
	 */
	public void sendShareText(String title, String content, String picPath, int chatType, String[] toChatUsername, long dataId, long circleId, long actionId, EMCallBack emCallBack) {

		for (String name : toChatUsername) {
			sendShareText(title, content, picPath, chatType, name, dataId, circleId, actionId, emCallBack);
		}
	}

	public void sendShareText(String title, String content, String picPath, int chatType, String toChatUsername, long dataId, long circleId, long actionId, EMCallBack emCallBack) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// CHAT_TYPE_GROUP marks a group chat; any other value keeps the SDK's default chat type.
		if (chatType == ChatActivityFragment.CHAT_TYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}

		TextMessageBody txtBody = new TextMessageBody(content);
		message.addBody(txtBody);
		// 设置要发给谁,用户username或者群聊groupid
		message.setReceipt(toChatUsername);
		// Receivers tell a share from plain text by type equal to TYPE_SHARE (1); title, content
		// and filePath are set only when non-null, so readers must allow them to be absent.
		message.setAttribute("type", TYPE_SHARE);
		if (title != null) {
			message.setAttribute("title", title);
		}

		if (content != null) {
			message.setAttribute("content", content);
		}

		if (picPath != null) {
			message.setAttribute("filePath", picPath);
		}
		// The ids are sent as strings, so dataId 7 arrives as "7".
		message.setAttribute("dataId", String.valueOf(dataId));
		message.setAttribute("circleId", String.valueOf(circleId));
		message.setAttribute("actionId", String.valueOf(actionId));

		// The message joins the local conversation before sending, so it is there whatever the
		// send result.
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.addMessage(message);
		sendMsgInBackground(message, emCallBack);
	}

	private void sendMsgInBackground(EMMessage message, EMCallBack emCallBack) {
		EMChatManager.getInstance().sendMessage(message, emCallBack);
	}
}
