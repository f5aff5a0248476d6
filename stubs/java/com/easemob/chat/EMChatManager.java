/*
 * Replacement for the EaseMob chat SDK 2.x: a small chat whose "server" is this process. One
 * process-wide in-memory store keeps every user's conversations, so what user A sends to B
 * (setReceipt("B")) lands, unread, in B's conversation with A, even before B logs in; a group
 * message goes to the group's log and shows, unread, in the group's conversation of every other
 * user who opens it (getConversation(groupId)). Nothing is kept across process restarts.
 *
 * Threads: login calls back on a new background thread, as the real SDK does (the app's callers
 * move to the UI thread themselves); sendMessage delivers and calls back on the calling thread.
 * Account checks are the app backend's: login accepts any non-empty user name and password.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private static final int ERROR_INVALID_LOGIN = 1;
    private static final int ERROR_NOT_LOGGED_IN = 2;
    private static final int ERROR_NO_RECEIVER = 3;

    private static final EMChatManager instance = new EMChatManager();

    /** Owner user name -> id of the other user or group -> conversation. */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
    /** Group id -> every message sent to the group, in order. */
    private final Map<String, List<EMMessage>> groupMessages = new HashMap<String, List<EMMessage>>();
    private final Map<String, String> nicks = new HashMap<String, String>();
    private String currentUser;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(final String userName, final String password, final EMCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
                    callBack.onError(ERROR_INVALID_LOGIN, "invalid user name or password");
                    return;
                }
                synchronized (EMChatManager.this) {
                    currentUser = userName;
                }
                callBack.onSuccess();
            }
        }).start();
    }

    public synchronized void logout() {
        currentUser = null;
    }

    public synchronized void updateCurrentUserNick(String nick) {
        if (currentUser != null) {
            nicks.put(currentUser, nick);
        }
    }

    /**
     * The logged-in user's conversation with a user or a group. Without a login it is an empty
     * conversation that is not kept.
     */
    public synchronized EMConversation getConversation(String id) {
        if (currentUser == null) {
            return new EMConversation();
        }
        EMConversation conversation = conversationOf(currentUser, id);
        List<EMMessage> log = groupMessages.get(id);
        if (log != null) {
            for (; conversation.groupMessagesSeen < log.size(); conversation.groupMessagesSeen++) {
                EMMessage message = log.get(conversation.groupMessagesSeen);
                if (!currentUser.equals(message.from)) {
                    conversation.addMessage(message.receivedCopy());
                }
            }
        }
        return conversation;
    }

    /** Delivers the message from the logged-in user; the sender's own copy is the caller's to add. */
    public void sendMessage(EMMessage message, EMCallBack callBack) {
        synchronized (this) {
            if (currentUser == null) {
                callBack.onError(ERROR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (message.to == null || message.to.isEmpty()) {
                callBack.onError(ERROR_NO_RECEIVER, "no receiver");
                return;
            }
            message.from = currentUser;
            if (message.chatType == EMMessage.ChatType.GroupChat) {
                List<EMMessage> log = groupMessages.get(message.to);
                if (log == null) {
                    log = new ArrayList<EMMessage>();
                    groupMessages.put(message.to, log);
                }
                log.add(message.receivedCopy());
            } else {
                conversationOf(message.to, currentUser).addMessage(message.receivedCopy());
            }
        }
        callBack.onSuccess();
    }

    private EMConversation conversationOf(String owner, String id) {
        Map<String, EMConversation> own = conversations.get(owner);
        if (own == null) {
            own = new HashMap<String, EMConversation>();
            conversations.put(owner, own);
        }
        EMConversation conversation = own.get(id);
        if (conversation == null) {
            conversation = new EMConversation();
            own.put(id, conversation);
        }
        return conversation;
    }
}
