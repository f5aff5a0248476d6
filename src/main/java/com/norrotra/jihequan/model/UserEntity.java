/*
 * Holds one user's profile as a plain mutable object with no validation. Values arrive either all
 * at once through the full constructor or one at a time through setters, and are read back through
 * getters. Any String field may therefore be null and any number zero. toString joins every field
 * into one line, putting single quotes around the string values and around the two boolean flags.
 */
package com.norrotra.jihequan.model;

public class UserEntity {

	/**
	 * Row id in the local store, separate from userId; the two are never derived from each other
	 * here.
	 */
	private long id; // 本地数据库id
	private long userId; // user_id
	private String name; // 姓名
	private String avatar; // 头像url
	private String phone; // 手机号
	private String sex; // 性别
	private String qrcodeUrl; // 个人二维码url
	private String emchatKey;
	private String password;
	private String avatarHistory; // 头像历史
	private String roles; // 拥有的角色
	private long eventCount; // 我的事件
	private long ideaCount;
	private String version;
	private String signature; // 签名档
	private boolean receiveSysPush; // 是否接收系统推送信息
	private boolean openInfo; // 是否公开信息

	/**
	 * Leaves the longs at 0, the booleans false and every String null until the setters run.
	 */
	public UserEntity() {
	}

	/**
	 * Arguments are copied into the fields in declaration order. Most of them are Strings, so
	 * swapping two (for example phone and sex) still compiles and silently stores each value in
	 * the wrong field; keep call sites in this exact order.
	 */
	public UserEntity(long id, long userId, String name, String avatar,
			String phone, String sex, String qrcodeUrl, String emchatKey,
			String password, String avatarHistory, String roles,
			long eventCount, long ideaCount, String version, String signature,
			boolean receiveSysPush, boolean openInfo) {

		this.id = id;
		this.userId = userId;
		this.name = name;
		this.avatar = avatar;
		this.phone = phone;
		this.sex = sex;
		this.qrcodeUrl = qrcodeUrl;
		this.emchatKey = emchatKey;
		this.password = password;
		this.avatarHistory = avatarHistory;
		this.roles = roles;
		this.eventCount = eventCount;
		this.ideaCount = ideaCount;
		this.version = version;
		this.signature = signature;
		this.receiveSysPush = receiveSysPush;
		this.openInfo = openInfo;
	}

	@Override
	public String toString() {
		// A field that was never set prints as the text null inside quotes. For example, an entity
		// built with the no-arg constructor and setName("A") yields "UserEntity{id=0, userId=0,
		// name='A', avatar='null', ...}". Booleans print quoted as well, e.g.
		// receiveSysPush='false'.
		return "UserEntity{" + "id=" + id + ", userId=" + userId + ", name='"
				+ name + '\'' + ", avatar='" + avatar + '\'' + ", phone='"
				+ phone + '\'' + ", sex='" + sex + '\'' + ", qrcodeUrl='"
				+ qrcodeUrl + '\'' + ", emchatKey='" + emchatKey + '\''
				+ ", password='" + password + '\'' + ", avatarHistory='"
				+ avatarHistory + '\'' + ", roles='" + roles + '\''
				+ ", eventCount=" + eventCount + ", ideaCount=" + ideaCount
				+ ", version='" + version + '\'' + ", signature='" + signature
				+ '\'' + ", receiveSysPush='" + receiveSysPush + '\''
				+ ", openInfo='" + openInfo + '\'' + '}';
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getQrcodeUrl() {
		return qrcodeUrl;
	}

	public void setQrcodeUrl(String qrcodeUrl) {
		this.qrcodeUrl = qrcodeUrl;
	}

	public String getEmchatKey() {
		return emchatKey;
	}

	public void setEmchatKey(String emchatKey) {
		this.emchatKey = emchatKey;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAvatarHistory() {
		return avatarHistory;
	}

	public void setAvatarHistory(String avatarHistory) {
		this.avatarHistory = avatarHistory;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public long getEventCount() {
		return eventCount;
	}

	public void setEventCount(long eventCount) {
		this.eventCount = eventCount;
	}

	public long getIdeaCount() {
		return ideaCount;
	}

	public void setIdeaCount(long ideaCount) {
		this.ideaCount = ideaCount;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public boolean getReceiveSysPush() {
		return receiveSysPush;
	}

	public void setReceiveSysPush(boolean receiveSysPush) {
		this.receiveSysPush = receiveSysPush;
	}

	public boolean getOpenInfo() {
		return openInfo;
	}

	public void setOpenInfo(boolean openInfo) {
		this.openInfo = openInfo;
	}

}
