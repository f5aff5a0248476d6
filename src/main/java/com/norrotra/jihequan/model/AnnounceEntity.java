package com.norrotra.jihequan.model;

import java.util.List;

/**
 * 圈子公告. content has the same item form that notice/publish sends: a list of DataItemEntity,
 * usually one "text" item.
 */
public class AnnounceEntity {

    private String createTime;
    private List<DataItemEntity> content;

    @Override
    public String toString() {
        return "AnnounceEntity{" + "createTime='" + createTime + '\'' + ", content=" + content + '}';
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<DataItemEntity> getContent() {
        return content;
    }
}
