/*
 * Holds another user's profile as fields read through getters. status is the one field that can be
 * changed after the object is filled, so a screen can update the relation it shows without
 * reloading the rest.
 */
package com.norrotra.jihequan.model;

/**
 * Another user's personal page (personalUser). status tells how that user stands to the current
 * one, e.g. FRIEND or VALIDATING.
 */
public class UserInfoEntity {

    private long userId;
    private String name;
    private String avatar;
    private String phone;
    private String sex; // 男 / 女
    private String signature; // 签名档
    private String status;

    @Override
    public String toString() {
        return "UserInfoEntity{" + "userId=" + userId + ", name='" + name + '\'' + ", avatar='"
                + avatar + '\'' + ", phone='" + phone + '\'' + ", sex='" + sex + '\''
                + ", signature='" + signature + '\'' + ", status='" + status + '\'' + '}';
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    public String getStatus() {
        return status;
    }

    /**
     * This is the only setter, so status is the one field a caller can change on an object it
     * already holds.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
