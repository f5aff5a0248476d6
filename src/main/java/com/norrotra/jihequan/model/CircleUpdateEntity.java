/*
 * Pairs a circle id with an update count stored in countFeedBack, and treats two entries as equal
 * when their circle ids match. hashCode is built from the same id, so sets and maps keep one entry
 * per circle.
 */
package com.norrotra.jihequan.model;

/**
 * 小圈更新实体类
 */
public class CircleUpdateEntity {

    private long circleId;
    private int countFeedBack;

    public CircleUpdateEntity() {
        super();
    }

    /**
     * The updateCount argument lands in countFeedBack, the field that getUpdateCount and
     * setUpdateCount read and write.
     */
    public CircleUpdateEntity(long circleId, int updateCount) {
        this.circleId = circleId;
        this.countFeedBack = updateCount;
    }

    @Override
    public boolean equals(Object o) {
        CircleUpdateEntity o1 = (CircleUpdateEntity) o;
        return this.getCircleId() == o1.getCircleId();
    }

    /** From circleId alone, as equals. */
    @Override
    public int hashCode() {
        return (int) (circleId ^ (circleId >>> 32));
    }

    @Override
    public String toString() {
        return "CircleUpdateEntity{" +
                "circleId=" + circleId +
                ", countFeedBack=" + countFeedBack +
                '}';
    }

    public long getCircleId() {
        return circleId;
    }

    public void setCircleId(long circleId) {
        this.circleId = circleId;
    }

    public int getUpdateCount() {
        return countFeedBack;
    }

    public void setUpdateCount(int updateCount) {
        this.countFeedBack = updateCount;
    }
}
