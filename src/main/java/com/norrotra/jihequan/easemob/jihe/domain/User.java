package com.norrotra.jihequan.easemob.jihe.domain;

/**
 * A chat user as the chat screens show it: nick and avatar. The app keeps them in
 * MyApplication's user list under the chat name ("user_" + userId) and stores them with UserDao.
 */
public class User {

    private String username;
    private String nick;
    private String avatar;

    public User() {
    }

    @Override
    public String toString() {
        return "User{" + "nick='" + nick + '\'' + ", avatar='" + avatar + '\'' + '}';
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
