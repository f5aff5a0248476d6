/*
 * Groups user-related server calls: the circles a user has joined, the latest Android version,
 * sending an auth code, and profile edits. Every single-field profile setter goes through
 * modifyUserInfo. It posts {"data": value} to a profile path, parses the returned user and carries
 * over the cached password. It then saves that user to SharedPreferences and to the
 * application-wide entity, so both hold the same data. modifyAvatar first uploads the image
 * through HttpALiYun and sends back the value it returns. modifyPsd updates the cached password
 * itself. Failures become ApiException codes 20001 to 20005.
 */
package com.norrotra.jihequan.http.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.HttpALiYun;
import com.norrotra.jihequan.http.HttpUtils;
import com.norrotra.jihequan.model.AppVersionEntity;
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.utils.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要针对业务中的用户相关的操作的接口，如修改用户名等
 */
public class UserApi {
    private static final String TAG = UserApi.class.getSimpleName();
    /**
     * Created on the first getInstance call; later calls reuse it and ignore their Context.
     */
    private static UserApi userApi;
    private Context context;

    private UserApi(Context context) {
        this.context = context;
    }

    public static UserApi getInstance(Context context) {
        if (userApi == null) {
            userApi = new UserApi(context);
        }

        return userApi;
    }


    /**
     * 获取指定用户的圈子
     */
    public List<CircleItemEntity> getCircleByUserId(long userId) throws ApiException {
        // The parameters sit in a HashMap, so their order in the query follows HashMap iteration
        // rather than insertion. ts is always sent as 0.
        Map<String, Object> tempRequest = new HashMap<>();
        tempRequest.put("userId", userId);
        tempRequest.put("ts", 0);
        StringBuilder request = new StringBuilder("http://203.0.113.1:8080/x1371/circle/query/all/joined");
        request.append("?");
        for (String key : tempRequest.keySet()) {
            // Each pair ends with "&", which gives for example "?userId=42&ts=0&" before the
            // trailing separator is removed.
            request.append(String.format("%s=%s&", key, tempRequest.get(key)));
        }
        // The map is never empty here, so the last character is always the trailing "&".
        request.deleteCharAt(request.length() - 1);
        String response = HttpUtils.getInstance(context).get(request.toString());
        try {
            JSONObject jsonObject = new JSONObject(response);
            Gson gson = new Gson();
            List<CircleItemEntity> myCircles = gson.fromJson(
                    jsonObject.getJSONObject("data")
                            .getString("circles"),
                    new TypeToken<List<CircleItemEntity>>() {
                    }.getType());
            return myCircles;
        } catch (JSONException e) {
            e.printStackTrace();
            // Raised when the body is not JSON or data.circles is missing.
            throw new ApiException(20001, context.getResources().getString(R.string.error_20001));
        }
    }

