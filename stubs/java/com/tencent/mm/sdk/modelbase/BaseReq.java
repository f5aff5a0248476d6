/*
 * Stand-in for the WeChat open SDK: a request to WeChat (see com.tencent.mm.sdk.openapi.WXAPIFactory).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
