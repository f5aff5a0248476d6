/*
 * Holds the detail of one post: its ids, author, creation time, media strings, counters, praise
 * list and mixed text-and-image content items, with plain getters and setters and no validation.
 * Reference fields such as the two lists are stored and returned as given, not copied, so changes
 * made through either side show in both.
 */
package com.norrotra.jihequan.model;

import java.util.List;

/**
 * 获取帖子详情 实体类
 * 
 */
public class CircleFeedShareDetailEntity {

	/**
	 * 动态ID
	 */
	private long actionId;
	/**
	 * 圈子ID
	 */
	private long circleId;
	/**
	 * 动态发布时间
	 */
	private String createTime;
	/**
	 * 是否已经被删除
	 */
	private boolean deleted;
	/**
	 * 图片
	 */
	private String images;
	/**
	 * 录音
	 */
	private String voice;
	/**
	 * 用户ID
	 */
	private long userId;
	/**
	 * 用户姓名
	 */
	private String userName;
	/**
	 * 用户头像
	 */
	private String userAvatar;
	/**
	 * 聊天数
	 */
	private long chatCount;
	/**
	 * 投票数
	 */
	private long voteCount;
	/**
	 * 公告数
	 */
	private String noticeCount;

	/**
	 * 评论总数
	 */
	private long commentCount;

	/**
	 * 当前用户是否有未读公告
	 */
	private boolean currentUserHaveNoReadNotice;
	/**
	 * 当前用户是否在群组中
	 */
	private boolean currentUserIsInGroup;
	/**
	 * 浏览数量
	 */
	private long viewCount;
	/**
	 * 点赞数量
	 */
	private long praiseCount;
	/**
	 * 点赞列表
	 */
	private List<CirclePraiseEntity> praises;
	/**
	 * 是否已点赞
	 */
	private boolean currentUserIsPraise;
	/**
	 * 图文混排数据
	 */
	private List<DataItemEntity> contentItems;

	/**
	 * Leaves every count at 0, every flag false and every reference, including both lists, null
	 * until setters run.
	 */
	public CircleFeedShareDetailEntity() {
		super();
	}

	/**
	 * The first parameter, id, is stored in actionId; every other parameter goes to the field of
	 * the same name.
	 */
	public CircleFeedShareDetailEntity(long id, String createTime,
									   boolean deleted, String images, String voice,
									   long userId, String userName, String userAvatar, long chatCount,
									   long voteCount, String noticeCount, boolean currentUserHaveNoReadNotice,
									   boolean currentUserIsInGroup, long viewCount, long praiseCount,
									   List<CirclePraiseEntity> praises, boolean currentUserIsPraise, List<DataItemEntity> contentItems) {
		super();
		this.actionId = id;
		this.createTime = createTime;
		this.deleted = deleted;
		this.images = images;
		this.voice = voice;
		this.userId = userId;
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.chatCount = chatCount;
		this.voteCount = voteCount;
		this.noticeCount = noticeCount;
		this.currentUserHaveNoReadNotice = currentUserHaveNoReadNotice;
		this.currentUserIsInGroup = currentUserIsInGroup;
		this.viewCount = viewCount;
		this.praiseCount = praiseCount;
		this.praises = praises;
		this.currentUserIsPraise = currentUserIsPraise;
		this.contentItems = contentItems;
	}


	/**
	 * Labels itself CircleFlowShareDetailEntity, leaves out circleId and commentCount, and prints
	 * the lists through their own toString, so a null list shows as null.
	 */
	@Override
	public String toString() {
		return "CircleFlowShareDetailEntity [actionId=" + getActionId() + ", createTime=" + getCreateTime() + ", deleted=" + isDeleted()
				+ ", images=" + getImages() + ", voice=" + getVoice() + ", userId=" + getUserId() + ", userName=" + getUserName()
				+ ", userAvatar=" + getUserAvatar() + ", chatCount=" + getChatCount() + ", voteCount=" + getVoteCount()
				+ ", noticeCount=" + getNoticeCount() + ", currentUserHaveNoReadNotice=" + currentUserHaveNoReadNotice
				+ ", currentUserIsInGroup=" + isCurrentUserIsInGroup() + ", viewCount=" + getViewCount() + ", praiseCount="
				+ getPraiseCount() + ", praises=" + getPraises() + ", currentUserIsPraise=" + isCurrentUserIsPraise()
				+ ", contentItems=" + getContentItems() + "]";
	}

	/**
	 * Post id, filled by setActionId or by the full constructor's id parameter.
	 */
	public long getActionId() {
		return actionId;
	}

	public void setActionId(long actionId) {
		this.actionId = actionId;
	}

	/**
	 * Set from the server's JSON or through setCircleId. The full constructor does not fill it.
	 */
	public long getCircleId() {
		return circleId;
	}

	public void setCircleId(long circleId) {
		this.circleId = circleId;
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

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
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

	public long getChatCount() {
		return chatCount;
	}

	public void setChatCount(long chatCount) {
		this.chatCount = chatCount;
	}

	public long getVoteCount() {
		return voteCount;
	}

	public void setVoteCount(long voteCount) {
		this.voteCount = voteCount;
	}

	/**
	 * Unlike the other counters this is a String, so it may be null and must be parsed before any
	 * arithmetic.
	 */
	public String getNoticeCount() {
		return noticeCount;
	}

	public void setNoticeCount(String noticeCount) {
		this.noticeCount = noticeCount;
	}

	public boolean isCurrentUserHaveNoReadNotice() {
		return currentUserHaveNoReadNotice;
	}

	public void setCurrentUserHaveNoReadNotice(boolean currentUserHaveNoReadNotice) {
		this.currentUserHaveNoReadNotice = currentUserHaveNoReadNotice;
	}

	public boolean isCurrentUserIsInGroup() {
		return currentUserIsInGroup;
	}

	public void setCurrentUserIsInGroup(boolean currentUserIsInGroup) {
		this.currentUserIsInGroup = currentUserIsInGroup;
	}

	public long getViewCount() {
		return viewCount;
	}

	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}

	public long getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(long praiseCount) {
		this.praiseCount = praiseCount;
	}

	/**
	 * Returns the stored list itself, or null when it was never set, so callers should check for
	 * null before iterating.
	 */
	public List<CirclePraiseEntity> getPraises() {
		return praises;
	}

	public void setPraises(List<CirclePraiseEntity> praises) {
		this.praises = praises;
	}

	public boolean isCurrentUserIsPraise() {
		return currentUserIsPraise;
	}

	public void setCurrentUserIsPraise(boolean currentUserIsPraise) {
		this.currentUserIsPraise = currentUserIsPraise;
	}

	/**
	 * Same as the praises list: the stored reference, or null when unset.
	 */
	public List<DataItemEntity> getContentItems() {
		return contentItems;
	}

	public void setContentItems(List<DataItemEntity> contentItems) {
		this.contentItems = contentItems;
	}


	/**
	 * Set from the server's JSON or through setCommentCount. Neither constructor fills it.
	 */
	public long getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}
}
