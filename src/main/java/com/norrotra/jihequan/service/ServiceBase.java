/*
 * Base for the app's IntentService workers. onCreate fills in the broadcast manager, content
 * resolver and application context that subclasses use from onHandleIntent, which runs after
 * onCreate. Errors go back to the UI as local broadcasts, and requireNetwork lets a subclass stop
 * before an API call.
 */
package com.norrotra.jihequan.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.utils.Utils;

public abstract class ServiceBase extends IntentService {
    protected LocalBroadcastManager broadcastManager;
    protected ContentResolver contentResolver;
    protected Context context;
    public ServiceBase(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(getApplication());
        contentResolver = getContentResolver();
        context = getApplicationContext();
    }

    protected void sendErrorMessage(String errorMsg, String action) {
        Intent i = new Intent(action);
        // The error text travels under the commandType extra, and receivers registered for the
        // given action read it from there.
        i.putExtra("com.norrotra.jihequan.commandType", errorMsg);
        broadcastManager.sendBroadcast(i);
    }

    protected void sendErrorMessage(int errorMsgId, String action) {
        sendErrorMessage(getResources().getString(errorMsgId), action);
    }

    /**
     * Throws code 99999 when the device is offline. It reads context, so it works only after
     * onCreate.
     */
    protected void requireNetwork() throws ApiException {
        if (!Utils.isOnline(getApplicationContext())) {
            throw new ApiException(99999, context.getResources().getString(R.string.error_99999));
        }
    }
}
