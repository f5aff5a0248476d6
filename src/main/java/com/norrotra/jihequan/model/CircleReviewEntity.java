/*
 * Holds one comment on a post: who wrote it, when, and the text. equals and hashCode both use id
 * alone, so the same comment loaded twice counts once in a set or in List.contains.
 */
package com.norrotra.jihequan.model;

/**
 * 评论的实体类. Two comments are equal when their ids match, so a page that overlaps the list
 * already held adds no duplicates.
 */
public class CircleReviewEntity {

    private long id;
    private long userId;
    private String userName;
    private String userAvatar;
    private String createTime; // yyyy-MM-dd HH:mm:ss
    private String content;

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleReviewEntity && ((CircleReviewEntity) o).getId() == id;
    }

    @Override
    public int hashCode() {
        // Same fold as Long.hashCode, so equal ids keep equal hashes; id 7 hashes to 7.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "CircleReviewEntity{" + "id=" + id + ", userId=" + userId + ", userName='"
                + userName + '\'' + ", userAvatar='" + userAvatar + '\'' + ", createTime='"
                + createTime + '\'' + ", content='" + content + '\'' + '}';
    }

    public long getId() {
        return id;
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

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }
}
