/*
 * Replacement for the Aliyun OSS Android SDK: a failed upload or download. getOssRespInfo() is
 * never null; its code is null when the server could not be reached.
 */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    private final OSSRespInfo ossRespInfo;

    public OSSException(OSSRespInfo ossRespInfo, String message, Throwable cause) {
        super(message, cause);
        this.ossRespInfo = ossRespInfo;
    }

    public OSSRespInfo getOssRespInfo() {
        return ossRespInfo;
    }
}
