/*
 * Stores a share's data as ten plain fields: a source circle's id, name and icon, a target
 * circle's id, name and icon, a source user's id, name and avatar, and the text judgeContent. It
 * implements Serializable with a fixed serialVersionUID, so instances pass whole through Java
 * serialization. The constructor and setters only store values, and nothing is computed.
 */
package com.norrotra.jihequan.model;

import java.io.Serializable;

/**
 * With no equals or hashCode override, two shares holding the same ids are still different objects
 * to lists and sets.
 */
public class ShareConentEntity implements Serializable {

	/**
	 * Pinned to 1, so serialized data stays readable after recompiling as long as fields keep
	 * compatible names and types; changing this value makes older serialized instances fail to
	 * load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private long sourceCircleId; // 源圈子id
	private String sourceCircleName; // 源圈子的名字
	private String sourceCircleIcon; // 源圈子的头像
	/**
	 * Default Java serialization matches fields by name, so renaming this or any other field drops
	 * its value when reading older serialized data.
	 */
	private long taregtCircleId; // 目标圈子id
	private String targetCircleName; // 目标圈子的名字
	private String targetCircleIcon; // 目标圈子的头像
	private long sourceUserId; // 源用户id
	private String sourceUserName; // 源用户的名字
	private String sourceUserAvatar; // 源用户的头像
	private String judgeContent; // 说说正文内容

	/**
	 * Leaves the three ids at 0 and the seven Strings null.
	 */
	public ShareConentEntity() {
		super();
	}

	/**
	 * Takes the ten values grouped as source circle, target circle, source user, then content; ids
	 * are longs and the rest Strings, so a swap inside a group compiles unnoticed.
	 */
	public ShareConentEntity(long sourceCircleId, String sourceCircleName,
			String sourceCircleIcon, long taregtCircleId,
			String targetCircleName, String targetCircleIcon,
			long sourceUserId, String sourceUserName, String sourceUserAvatar,
			String judgeContent) {
		super();
		this.sourceCircleId = sourceCircleId;
		this.sourceCircleName = sourceCircleName;
		this.sourceCircleIcon = sourceCircleIcon;
		this.taregtCircleId = taregtCircleId;
		this.targetCircleName = targetCircleName;
		this.targetCircleIcon = targetCircleIcon;
		this.sourceUserId = sourceUserId;
		this.sourceUserName = sourceUserName;
		this.sourceUserAvatar = sourceUserAvatar;
		this.judgeContent = judgeContent;
	}

	@Override
	public String toString() {
		// Prints all ten fields without quotes, so a null String and the text "null" look the same
		// in the output.
		return "ShareConentEntity [sourceCircleId=" + sourceCircleId
				+ ", sourceCircleName=" + sourceCircleName
				+ ", sourceCircleIcon=" + sourceCircleIcon
				+ ", taregtCircleId=" + taregtCircleId + ", targetCircleName="
				+ targetCircleName + ", targetCircleIcon=" + targetCircleIcon
				+ ", sourceUserId=" + sourceUserId + ", sourceUserName="
				+ sourceUserName + ", sourceUserAvatar=" + sourceUserAvatar
				+ ", judgeContent=" + judgeContent + "]";
	}

	public long getSourceCircleId() {
		return sourceCircleId;
	}

	public void setSourceCircleId(long sourceCircleId) {
		this.sourceCircleId = sourceCircleId;
	}

	public String getSourceCircleName() {
		return sourceCircleName;
	}

	public void setSourceCircleName(String sourceCircleName) {
		this.sourceCircleName = sourceCircleName;
	}

	public String getSourceCircleIcon() {
		return sourceCircleIcon;
	}

	public void setSourceCircleIcon(String sourceCircleIcon) {
		this.sourceCircleIcon = sourceCircleIcon;
	}

	public long getTaregtCircleId() {
		return taregtCircleId;
	}

	public void setTaregtCircleId(long taregtCircleId) {
		this.taregtCircleId = taregtCircleId;
	}

	public String getTargetCircleName() {
		return targetCircleName;
	}

	public void setTargetCircleName(String targetCircleName) {
		this.targetCircleName = targetCircleName;
	}

	public String getTargetCircleIcon() {
		return targetCircleIcon;
	}

	public void setTargetCircleIcon(String targetCircleIcon) {
		this.targetCircleIcon = targetCircleIcon;
	}

	public long getSourceUserId() {
		return sourceUserId;
	}

	public void setSourceUserId(long sourceUserId) {
		this.sourceUserId = sourceUserId;
	}

	public String getSourceUserName() {
		return sourceUserName;
	}

	public void setSourceUserName(String sourceUserName) {
		this.sourceUserName = sourceUserName;
	}

	public String getSourceUserAvatar() {
		return sourceUserAvatar;
	}

	public void setSourceUserAvatar(String sourceUserAvatar) {
		this.sourceUserAvatar = sourceUserAvatar;
	}

	public String getJudgeContent() {
		return judgeContent;
	}

	public void setJudgeContent(String judgeContent) {
		this.judgeContent = judgeContent;
	}

}
