/*
 * Replacement for the Aliyun OSS Android SDK: what the storage server answered to a failed
 * request. Both are empty (null, 0) when no answer came.
 */
package com.alibaba.sdk.android.oss.model;

public class OSSRespInfo {

    private final String code;
    private final int statusCode;

    public OSSRespInfo(String code, int statusCode) {
        this.code = code;
        this.statusCode = statusCode;
    }

    /** The error code the server gave, such as "RequestTimeTooSkewed" or "NoSuchKey". */
    public String getCode() {
        return code;
    }

    /** The HTTP status of the answer. */
    public int getStatusCode() {
        return statusCode;
    }
}
