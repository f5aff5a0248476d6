/*
 * Holds one contact's record: a status string, user and contact ids, profile fields, a chat key,
 * deleted and friend flags, and a friend request's id and text. FriendStatus groups five string
 * constants; because status is a plain String, matching it against them takes String.equals rather
 * than ==. With no equals or hashCode override, lists and sets match entries by object identity,
 * not by userId.
 */
package com.norrotra.jihequan.model;

public class ContactRequestEntity {

    /**
     * This is a non-static inner class holding only compile-time constants, so
     * ContactRequestEntity.FriendStatus.FRIEND is read without an instance of either class.
     */
    public class FriendStatus {
        public static final String NONE = "NONE";
        public static final String USER = "USER";
        public static final String FRIEND = "FRIEND";
        public static final String VALIDATING = "VALIDATING";
        public static final String NOHANDLER = "NOHANDLER";
    }

    private String status;
    /**
     * The primitive ids (userId, friendRequestId, contactId) default to 0 under the no-arg
     * constructor, so 0 is what an unset id reads as.
     */
    private long userId;
    private String name;
    private String avatar;
    private String phone;
    private String sex;
    private String qrcodeUrl;//二维码图片
    private String emchatKey;//环信key
    private String nickname;
    /**
     * These Boolean wrappers may stay null; unboxing getDeleted() or getIsFriend() straight into a
     * condition then throws NullPointerException.
     */
    private Boolean deleted;//是否删除
    private Boolean isFriend;// 是否是好友
    private long friendRequestId;//加好友信息的id（拒绝或加好友的id 判断是否被拒绝）
    private String content;//发送信息附加内容
    private long contactId;

    public ContactRequestEntity() {}

    /**
     * Takes the fourteen values in field order; swapping two adjacent String parameters still
     * compiles but stores each value in the other's field.
     */
    public ContactRequestEntity(String status, long userId, String name,
                                String avatar, String phone, String sex, String qrcodeUrl,
        String emchatKey, String nickname, Boolean deleted, Boolean isFriend,
        long friendRequestId, String content, long contactId) {
        super();
        this.status = status;
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
        this.phone = phone;
        this.sex = sex;
        this.qrcodeUrl = qrcodeUrl;
        this.emchatKey = emchatKey;
        this.nickname = nickname;
        this.deleted = deleted;
        this.isFriend = isFriend;
        this.friendRequestId = friendRequestId;
        this.content = content;
        this.contactId = contactId;
    }

    @Override
    public String toString() {
        // Prints all fourteen fields with Strings in single quotes, so a null shows as 'null' and
        // an empty String as ''.
        return "ContactRequestEntity{" +
                "status='" + status + '\'' +
                ", userId=" + userId +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", phone='" + phone + '\'' +
                ", sex='" + sex + '\'' +
                ", qrcodeUrl='" + qrcodeUrl + '\'' +
                ", emchatKey='" + emchatKey + '\'' +
                ", nickname='" + nickname + '\'' +
                ", deleted=" + deleted +
                ", isFriend=" + isFriend +
                ", friendRequestId=" + friendRequestId +
                ", content='" + content + '\'' +
                ", contactId=" + contactId +
                '}';
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    public String getEmchatKey() {
        return emchatKey;
    }

    public void setEmchatKey(String emchatKey) {
        this.emchatKey = emchatKey;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Uses the get prefix because isFriend is a Boolean wrapper; JavaBeans reserves the is prefix
     * for primitive boolean, and this getter yields a property named isFriend.
     */
    public Boolean getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(Boolean isFriend) {
        this.isFriend = isFriend;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public long getFriendRequestId() {
        return friendRequestId;
    }

    public void setFriendRequestId(long friendRequestId) {
        this.friendRequestId = friendRequestId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
