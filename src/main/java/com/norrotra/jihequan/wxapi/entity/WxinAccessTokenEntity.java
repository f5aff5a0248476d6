/*
 * Holds the token answer's fields behind getters only; with no setters, values arrive by
 * reflection, as a JSON mapper sets them.
 */
package com.norrotra.jihequan.wxapi.entity;

/**
 * Answer of WeChat's sns/oauth2/access_token. The fields keep WeChat's JSON names.
 */
public class WxinAccessTokenEntity {

    private String access_token;
    private String openid;
    private String unionid;

    public WxinAccessTokenEntity() {
    }

    @Override
    public String toString() {
        // Leaves access_token out, so printing the object shows no token.
        return "WxinAccessTokenEntity{" + "openid='" + openid + '\'' + ", unionid='" + unionid
                + '\'' + '}';
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
