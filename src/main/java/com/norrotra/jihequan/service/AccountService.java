/*
 * Does logout work on the IntentService worker thread when it receives the logout action; any
 * other action is only logged. Logout stops push delivery, ends the chat session, wipes the local
 * contacts, circles, circle updates and messages through the content provider, and clears stored
 * preferences. It then tells the server and drops the user held in memory.
 */
package com.norrotra.jihequan.service;

import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.api.AccountApi;
import com.norrotra.jihequan.provider.JihequanContract;
import com.norrotra.jihequan.utils.SharedPreferencesHelper;
import com.easemob.chat.EMChatManager;

public class AccountService extends ServiceBase {
    private static final String TAG = AccountService.class.getSimpleName();

    public AccountService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "action: " + action);

        if (action.equals("com.norrotra.jihequan.logout")) {
            logout();
        }

    }

    private void logout() {
        if(!JPushInterface.isPushStopped(context)){
            JPushInterface.setAliasAndTags(context, "", null);
            JPushInterface.stopPush(context);
        }
        EMChatManager.getInstance().logout();
        // A null selection removes every row of each table. Local data is cleared before the
        // server call, so a failed request still leaves the device logged out locally.
        contentResolver.delete(JihequanContract.Contacts.CONTENT_URI, null, null);
        contentResolver.delete(JihequanContract.Circles.CONTENT_URI, null, null);
        contentResolver.delete(JihequanContract.Circles.CIRCLE_UPDATES_URI, null, null);
        contentResolver.delete(JihequanContract.Messages.CONTENT_URI, null, null);
        SharedPreferencesHelper.getInstance(this).clear();
        // 通知服务器注销
        try {
            AccountApi.getInstance(context).logout();
        } catch (ApiException e) {
            e.printStackTrace();
        }
        MyApplication.setUserEntity(null);
        MyApplication.resp = null;
    }


}