    // 获得最新版本的信息
    public AppVersionEntity getLatestVersion() {
        try {
            String url = "http://203.0.113.1:8080/x1371/version/fetch?osType=ANDROID";
            String response = HttpUtils.getInstance(context).get(url);
            Log.d(TAG, "latest version: " + response);
            JSONObject jsonObject = new JSONObject(response);
            Gson gson = new Gson();
            AppVersionEntity version = gson.fromJson(
                    jsonObject.getJSONObject("data")
                            .getString("Version"),
                    new TypeToken<AppVersionEntity>() {
                    }.getType());
            return version;
        } catch (ApiException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 修改个人信息公开状态
     */
    public void modifyPersonDataStatus(boolean isOpen) throws ApiException {
        // Boolean settings are sent as the string "1" for true and "-1" for false;
        // modifySystemPush uses the same encoding.
        modifyUserInfo(String.format("http://203.0.113.1:8080/x1371/profile/%s", "openInfo"), isOpen ? "1" : "-1");
    }


    /**
     * 修改系统消息收取状态
     */
    public void modifySystemPush(boolean isPush) throws ApiException {
        modifyUserInfo(String.format("http://203.0.113.1:8080/x1371/profile/%s", "sysPush"), isPush ? "1" : "-1");
    }


    /**
     * 修改个性签名
     */
    public void modifySignature(String signature) throws ApiException {
        modifyUserInfo(String.format("http://203.0.113.1:8080/x1371/profile/%s", "signature"), signature);
    }


    /**
     * 修改性别
     */
    public void modifySex(String sex) throws ApiException {
        modifyUserInfo(String.format("http://203.0.113.1:8080/x1371/profile/%s", "sex"), sex);
    }


    /**
     * 修改昵称
     */
    public void modifyNikeName(String name) throws ApiException {
        modifyUserInfo(String.format("http://203.0.113.1:8080/x1371/profile/%s", "name"), name);
    }


    /**
     * 发送验证码
     */
    public void sendAuthCode(String phone) throws ApiException {
        // With only one key, no "&" separator is needed, so the query is "?phone=" followed by the
        // value as given.
        Map<String, Object> tempRequest = new HashMap<>();
        tempRequest.put("phone", phone);
        StringBuilder request = new StringBuilder("http://203.0.113.1:8080/x1371/login/sendAuthCode");
        request.append("?");
        for (String key : tempRequest.keySet()) {
            request.append(String.format("%s=%s", key, tempRequest.get(key)));
        }
        HttpUtils.getInstance(this.context).get(request.toString());
    }


    /**
     * 修改登陆密码
     */
    public void modifyPsd(String oldPsd, String newPsd) throws ApiException {

        JSONObject request = new JSONObject();
        try {
            request.put("oldPassword", oldPsd);
            request.put("newPassword", newPsd);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(20002, context.getResources().getString(R.string.error_20002));
        }
        // Unlike modifyUserInfo, the response is not parsed, so the stored user is not refreshed
        // from the server here.
        HttpUtils.getInstance(this.context).post(String.format("http://203.0.113.1:8080/x1371/profile/%s", "pswd"), request.toString());
        // the splash logs in again with the cached password
        MyApplication.getUserEntity().setPassword(newPsd);
        // This runs only if the post did not throw, so a failed change leaves the old password
        // cached.
        SharedPreferencesHelper.getInstance(context).saveUserEntity(MyApplication.getUserEntity());
    }


    /**
     * 修改头像
     */
    public void modifyAvatar(String avatar) throws ApiException {

        String data;
        try {
            // Only one path is passed, so only the first element of the result is read. This call
            // uses MyApplication.mContext rather than the stored context.
            data = HttpALiYun.getInstance(MyApplication.mContext).uploadFiles(new String[]{avatar})[0];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new ApiException(20003, context.getResources().getString(R.string.error_20003));
        } catch (OSSException e) {
            e.printStackTrace();
            // 请求时间与服务器时间偏差过大
            if (!TextUtils.isEmpty(e.getOssRespInfo().getCode()) && e.getOssRespInfo().getCode().equals("RequestTimeTooSkewed")) {
                throw new ApiException(20005, context.getResources().getString(R.string.error_20005));
            } else {
                throw new ApiException(20004, context.getResources().getString(R.string.error_20004));
            }
        }

        // A null or empty upload result is treated as an upload failure, so the profile is not
        // changed.
        if (TextUtils.isEmpty(data)) {
            throw new ApiException(20004, context.getResources().getString(R.string.error_20004));
        }
        modifyUserInfo(String.format("http://203.0.113.1:8080/x1371/profile/%s", "changeAvatar"), data);
    }


    /**
     * 修改用户信息
     */
    private void modifyUserInfo(String url, String data) throws ApiException {

        JSONObject request = new JSONObject();
        try {
            request.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(20002, context.getResources().getString(R.string.error_20002));
        }
        String response = HttpUtils.getInstance(this.context).post(url, request.toString());
        try {
            JSONObject jsonObject = new JSONObject(response);
            Gson gson = new Gson();
            UserEntity userEntity = gson.fromJson(
                    jsonObject.getJSONObject("data")
                            .getString("User"),
                    new TypeToken<UserEntity>() {
                    }.getType());
            // Reads the password from the current in-memory user before that user is replaced
            // below, so the new entity keeps it.
            userEntity.setPassword(MyApplication.getUserEntity().getPassword());
            SharedPreferencesHelper.getInstance(context).saveUserEntity(userEntity);
            // The user is persisted first and then swapped into memory; a parse failure above
            // leaves both unchanged.
            MyApplication.setUserEntity(userEntity);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(20001, context.getResources().getString(R.string.error_20001));
        }
    }
}
