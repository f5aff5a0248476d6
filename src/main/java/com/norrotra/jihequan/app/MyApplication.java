/*
 * Holds process-wide state in static fields. onCreate fills the application context and the
 * installation id once per process. Other code sets and reads the remaining fields through static
 * accessors, so they last only as long as the process. Every field is null until it is set, and
 * nothing here synchronizes access to them.
 */
package com.norrotra.jihequan.app;

import android.app.Application;
import android.content.Context;

import com.norrotra.jihequan.easemob.jihe.domain.User;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.utils.Installation;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.Map;

public class MyApplication extends Application {

    public static Context mContext;
    public static String uuid;
    /** WeChat's answer to the last auth request, left here by WXEntryActivity for LoginActivity. */
    public static BaseResp resp;

    private static UserEntity userEntity;
    private static String easemobUserName;
    private static String userPsd;
    private static Map<String, User> userlist;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so keeping it in a static field
        // holds no screen in memory.
        mContext = getApplicationContext();
        uuid = Installation.getID(mContext);
    }

    public static UserEntity getUserEntity() {
        return userEntity;
    }

    public static void setUserEntity(UserEntity userEntity) {
        MyApplication.userEntity = userEntity;
    }

    public static void setEasemobUserName(String easemobUserName) {
        MyApplication.easemobUserName = easemobUserName;
    }

    public static void setUserPsd(String userPsd) {
        MyApplication.userPsd = userPsd;
    }

    public static Map<String, User> getUserlist() {
        return userlist;
    }

    public static void setUserlist(Map<String, User> userlist) {
        MyApplication.userlist = userlist;
    }
}
