package com.norrotra.jihequan.wxapi.entity;

/**
 * Answer of WeChat's sns/userinfo. The fields keep WeChat's JSON names; sex comes as a number
 * (1 male, 2 female, 0 unknown) and is kept as its text.
 */
public class WeixinUserInfoEntity {

    private String nickname;
    private String sex;
    private String headimgurl;
    private String unionid;

    public WeixinUserInfoEntity() {
    }

    @Override
    public String toString() {
        return "WeixinUserInfoEntity{" + "nickname='" + nickname + '\'' + ", sex='" + sex + '\''
                + ", headimgurl='" + headimgurl + '\'' + ", unionid='" + unionid + '\'' + '}';
    }

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}
