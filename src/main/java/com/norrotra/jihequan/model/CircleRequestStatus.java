package com.norrotra.jihequan.model;

/**
 * State of a request to join a circle. id 0 means no request was found. dealStatus is one of
 * CIRCLE_REQUEST_JOIN, CIRCLE_AGREE_JOIN or CIRCLE_REFUSED_JOIN.
 */
public class CircleRequestStatus {

    private long id;
    private String dealStatus;
    private String dealName; // 处理人
    private String dealTime; // ISO-8601, e.g. 2016-01-02T03:04:05.000+08:00

    @Override
    public String toString() {
        return "CircleRequestStatus{" + "id=" + id + ", dealStatus='" + dealStatus + '\''
                + ", dealName='" + dealName + '\'' + ", dealTime='" + dealTime + '\'' + '}';
    }

    public long getId() {
        return id;
    }

    public String getDealStatus() {
        return dealStatus;
    }

    public String getDealName() {
        return dealName;
    }

    public String getDealTime() {
        return dealTime;
    }
}
