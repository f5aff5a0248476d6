/*
 * Holds one feedback entry, its content and creation time, read through two getters and printed by
 * toString; nothing here sets the fields.
 */
package com.norrotra.jihequan.model;

/**
 * 意见反馈.
 */
public class FeedbackEntity {

    private String content;
    private String createTime; // yyyy-MM-dd HH:mm:ss

    @Override
    public String toString() {
        return "FeedbackEntity{" + "content='" + content + '\'' + ", createTime='" + createTime
                + '\'' + '}';
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
