/*
 * Receives results coming back from the WeChat SDK. onCreate builds the API object and hands it
 * the launching intent, and onNewIntent does the same for an intent delivered to an existing
 * instance. The SDK then calls onResp, which publishes the response in a static field on
 * MyApplication for other code to read. onResp also logs denied, cancelled and unrecognised
 * outcomes, and finishes the activity.
 */
package com.norrotra.jihequan.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.ui.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信授权登录
 *
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getSimpleName();
    /**
     * This is created in onCreate and reused by onNewIntent, which the lifecycle only calls on an
     * instance that has already been created.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The response is stored before the switch, so every outcome, success or failure, replaces
        // the previous one.
        MyApplication.resp = baseResp;
        switch (baseResp.errCode) {
            // Denied and cancelled log the same message, and success logs nothing.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.i(TAG, "用户取消了登录");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.i(TAG, "用户取消了登录");
                break;
            case BaseResp.ErrCode.ERR_OK:
                break;
            default:
                Log.i(TAG, "未从微信接收到有效信息");
                break;
        }
        finish();
    }

    /**
     * 处理新传入的微信回调
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that later getIntent() calls return this intent instead of the
        // one that started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
}
