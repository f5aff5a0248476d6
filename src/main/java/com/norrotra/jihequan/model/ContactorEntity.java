/*
 * Holds one friend: user id, chat key, real name and note name, avatar, phone, sex, QR code
 * address, timestamps and a deleted flag. Every field has a getter and a setter, and the
 * constructor takes nothing, so an entity starts empty and is filled field by field. Its fields
 * stay null or zero until they are set. equals and hashCode are not overridden, so two copies of
 * one friend count as different objects.
 */
package com.norrotra.jihequan.model;

/**
 * 好友. Read from the server (friendUsers, then merged with friendships) and from the local
 * contacts table.
 */
public class ContactorEntity {

    private long userId;
    private String name; // 姓名
    private String nickname; // 备注名
    private String createTime;
    /**
     * A number, unlike createTime, which is a string; it stays 0 until it is set.
     */
    private long lastUpdate;
    private String avatar;
    private String phone;
    private String sex;
    private String qrcodeUrl;
    private String emchatKey; // 环信key
    /**
     * false until it is set, so a contact built without it counts as not deleted.
     */
    private boolean deleted;

    public ContactorEntity() {
    }

    @Override
    public String toString() {
        // Prints every field, phone and chat key included.
        return "ContactorEntity{" + "userId=" + userId + ", name='" + name + '\''
                + ", nickname='" + nickname + '\'' + ", createTime='" + createTime + '\''
                + ", lastUpdate=" + lastUpdate + ", avatar='" + avatar + '\'' + ", phone='"
                + phone + '\'' + ", sex='" + sex + '\'' + ", qrcodeUrl='" + qrcodeUrl + '\''
                + ", emchatKey='" + emchatKey + '\'' + ", deleted=" + deleted + '}';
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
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

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
