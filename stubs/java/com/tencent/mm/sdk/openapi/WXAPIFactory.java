/*
 * Stand-in for the WeChat open SDK (WeChat sign-in). There is no WeChat app here: the stand-in
 * plays its part. sendReq only answers true, and WeChat's answer is whatever Intent a run or test sends to the app's
 * WXEntryActivity, with these extras:
 *   "wx_errcode" (int, BaseResp.ErrCode: 0 ok, -2 user cancel, -4 auth denied),
 *   "wx_code"    (String, the sign-in code, SendAuth.Resp.code),
 *   "wx_state"   (String, echoes SendAuth.Req.state, SendAuth.Resp.state).
 * handleIntent turns such an Intent into a SendAuth.Resp and calls handler.onResp on the calling
 * thread; an Intent without "wx_errcode" is not WeChat's and gives false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    public static final String EXTRA_ERR_CODE = "wx_errcode";
    public static final String EXTRA_CODE = "wx_code";
    public static final String EXTRA_STATE = "wx_state";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
