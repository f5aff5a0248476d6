/*
 * Stores one praise record as plain fields: an id, a createTime string, a deleted flag, a user's
 * id, name and avatar, a dataId with dataType and opt strings, and a circleName. The fields are
 * filled by the nine-argument constructor or by setters and read back through getters; no method
 * compares, checks or derives values.
 */
package com.norrotra.jihequan.model;

/**
 * 圈子赞的实体类
 */
public class CirclePraiseEntity {

    /**
     * With no equals or hashCode override, two records with the same id are still distinct objects
     * to lists and sets.
     */
    private long id;
    private String createTime;
    private boolean deleted;
    private long userId;
    private String userName;
    private String userAvatar;
    private long dataId;
    private String opt;
    private String dataType;
    /**
     * circleName is not a constructor parameter and does not appear in toString. It is set from
     * the server's JSON or through setCircleName.
     */
    private String circleName;

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    /**
     * Leaves the long ids at 0, deleted false and all Strings null.
     */
    public CirclePraiseEntity() {
        super();
    }

    /**
     * Assigns every field except circleName, in declaration order.
     */
    public CirclePraiseEntity(long id, String createTime, boolean deleted,
                              long userId, String userName, String userAvatar, long dataId,
                              String opt, String dataType) {
        super();
        this.id = id;
        this.createTime = createTime;
        this.deleted = deleted;
        this.userId = userId;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.dataId = dataId;
        this.opt = opt;
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        // The text starts with "PraiseEntity [", so logs show that label rather than the class
        // name.
        return "PraiseEntity [id=" + id + ", createTime=" + createTime
                + ", deleted=" + deleted + ", userId=" + userId + ", userName="
                + userName + ", userAvatar=" + userAvatar + ", dataId="
                + dataId + ", opt=" + opt + ", dataType=" + dataType + "]";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

}
