package com.norrotra.jihequan.model;

/**
 * 圈子成员. admin is a plain boolean, so a member without the key reads as not an admin.
 */
public class CircleMemberEntity {

    private long userId;
    private String userName;
    private String userAvatar;
    private boolean admin; // 是否为管理员

    @Override
    public String toString() {
        return "CircleMemberEntity{" + "userId=" + userId + ", userName='" + userName + '\''
                + ", userAvatar='" + userAvatar + '\'' + ", admin=" + admin + '}';
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    /**
     * Named get rather than is, like the boolean getters of UserEntity.
     */
    public boolean getAdmin() {
        return admin;
    }
}
