/*
 * Stores one circle's data for the current user as plain fields: identity and parent ids, display
 * text, membership flags, sort, join and create rules, and two update counters. It also holds
 * nested constants and enums for circle types, join statuses and rules. Equality and hashing rest
 * on circleId alone, while natural ordering rests on sort, so sorting arranges circles by sort and
 * collection lookups match by id. Values come only from the constructors or setters, and no field
 * is derived from another.
 */
package com.norrotra.jihequan.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class CircleItemEntity implements Comparable<CircleItemEntity>,Serializable {

    /**
     * The inner classes are not static, but their fields are compile-time constants, so code reads
     * them as CircleItemEntity.CircleType.ADD without any instance.
     */
    public class CircleType {
        public static final String ADD = "ADD";
        public static final String COMMON = "COMMON";
        public static final String FRIEND = "FRIEND";
    }

    public class CircleJoinStatus {
        /**
         * 没有加入
         */
        public final static int DID_NOT_JOIN = 0;
        /**
         * 加了，不显示快捷方式
         */
        public final static int JOINED_NO_SHORTCUTS = 1;
        /**
         * 加了，显示快捷方式
         */
        public final static int JOINED_SHORTCUTS = 2;
        /**
         * 需要等待对方返回
         */
        public final static int REQUEST_WAIT = 3;
    }

    /**
     * The joinRule field is a String, so matching it to this enum takes JoinRule.valueOf, which
     * throws IllegalArgumentException for a name other than UNRESERVED, CONFIRM or PASSWORD and
     * NullPointerException for null, or name() on the enum side.
     */
    public enum JoinRule {
        UNRESERVED, CONFIRM, PASSWORD;
    }

    /**
     * createRule is also stored as a String, so the same valueOf or name() conversion applies
     * here.
     */
    public enum CreateRule {
        CREATOR, MANAGER, MEMBER;
    }

    private long circleId;// 小圈id
    private String name;// 小圈名字
    private String icon;// 小圈头像地址
    private String summary;// 小圈简介
    /**
     * Boxed fields here and below can be null, for instance after the no-arg constructor; unboxing
     * such a field into an int or boolean throws NullPointerException.
     */
    private Integer userCount;// 拥有用户数量
    private String type;// 圈子类型
    private Boolean deleted;// 用来判断是否放入我的小圈或退出的我的小圈
    private Integer currentUserIsJoin;// 判断用户是否加入
    private Boolean currentUserIsCreator;// 判断用户是否为创建者
    private Boolean currentUserIsAdmin;// 判断用户是否为管理员
    private Integer sort;
    private String groupId;// 环信的group id
    private Long parentId;// 父级圈子id
    /**
     * The two primitive counters start at 0, and no constructor sets them, only their setters.
     */
    private int updateCount;  // 总更新数量
    private int childUpdateCount; // 子圈好友来自父圈的更新 或者忽略好友来自父圈的更新

    /**
     * No constructor sets these three values; they come from the server's JSON or the setters.
     */
    private String joinRule;// 加入规则（见JoinRule）
    private String joinPassword;// 加入密码
    private String createRule;// 创建子圈规则（见CreateRule）

    @Override
    public int compareTo(@NonNull CircleItemEntity circleItemEntity) {
        // Orders ascending through Integer.compareTo: sort 1 against sort 3 gives a negative
        // result, so the sort-1 circle comes first. Sort alone decides, so two circles with
        // different circleId but the same sort compare as 0 even though equals treats them as
        // different.
        return this.getSort().compareTo(circleItemEntity.getSort());
    }

    @Override
    public boolean equals(Object o) {
        // Only circleId counts: two objects with circleId 12 are equal whatever their names, sort
        // or flags, and a null argument gives false.
        boolean result = false;
        if (o != null) {
            CircleItemEntity circleItemEntity = (CircleItemEntity) o;
            result = this.getCircleId() == circleItemEntity.getCircleId();
        }
        return result;
    }

    /** From circleId alone, as equals. */
    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does: circleId 5 hashes to 5,
        // while circleId 4294967297 (high word 1, low word 1) XORs to a low word of 0 and hashes
        // to 0.
        return (int) (circleId ^ (circleId >>> 32));
    }

    /**
     * Leaves circleId and both counters at 0, and every boxed field and String null.
     */
    public CircleItemEntity() {
    }

    /**
     * Sets only circleId, which is all equals and hashCode read, so such an object works as a
     * lookup key in collections of full entities.
     */
    public CircleItemEntity(long circleId) {
        super();
        this.circleId = circleId;
    }

    /**
     * Assigns thirteen fields in declaration order; the two update counters stay at 0.
     */
    public CircleItemEntity(long circleId, String name, String icon,
                            String summary, Integer userCount, String type,
                            Boolean deleted, Integer currentUserIsJoin,
                            Boolean currentUserIsCreator, Boolean currentUserIsAdmin, Integer sort,
                            String groupId, Long parentId) {
        super();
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
    }

    @Override
    public String toString() {
        // currentUserIsAdmin, updateCount and childUpdateCount are not part of this text, so logs
        // built from it do not show them.
        return "CircleItemEntity{" +
                "circleId=" + circleId +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", summary='" + summary + '\'' +
                ", userCount=" + userCount +
                ", type='" + type + '\'' +
                ", deleted=" + deleted +
                ", currentUserIsJoin=" + currentUserIsJoin +
                ", currentUserIsCreator=" + currentUserIsCreator +
                ", sort=" + sort +
                ", groupId='" + groupId + '\'' +
                ", parentId=" + parentId +
                ", joinRule='" + joinRule + '\'' +
                ", joinPassword='" + joinPassword + '\'' +
                ", createRule='" + createRule + '\'' +
                '}';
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

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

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

    public Boolean getCurrentUserIsAdmin() {
        return currentUserIsAdmin;
    }

    public void setCurrentUserIsAdmin(Boolean currentUserIsAdmin) {
        this.currentUserIsAdmin = currentUserIsAdmin;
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

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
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

    /**
     * The counters return primitives, so they read 0 rather than null when never set.
     */
    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public int getChildUpdateCount() {
        return childUpdateCount;
    }

    public void setChildUpdateCount(int childUpdateCount) {
        this.childUpdateCount = childUpdateCount;
    }
}
