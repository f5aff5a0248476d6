/*
 * Represents one notice: messageId, createTime and a deleted flag, fromId, toId and dealId, type
 * and mode strings, title and content text, a deal code with its name and icon, and a block of
 * content fields. messageType and messageMode are plain Strings that NoticeType and NoticeMode
 * constants can be matched against with String.equals. Equality rests on messageId alone. All
 * values come from the nineteen-argument constructor or the setters.
 */
package com.norrotra.jihequan.model;

/**
 * 通知实体类
 */
public class NoticeEntity {

    /**
     * messageId is the only field equals reads.
     */
    private long messageId;
    private String createTime;
    private boolean deleted;
    private long fromId;
    private long toId;
    private long dealId;
    private String messageType;
    private String messageMode;
    private String messageTitle;
    private String messageTitleLight;
    private String messageContent;
    /**
     * messageDeal is a primitive int, so it reads 0 when never set, while the String fields read
     * null.
     */
    private int messageDeal;
    private String messageDealName;
    private String messageDealIcon;
    /**
     * The content fields are only stored, returned and printed here. Nothing else in this class
     * reads them.
     */
    private long contentDataId;
    private String contentTitle;
    private long contentUserCount;
    private String contentIcon;
    private String contentSummary;

    /**
     * Leaves ids, messageDeal and contentUserCount at 0, deleted false and Strings null; two
     * notices built this way and never given a messageId are equal, since both ids are 0.
     */
    public NoticeEntity() {
        super();
    }

    /**
     * Assigns all nineteen fields in declaration order; several String and long parameters sit
     * side by side, so the compiler cannot catch two swapped arguments of the same type.
     */
    public NoticeEntity(long messageId, String createTime, boolean deleted,
                        long fromId, long toId, long dealId, String messageType,
                        String messageMode, String messageTitle, String messageTitleLight,
                        String messageContent, int messageDeal, String messageDealName,
                        String messageDealIcon, long contentDataId, String contentTitle,
                        long contentUserCount, String contentIcon, String contentSummary) {
        super();
        this.messageId = messageId;
        this.createTime = createTime;
        this.deleted = deleted;
        this.fromId = fromId;
        this.toId = toId;
        this.dealId = dealId;
        this.messageType = messageType;
        this.messageMode = messageMode;
        this.messageTitle = messageTitle;
        this.messageTitleLight = messageTitleLight;
        this.messageContent = messageContent;
        this.messageDeal = messageDeal;
        this.messageDealName = messageDealName;
        this.messageDealIcon = messageDealIcon;
        this.contentDataId = contentDataId;
        this.contentTitle = contentTitle;
        this.contentUserCount = contentUserCount;
        this.contentIcon = contentIcon;
        this.contentSummary = contentSummary;
    }

    @Override
    public boolean equals(Object o) {
        // A null or non-NoticeEntity argument gives false. Otherwise only messageId decides: a
        // notice with messageId 42 equals any other with 42 even if title, content or deleted
        // differ, and List.contains, indexOf and remove match the same way.
        boolean result = false;
        if (o != null && o instanceof NoticeEntity) {
            NoticeEntity n = (NoticeEntity) o;
            result = this.getMessageId() == n.getMessageId();
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints all nineteen fields with String values in single quotes, so a null String appears
        // as 'null'.
        return "NoticeEntity{" +
                "messageId=" + messageId +
                ", createTime='" + createTime + '\'' +
                ", deleted=" + deleted +
                ", fromId=" + fromId +
                ", toId=" + toId +
                ", dealId=" + dealId +
                ", messageType='" + messageType + '\'' +
                ", messageMode='" + messageMode + '\'' +
                ", messageTitle='" + messageTitle + '\'' +
                ", messageTitleLight='" + messageTitleLight + '\'' +
                ", messageContent='" + messageContent + '\'' +
                ", messageDeal=" + messageDeal +
                ", messageDealName='" + messageDealName + '\'' +
                ", messageDealIcon='" + messageDealIcon + '\'' +
                ", contentDataId=" + contentDataId +
                ", contentTitle='" + contentTitle + '\'' +
                ", contentUserCount=" + contentUserCount +
                ", contentIcon='" + contentIcon + '\'' +
                ", contentSummary='" + contentSummary + '\'' +
                '}';
    }

    /**
     * Non-static inner classes holding only compile-time constants, so
     * NoticeEntity.NoticeType.SHARE_PRAISE needs no instance.
     */
    public class NoticeType {
        public final static String FRIEND_REQUEST = "FRIEND_REQUEST";
        public final static String AGREE_REQUEST = "AGREE_REQUEST";
        public final static String CONTACT_RECOMMEND = "CONTACT_RECOMMEND";
        public final static String CIRCLE_NOTIFICATION = "CIRCLE_NOTIFICATION";
        public final static String CIRCLE_REQUEST_JOIN = "CIRCLE_REQUEST_JOIN";
        public final static String CIRCLE_AGREE_JOIN = "CIRCLE_AGREE_JOIN";
        public final static String CIRCLE_REFUSED_JOIN = "CIRCLE_REFUSED_JOIN";
        public final static String SHARE_COMMENT = "SHARE_COMMENT";
        public final static String SHARE_PRAISE = "SHARE_PRAISE";
        public final static String SHARE_RELAY = "SHARE_RELAY";
    }

    /**
     * Same pattern for the two mode strings, HUANXIN and JPUSH.
     */
    public class NoticeMode {
        public final static String HUANXIN = "HUANXIN";
        public final static String JPUSH = "JPUSH";
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Uses the is prefix because deleted is a primitive boolean.
     */
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public long getToId() {
        return toId;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public long getDealId() {
        return dealId;
    }

    public void setDealId(long dealId) {
        this.dealId = dealId;
    }

    public String getMessageType() {
        return messageType;
    }

    /**
     * Stores any String as given, including values matching no NoticeType constant; neither this
     * setter nor setMessageMode checks its input.
     */
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageMode() {
        return messageMode;
    }

    public void setMessageMode(String messageMode) {
        this.messageMode = messageMode;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageTitleLight() {
        return messageTitleLight;
    }

    public void setMessageTitleLight(String messageTitleLight) {
        this.messageTitleLight = messageTitleLight;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public int getMessageDeal() {
        return messageDeal;
    }

    public void setMessageDeal(int messageDeal) {
        this.messageDeal = messageDeal;
    }

    public String getMessageDealName() {
        return messageDealName;
    }

    public void setMessageDealName(String messageDealName) {
        this.messageDealName = messageDealName;
    }

    public String getMessageDealIcon() {
        return messageDealIcon;
    }

    public void setMessageDealIcon(String messageDealIcon) {
        this.messageDealIcon = messageDealIcon;
    }

    public long getContentDataId() {
        return contentDataId;
    }

    public void setContentDataId(long contentDataId) {
        this.contentDataId = contentDataId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public long getContentUserCount() {
        return contentUserCount;
    }

    public void setContentUserCount(long contentUserCount) {
        this.contentUserCount = contentUserCount;
    }

    public String getContentIcon() {
        return contentIcon;
    }

    public void setContentIcon(String contentIcon) {
        this.contentIcon = contentIcon;
    }

    public String getContentSummary() {
        return contentSummary;
    }

    public void setContentSummary(String contentSummary) {
        this.contentSummary = contentSummary;
    }

}
