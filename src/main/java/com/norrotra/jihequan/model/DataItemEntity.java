package com.norrotra.jihequan.model;

import java.io.Serializable;

/**
 * One content item of a share, a circle description or an announcement: "text", "image" or
 * "voice". Serializable because a list of them travels in an Intent ("description").
 */
public class DataItemEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    private String type; // text / image / voice
    private String value; // 文字内容、图片或语音的地址
    /**
     * For an image "width,height", for a voice its seconds, "" for text.
     */
    private String length;

    public DataItemEntity() {
    }

    public DataItemEntity(String type) {
        this.type = type;
    }

    public DataItemEntity(String type, String value, String length) {
        this.type = type;
        this.value = value;
        this.length = length;
    }

    @Override
    public String toString() {
        return "DataItemEntity{" + "type='" + type + '\'' + ", value='" + value + '\''
                + ", length='" + length + '\'' + '}';
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLength() {
        return length;
    }
}
