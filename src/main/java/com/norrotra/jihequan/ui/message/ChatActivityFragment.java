/*
 * Shows one Easemob conversation as a plain text list, one row per message, and sends text
 * messages into it. showNow rebuilds the whole list from the SDK's conversation on resume, after a
 * send and after setUserlist, so rows follow the order of getAllMessages. onItemClick relies on
 * that order to map a row back to its message. Sender names come from nameOf, which prefers the
 * names given by setUserlist over the friends list.
 */
package com.norrotra.jihequan.ui.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.easemob.jihe.domain.User;
import com.norrotra.jihequan.model.CircleMemberEntity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.utils.ToastMsg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天: the messages of one conversation and a box to send more. Arguments "chatName" (a chat
 * user name, or a circle's group id) and "chatType" (2 for a group).
 */
public class ChatActivityFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static final int CHAT_TYPE_SINGLE = 1;
	public static final int CHAT_TYPE_GROUP = 2;

	private String chatName;
	private int chatType;
	/** chat user name -> display name, from the circle's members or the friends */
	private final Map<String, String> names = new HashMap<String, String>();
	private ArrayAdapter<String> adapter;
	private EditText editChat;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat, container, false);
		chatName = getArguments().getString("chatName");
		// A missing chatType argument means single chat.
		chatType = getArguments().getInt("chatType", CHAT_TYPE_SINGLE);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		((ListView) view.findViewById(R.id.listChat)).setAdapter(adapter);
		((ListView) view.findViewById(R.id.listChat)).setOnItemClickListener(this);
		editChat = (EditText) view.findViewById(R.id.editChat);
		view.findViewById(R.id.btnSend).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showNow();
	}

	/** Shows the conversation as it is now and marks it read. */
	public void showNow() {
		// Before onCreateView there is no list to fill, so names given earlier by setUserlist
		// appear at the next call, for example from onResume.
		if (adapter == null) {
			return;
		}
		EMConversation conversation = EMChatManager.getInstance().getConversation(chatName);
		adapter.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			String text = message.getBody().getMessage();
			// A share row puts its title above the body: title 春游 and body 照片 become "春游\n【分享】照片".
			if (message.getIntAttribute("type", 0) == ChatUtil.TYPE_SHARE) {
				text = message.getStringAttribute("title", "") + "\n【分享】" + text;
			}
			adapter.add(nameOf(message.getFrom()) + "：" + text);
		}
		// Messages are marked read only after their rows are built.
		conversation.markAllMessagesAsRead();
	}

	private String nameOf(String chatUser) {
		// The user's own chat user name is "user_" plus the user id, so user 42 is "user_42" and
		// shows as 我. A message with no sender also shows as 我.
		if (chatUser == null || chatUser.equals("user_" + MyApplication.getUserEntity().getUserId())) {
			return "我";
		}
		// Circle member names win over friend nicks, and an unknown sender shows its raw chat user
		// name.
		if (names.containsKey(chatUser)) {
			return names.get(chatUser);
		}
		Map<String, User> friends = MyApplication.getUserlist();
		if (friends != null && friends.containsKey(chatUser)) {
			return friends.get(chatUser).getNick();
		}
		return chatUser;
	}

	public void setUserlist(List<CircleMemberEntity> members) {
		// A null list changes nothing and does not redraw.
		if (members != null) {
			for (CircleMemberEntity member : members) {
				// Keys use the same "user_" form that nameOf checks, and a member listed twice
				// keeps the last name.
				names.put("user_" + member.getUserId(), member.getUserName());
			}
			showNow();
		}
	}

	/** A tap on a forwarded share opens its detail. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position equals the message index because showNow adds one row per message in
		// getAllMessages order.
		EMMessage message = EMChatManager.getInstance().getConversation(chatName).getAllMessages().get(position);
		if (message.getIntAttribute("type", 0) == ChatUtil.TYPE_SHARE) {
			// Missing ids default to "0", so they parse as 0.
			UITools.jumpCircleSharePicDetailActivity(getActivity(), Long.parseLong(message.getStringAttribute("dataId", "0")),
					Long.parseLong(message.getStringAttribute("circleId", "0")),
					Long.parseLong(message.getStringAttribute("actionId", "0")));
		}
	}

	@Override
	public void onClick(View v) {
		String text = editChat.getText().toString().trim();
		// Blank input, including input of only spaces, sends nothing and leaves the box as it was.
		if (TextUtils.isEmpty(text)) {
			ToastMsg.show(getActivity(), "不能发送空白消息");
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == CHAT_TYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(text));
		message.setReceipt(chatName);
		// The message is added to the local conversation before sending, so showNow below lists it
		// at once, before the send finishes.
		EMChatManager.getInstance().getConversation(chatName).addMessage(message);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				// A failed send is only toasted, and the message stays in the conversation.
				ToastMsg.show(getActivity(), "发送失败：" + error);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		editChat.setText("");
		showNow();
	}
}
