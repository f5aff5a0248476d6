/*
 * Replacement for the EaseMob chat SDK 2.x: the callback of login and sendMessage in the
 * in-process chat of com.easemob.chat.EMChatManager.
 */
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
