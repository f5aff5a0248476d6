/*
 * Carries one circle's introduction: identity, name, icon, summary, member count, the current
 * user's join, creator and admin flags, joining and creation rules, a QR code URL and description
 * items. Apart from circleId, the scalar fields use wrapper types, so a value never set stays null
 * rather than 0 or false. Callers must check these getters for null before unboxing them into int,
 * long or boolean.
 */
package com.norrotra.jihequan.model;

import java.util.ArrayList;

public class CircleIntroductionEntity {

    /**
     * The only primitive field, so it reads 0 until set.
     */
    private long circleId;
    private String name;
    private String icon;
    private String summary;
    private Integer userCount;
    private String type;
    private Boolean deleted;
    /**
     * An Integer, unlike the Boolean creator and admin flags; the values it takes are not defined
     * in this class.
     */
    private Integer currentUserIsJoin;
    private Boolean currentUserIsCreator;
    /**
     * 当前用户是否是圈子[管理员]
     */
    private Boolean currentUserIsAdmin;
    private Integer sort;
    private String groupId;
    private Long parentId;
    /**
     * 加入圈子时的审核规则
     */
    private String joinRule;
    /**
     * 加入密码
     */
    private String joinPassword;
    /**
     * 圈子创建规则
     */
    private String createRule;
    /**
     * 圈子二维码
     */
    private String qrcodeUrl;

    /**
     * Description items, stored and returned as the same ArrayList instance.
     */
    private ArrayList<DataItemEntity> description;

    /**
     * Leaves circleId at 0 and every other field null.
     */
    public CircleIntroductionEntity() {
        super();
    }

    /**
     * Assigns each parameter to the field of the same name; it has no explicit super call, which
     * changes nothing, since Object's constructor runs either way.
     */
    public CircleIntroductionEntity(long circleId, String name, String icon, String summary, Integer userCount, String type, Boolean deleted, Integer currentUserIsJoin, Boolean currentUserIsCreator, Boolean currentUserIsAdmin, Integer sort, String groupId, Long parentId, String joinRule, String joinPassword, String createRule, String qrcodeUrl, ArrayList<DataItemEntity> description) {
        this.circleId = circleId;
        this.name = name;
        this.icon = icon;
        this.summary = summary;
        this.userCount = userCount;
        this.type = type;
        this.deleted = deleted;
        this.currentUserIsJoin = currentUserIsJoin;
        this.currentUserIsCreator = currentUserIsCreator;
        this.currentUserIsAdmin = currentUserIsAdmin;
        this.sort = sort;
        this.groupId = groupId;
        this.parentId = parentId;
        this.joinRule = joinRule;
        this.joinPassword = joinPassword;
        this.createRule = createRule;
        this.qrcodeUrl = qrcodeUrl;
        this.description = description;
    }

    /**
     * String fields are wrapped in single quotes and wrappers printed bare, so an unset name shows
     * as name='null' and an unset sort as sort=null.
     */
    @Override
    public String toString() {
        return "CircleIntroductionEntity{" +
                "circleId=" + circleId +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", summary='" + summary + '\'' +
                ", userCount=" + userCount +
                ", type='" + type + '\'' +
                ", deleted=" + deleted +
                ", currentUserIsJoin=" + currentUserIsJoin +
                ", currentUserIsCreator=" + currentUserIsCreator +
                ", currentUserIsAdmin=" + currentUserIsAdmin +
                ", sort=" + sort +
                ", groupId='" + groupId + '\'' +
                ", parentId=" + parentId +
                ", joinRule='" + joinRule + '\'' +
                ", joinPassword='" + joinPassword + '\'' +
                ", createRule='" + createRule + '\'' +
                ", qrcodeUrl='" + qrcodeUrl + '\'' +
                ", description=" + description +
                '}';
    }

    public Boolean getCurrentUserIsAdmin() {
        return currentUserIsAdmin;
    }

    public void setCurrentUserIsAdmin(Boolean currentUserIsAdmin) {
        this.currentUserIsAdmin = currentUserIsAdmin;
    }

    public String getJoinRule() {
        return joinRule;
    }

    public void setJoinRule(String joinRule) {
        this.joinRule = joinRule;
    }

    public String getJoinPassword() {
        return joinPassword;
    }

    public void setJoinPassword(String joinPassword) {
        this.joinPassword = joinPassword;
    }

    public String getCreateRule() {
        return createRule;
    }

    public void setCreateRule(String createRule) {
        this.createRule = createRule;
    }

    public long getCircleId() {
        return circleId;
    }

    public void setCircleId(long circleId) {
        this.circleId = circleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Integer getUserCount() {
        return userCount;
    }

    public void setUserCount(Integer userCount) {
        this.userCount = userCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Boolean, not boolean: writing if (getDeleted()) throws NullPointerException when deleted was
     * never set.
     */
    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Null when unset; comparing it with == against an int unboxes it and throws on null.
     */
    public Integer getCurrentUserIsJoin() {
        return currentUserIsJoin;
    }

    public void setCurrentUserIsJoin(Integer currentUserIsJoin) {
        this.currentUserIsJoin = currentUserIsJoin;
    }

    public Boolean getCurrentUserIsCreator() {
        return currentUserIsCreator;
    }

    public void setCurrentUserIsCreator(Boolean currentUserIsCreator) {
        this.currentUserIsCreator = currentUserIsCreator;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Long wrapper, so an unset value stays null, distinct from 0.
     */
    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    public ArrayList<DataItemEntity> getDescription() {
        return description;
    }

    public void setDescription(ArrayList<DataItemEntity> description) {
        this.description = description;
    }
}
