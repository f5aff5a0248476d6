/*
 * Holds one feed entry: its author, circle, content items, praises and comments, and, for a
 * repost, the shared content. equals and hashCode rest on id alone, so lists and sets treat two
 * copies of an entry as one even when their counts differ. Only the praise and comment fields have
 * setters, so those are the only parts of an entry that can change after it is built.
 */
package com.norrotra.jihequan.model;

import java.util.List;

/**
 * One row of a feed list (圈子动态). id is the feed (action) id and the paging cursor; dataId is the
 * shared idea itself. Two rows are equal when their ids match, so an overlapping page adds no
 * duplicates.
 */
public class CircleFeedItemEntity {

    private long id; // 动态id
    private long dataId; // 帖子id
    private long circleId;
    private String circleName;
    private long userId;
    private String userName;
    private String userAvatar;
    private String createTime; // yyyy-MM-dd HH:mm:ss
    private List<DataItemEntity> contentItems; // 图文混排数据
    private long praiseCount;
    private boolean currentUserIsPraise;
    private List<CirclePraiseEntity> praises;
    private long commentCount;
    private List<CircleReviewEntity> comments;
    private boolean shared; // 是否为转发
    private ShareConentEntity shareContent;

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        // Every other field, dataId included, is ignored.
        return o instanceof CircleFeedItemEntity && ((CircleFeedItemEntity) o).getId() == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int, as Long.hashCode does, so equal ids give equal hashes:
        // id 5 gives 5, and id 4294967297 (2^32 + 1) gives 0, because its high and low halves are
        // both 1 and cancel.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        // Prints the counts but leaves out the avatar and the praises and comments lists.
        return "CircleFeedItemEntity{" + "id=" + id + ", dataId=" + dataId + ", circleId="
                + circleId + ", circleName='" + circleName + '\'' + ", userId=" + userId
                + ", userName='" + userName + '\'' + ", createTime='" + createTime + '\''
                + ", contentItems=" + contentItems + ", praiseCount=" + praiseCount
                + ", currentUserIsPraise=" + currentUserIsPraise + ", commentCount="
                + commentCount + ", shared=" + shared + ", shareContent=" + shareContent + '}';
    }

    public long getId() {
        return id;
    }

    public long getDataId() {
        return dataId;
    }

    public long getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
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

    public List<DataItemEntity> getContentItems() {
        return contentItems;
    }

    public long getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(long praiseCount) {
        this.praiseCount = praiseCount;
    }

    public boolean isCurrentUserIsPraise() {
        return currentUserIsPraise;
    }

    public void setCurrentUserIsPraise(boolean currentUserIsPraise) {
        this.currentUserIsPraise = currentUserIsPraise;
    }

    public List<CirclePraiseEntity> getPraises() {
        return praises;
    }

    public void setPraises(List<CirclePraiseEntity> praises) {
        this.praises = praises;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public List<CircleReviewEntity> getComments() {
        return comments;
    }

    public void setComments(List<CircleReviewEntity> comments) {
        this.comments = comments;
    }

    public boolean isShared() {
        return shared;
    }

    public ShareConentEntity getShareconent() {
        return shareContent;
    }
}
