package com.norrotra.jihequan.model;

/**
 * Body of register/step2. Gson writes the field names as the request keys.
 */
public class RegisterEntity {

    private String phone;
    private String nickname;
    private String password;
    private String sex; // 男 / 女
    private String authCode; // 短信验证码

    public RegisterEntity(String phone, String nickname, String password, String sex,
                          String authCode) {
        this.phone = phone;
        this.nickname = nickname;
        this.password = password;
        this.sex = sex;
        this.authCode = authCode;
    }

    /**
     * Leaves the password out.
     */
    @Override
    public String toString() {
        return "RegisterEntity{" + "phone='" + phone + '\'' + ", nickname='" + nickname + '\''
                + ", sex='" + sex + '\'' + ", authCode='" + authCode + '\'' + '}';
    }
}
