/*
 * Replacement for the EaseMob chat SDK 2.x: a chat message. The sender's own copy is never
 * unread; the copy EMChatManager.sendMessage delivers to the other side is unread.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMMessage {

    public enum Type {
        TXT
    }

    public enum ChatType {
        Chat, GroupChat
    }

    private final Type type;
    ChatType chatType = ChatType.Chat;
    private final List<TextMessageBody> bodies = new ArrayList<TextMessageBody>();
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    /** The chat user name of the sender, set when the message is sent. */
    String from;
    /** A user name, or a group id for a group chat. */
    String to;
    boolean unread;

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void addBody(TextMessageBody body) {
        bodies.add(body);
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public TextMessageBody getBody() {
        return bodies.isEmpty() ? null : bodies.get(0);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, int value) {
        attributes.put(name, value);
    }

    /** The attribute set with setAttribute(name, String), or def when there is none. */
    public String getStringAttribute(String name, String def) {
        Object value = attributes.get(name);
        return value instanceof String ? (String) value : def;
    }

    /** The attribute set with setAttribute(name, int), or def when there is none. */
    public int getIntAttribute(String name, int def) {
        Object value = attributes.get(name);
        return value instanceof Integer ? (Integer) value : def;
    }

    /** The copy a receiver gets: same content, unread. */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage(type);
        copy.chatType = chatType;
        copy.bodies.addAll(bodies);
        copy.attributes.putAll(attributes);
        copy.from = from;
        copy.to = to;
        copy.unread = true;
        return copy;
    }
}
