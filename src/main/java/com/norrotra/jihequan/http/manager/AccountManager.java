/*
 * Wraps the account calls to the app's server and to WeChat URLs behind one shared instance. Each
 * public method hands a request to HttpUtils with an anonymous HttpClientUtilCallBack, and that
 * callback relays start, finish and transport failures to the caller's callback after a null
 * check. Replies from the app's server are JSON objects whose integer code of 0 means success. Any
 * other code goes to onFailure with the reply's msg, and a JSONException is reported as code 20001
 * with the error_20001 string. The four calls that return a UserEntity also save it through
 * SharedPreferencesHelper and MyApplication after notifying the caller, while the two WeChat
 * fetches parse the whole body straight into an entity.
 */
package com.norrotra.jihequan.http.manager;

import android.content.Context;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.HttpClientDao;
import com.norrotra.jihequan.http.HttpUtils;
import com.norrotra.jihequan.model.RegisterEntity;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.utils.SharedPreferencesHelper;
import com.norrotra.jihequan.wxapi.entity.WeixinUserInfoEntity;
import com.norrotra.jihequan.wxapi.entity.WxinAccessTokenEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {

    /**
     * The single shared instance, created lazily by getInstance; nothing here resets it.
     */
    private static AccountManager accountManager;
    /**
     * The Context from the first getInstance call, used to reach HttpUtils,
     * SharedPreferencesHelper and the error string resource.
     */
    private Context context;

    private AccountManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call only, so the Context given then is the one every
     * later request uses, and Context arguments on later calls are ignored.
     */
    public static AccountManager getInstance(Context context) {
        if (accountManager == null) {
            accountManager = new AccountManager(context);
        }
        return accountManager;
    }

    /**
     * Posts the username and password as a LoginParamsEntity. On a code-0 reply it turns data.User
     * into a UserEntity and gives the caller that entity, with the password the server returned as
     * the second argument. Only after that is the entity's password replaced by the plain password
     * passed in here; the entity is then saved locally and set on MyApplication. The same object
     * is handed to the caller, so a reference kept past onSuccess later shows the replaced
     * password.
     */
    public void toLogin(final String username, final String password,
                        final ManagerCallBack2<UserEntity, String> callBack)
            throws UnsupportedEncodingException {
        HttpUtils.getInstance(context).sendPostRequest(context,
                "http://203.0.113.10:8080/x1371/login/revert", new LoginParamsEntity(
                        username, password),
                new TypeToken<LoginParamsEntity>() {
                }.getType(), new HttpClientDao.HttpClientUtilCallBack<String>() {

                    @Override
                    public void onSuccess(String url, String returnContent) {
                        super.onSuccess(url, returnContent);
                        try {
                            // Example: a body of {"code":0,"data":{"User":{...}}} takes the
                            // success branch, and {"code":5,"msg":"..."} gives onFailure(5, msg).
                            // A body without a code key throws JSONException and ends in
                            // onFailure(20001, ...).
                            JSONObject jsonObject = new JSONObject(returnContent);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                Gson gson = new Gson();
                                UserEntity userEntity = new UserEntity();
                                // getString yields the nested User object as JSON text, which Gson
                                // then parses. A missing data or User key throws JSONException and
                                // so ends in the 20001 failure.
                                userEntity = gson.fromJson(jsonObject.getJSONObject("data").getString("User"),
                                        new TypeToken<UserEntity>() {
                                        }.getType());
                                // Read before the password is overwritten below, so the caller
                                // receives the server's value, not the one typed in.
                                String psd = userEntity.getPassword();
                                if (callBack != null) {
                                    callBack.onSuccess(userEntity, psd);
                                }
                                // This runs after the callback, so while onSuccess runs,
                                // MyApplication and the saved preferences still hold whatever user
                                // was there before.
                                userEntity.setPassword(password);
                                SharedPreferencesHelper.getInstance(AccountManager.this.context).saveUserEntity(userEntity);
                                MyApplication.setUserEntity(userEntity);
                            } else if (callBack != null) {
                                // On a non-zero code the local user and MyApplication are left as
                                // they were.
                                callBack.onFailure(code, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                // 20001, paired with the error_20001 string resource, is the code
                                // every manager in this package except MainManager uses for a
                                // reply that is not the expected JSON shape.
                                callBack.onFailure(20001, context.getString(R.string.error_20001));
                            }
                        }
                    }

                    @Override
                    public void onFailure(String url, HttpClientDao.ErrorCode errorCode) {
                        super.onFailure(url, errorCode);
                        if (callBack != null) {
                            // Transport-level failures pass through with the ErrorCode's own code
                            // and message, so callers get them on the same onFailure as server
                            // codes and cannot tell the two apart by method.
                            callBack.onFailure(errorCode.code(), errorCode.msg());
                        }
                    }

                    @Override
                    public void onStart(String url) {
                        // Start and finish are relayed without the URL, since the ManagerCallBack2
                        // hooks take no arguments.
                        super.onStart(url);
                        if (callBack != null) {
							callBack.onStart();
						}
                    }

                    @Override
                    public void onFinish(String url) {
                        super.onFinish(url);
                       if (callBack != null) {
						callBack.onFinish();
						}
                    }
                });
    }

    /**
     * Request body for the login post. As a non-static inner class, each instance also holds a
     * reference to the enclosing AccountManager.
     */
    public class LoginParamsEntity {
        private String username;
        private String password;

        public LoginParamsEntity(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return "LoginParamsEntity [username=" + username + ", password="
                    + password + "]";
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * 获取验证码,url为发送验证码的接口地址,phoneNum为用户输入的号码
     *
     * @param url 发送验证码的接口地址
     * @param phoneNum 手机号码
     * @param callBack 返回的内容
     */
    public void getAuthCode(String url, String phoneNum,
                            final ManagerCallBack<String> callBack) {
        // The endpoint comes from the caller; only the number is added, under the key phone.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone", phoneNum);
        HttpUtils.getInstance(context).sendGetRequest(url, map,
                new HttpClientDao.HttpClientUtilCallBack<String>() {
                    // Every hook checks callBack for null, so passing null still sends the request
                    // but drops every outcome.
                    @Override
                    public void onStart(String url) {
                        super.onStart(url);
                        if (callBack != null) {
                            callBack.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(String url, String returnContent) {
                        super.onSuccess(url, returnContent);
                        try {
                            JSONObject jsonObject = new JSONObject(returnContent);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                if (callBack != null) {
                                    // A code-0 reply carries nothing the caller is given, so
                                    // onSuccess receives null rather than the body.
                                    callBack.onSuccess(null);
                                }
                            } else if (callBack != null) {
                                callBack.onFailure(code,
                                        jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onFailure(20001, context.getString(R.string.error_20001));
                            }
                        }
                    }

                    @Override
                    public void onFailure(String url,
                                          HttpClientDao.ErrorCode errorCode) {
                        super.onFailure(url, errorCode);
                        if (callBack != null) {
                            callBack.onFailure(errorCode.code(),
                                    errorCode.msg());
                        }
                    }

                    @Override
                    public void onFinish(String url) {
                        super.onFinish(url);
                        if (callBack != null) {
                            callBack.onFinish();
                        }
                    }
                });
    }

    /**
     * 验证验证码
     *
     * @param authCode 验证码
     * @param callBack 返回的内容
     */
    public void authAuthCode(String authCode,
                             final ManagerCallBack<String> callBack) {
        // Unlike getAuthCode, this endpoint is fixed; the code is sent under the key authCode.
        String url = "http://203.0.113.10:8080/x1371/login/validateAuthCode";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("authCode", authCode);
        HttpUtils.getInstance(context).sendGetRequest(url, map,
                new HttpClientDao.HttpClientUtilCallBack<String>() {
                    @Override
                    public void onStart(String url) {
                        super.onStart(url);
                        if (callBack != null) {
                            callBack.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(String url, String returnContent) {
                        super.onSuccess(url, returnContent);
                        try {
                            JSONObject jsonObject = new JSONObject(returnContent);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                if (callBack != null) {
                                    // As in getAuthCode, success delivers null, and any non-zero
                                    // code reaches onFailure with the server's msg.
                                    callBack.onSuccess(null);
                                }
                            } else if (callBack != null) {
                                callBack.onFailure(code,
                                        jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onFailure(20001, context.getString(R.string.error_20001));
                            }
                        }

                    }

                    @Override
                    public void onFailure(String url,
                                          HttpClientDao.ErrorCode errorCode) {
                        super.onFailure(url, errorCode);
                        if (callBack != null) {
                            callBack.onFailure(errorCode.code(),
                                    errorCode.msg());
                        }
                    }

                    @Override
                    public void onFinish(String url) {
                        super.onFinish(url);
                        if (callBack != null) {
                            callBack.onFinish();
                        }
                    }
                });
    }

    /**
     * Posts the phone number and new password and, on success, treats the reply like a login.
     * data.User is parsed, and the caller gets it along with the server's password field. The
     * entity is then stored locally with newPassword in place of that field.
     */
    public void forgetPasswordSetNewPassword(String phoneNum,
                                             final String newPassword, final ManagerCallBack2<UserEntity, String> callBack)
            throws UnsupportedEncodingException {
        HttpUtils.getInstance(context).sendPostRequest(context,
                "http://203.0.113.10:8080/x1371/login/forgetPwd",
                new ForgetPasswordEntity(phoneNum, newPassword), new TypeToken<ForgetPasswordEntity>() {
                }.getType(),
                new HttpClientDao.HttpClientUtilCallBack<String>() {

                    @Override
                    public void onSuccess(String url, String returnContent) {
                        super.onSuccess(url, returnContent);
                        try {
                            JSONObject jsonObject = new JSONObject(returnContent);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                Gson gson = new Gson();
                                UserEntity userEntity = new UserEntity();
                                userEntity = gson.fromJson(jsonObject.getJSONObject("data").getString("User"),
                                        new TypeToken<UserEntity>() {
                                        }.getType());
                                String psd = userEntity.getPassword();
                                if (callBack != null) {
                                    callBack.onSuccess(userEntity, psd);
                                }
                                // The replacement comes after the callback, the same order as in
                                // toLogin, so the entity the caller received changes once
                                // onSuccess returns.
                                userEntity.setPassword(newPassword);
                                SharedPreferencesHelper.getInstance(AccountManager.this.context).saveUserEntity(userEntity);
                                MyApplication.setUserEntity(userEntity);
                            } else if (callBack != null) {
                                callBack.onFailure(code, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onFailure(20001, context.getString(R.string.error_20001));
                            }
                        }
                    }

                    @Override
                    public void onFailure(String url,
                                          HttpClientDao.ErrorCode errorCode) {
                        super.onFailure(url, errorCode);
                        if (callBack != null) {
                            callBack.onFailure(errorCode.code(),
                                    errorCode.msg());
                        }
                    }

                    @Override
                    public void onStart(String url) {
                        super.onStart(url);
                        if (callBack != null) {
							callBack.onStart();
						}
                    }

                    @Override
                    public void onFinish(String url) {
                        super.onFinish(url);
                        if (callBack != null) {
							callBack.onFinish();
						}
                    }
                });
    }

    /**
     * Request body for the password reset, carrying the phone and new password; like the other
     * request bodies here, it is a non-static inner class of AccountManager.
     */
    public class ForgetPasswordEntity {
        private String phone;
        private String newPassword;

        public ForgetPasswordEntity(String phone, String newPassword) {
            this.phone = phone;
            this.newPassword = newPassword;
        }

        @Override
        public String toString() {
            return "ForgetPasswordEntity [phone=" + phone + ", newPassword="
                    + newPassword + "]";
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getNewPassword() {
            return newPassword;
        }

        public void setNewPassword(String newPassword) {
            this.newPassword = newPassword;
        }
    }

    /**
     * Posts the caller-built RegisterEntity to the step2 registration endpoint. The password saved
     * locally is the separate password argument, since nothing here reads a password from
     * registEntity.
     */
    public void toRegist(RegisterEntity registEntity, final String password,
                         final ManagerCallBack2<UserEntity, String> callBack)
            throws UnsupportedEncodingException {
        HttpUtils.getInstance(context).sendPostRequest(context,
                "http://203.0.113.10:8080/x1371/register/step2", registEntity,
                new TypeToken<RegisterEntity>() {
                }.getType(),
                new HttpClientDao.HttpClientUtilCallBack<String>() {

                    @Override
                    public void onSuccess(String url, String returnContent) {
                        super.onSuccess(url, returnContent);
                        try {
                            JSONObject jsonObject = new JSONObject(returnContent);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                Gson gson = new Gson();
                                UserEntity userEntity = new UserEntity();
                                // The reply's user sits under data.LoginUserResult, not data.User
                                // as in the login and reset replies. A reply keyed User here would
                                // throw JSONException and report 20001.
                                userEntity = gson.fromJson(jsonObject.getJSONObject("data").getString("LoginUserResult"),
                                        new TypeToken<UserEntity>() {
                                        }.getType());

                                String psd = userEntity.getPassword();
                                if (callBack != null) {
                                    callBack.onSuccess(userEntity, psd);
                                }
                                // This is saved after the caller's onSuccess, the same order as in
                                // toLogin.
                                userEntity.setPassword(password);
                                SharedPreferencesHelper.getInstance(AccountManager.this.context).saveUserEntity(userEntity);
                                MyApplication.setUserEntity(userEntity);
                            } else if (callBack != null) {
                                callBack.onFailure(code, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onFailure(20001, context.getString(R.string.error_20001));
                            }
                        }
                    }

                    @Override
                    public void onFailure(String url,
                                          HttpClientDao.ErrorCode errorCode) {
                        super.onFailure(url, errorCode);
                        if (callBack != null) {
                            callBack.onFailure(errorCode.code(),
                                    errorCode.msg());
                        }
                    }

                    @Override
                    public void onStart(String url) {
                        super.onStart(url);
                        if (callBack != null) {
							callBack.onStart();
						}
                    }

                    @Override
                    public void onFinish(String url) {
                        super.onFinish(url);
                        if (callBack != null) {
							callBack.onFinish();
						}
                    }
                });
    }

    /**
     * Fetches a WeChat access token from a URL the caller has fully built, with no parameter map.
     * The whole body is parsed directly into a WxinAccessTokenEntity with no code check, so an
     * error body from WeChat still reaches onSuccess, with the fields absent from it left unset.
     */
    public void WXGetAccessToken(final String wxLoginUrl,
                                 final ManagerCallBack<WxinAccessTokenEntity> callBack) {
        HttpUtils.getInstance(context).sendGetRequest(wxLoginUrl, null,
                new HttpClientDao.HttpClientUtilCallBack<String>() {

                    @Override
                    public void onStart(String url) {
                        super.onStart(url);
                        if (callBack != null) {
                            callBack.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(String url, String returnContent) {
                        super.onSuccess(url, returnContent);
                        Gson gson = new Gson();
                        WxinAccessTokenEntity wxinAccessTokenEntity = new WxinAccessTokenEntity();
                        wxinAccessTokenEntity = gson.fromJson(returnContent,
                                new TypeToken<WxinAccessTokenEntity>() {
                                }.getType());
                        if (callBack != null) {
                            callBack.onSuccess(wxinAccessTokenEntity);
                        }
                    }

                    @Override
                    public void onFailure(String url,
                                          HttpClientDao.ErrorCode errorCode) {
                        super.onFailure(url, errorCode);
                        if (callBack != null) {
                            callBack.onFailure(errorCode.code(),
                                    errorCode.msg());
                        }
                    }

                    @Override
                    public void onFinish(String url) {
                        super.onFinish(url);
                        if (callBack != null) {
                            callBack.onFinish();
                        }
                    }
                });
    }

    /**
     * Follows WXGetAccessToken: a GET on the caller's URL with no parameter map, with the raw body
     * parsed as WeixinUserInfoEntity and passed to onSuccess without any code check.
     */
    public void WXGetUserInfo(final String wxgetUserInfo,
                              final ManagerCallBack<WeixinUserInfoEntity> callBack) {
        HttpUtils.getInstance(context).sendGetRequest(wxgetUserInfo, null,
                new HttpClientDao.HttpClientUtilCallBack<String>() {

                    @Override
                    public void onStart(String url) {
                        super.onStart(url);
                        if (callBack != null) {
                            callBack.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(String url, String returnContent) {
                        super.onSuccess(url, returnContent);
                        Gson gson = new Gson();
                        WeixinUserInfoEntity weixinUserInfoEntity = new WeixinUserInfoEntity();
                        weixinUserInfoEntity = gson.fromJson(returnContent,
                                new TypeToken<WeixinUserInfoEntity>() {
                                }.getType());
                        if (callBack != null) {
                            callBack.onSuccess(weixinUserInfoEntity);
                        }
                    }

                    @Override
                    public void onFailure(String url,
                                          HttpClientDao.ErrorCode errorCode) {
                        super.onFailure(url, errorCode);
                        if (callBack != null) {
                            callBack.onFailure(errorCode.code(),
                                    errorCode.msg());
                        }
                    }

                    @Override
                    public void onFinish(String url) {
                        super.onFinish(url);
                        if (callBack != null) {
                            callBack.onFinish();
                        }
                    }
                });
    }

    /**
     * Posts the WeChat profile values as a WxLoginParamsEntity to the register step2 endpoint
     * under the 1.1 path. It then handles the reply like toLogin, reading the user from data.User.
     */
    public void wxLogin(String nickname, final String unionid, String sex,
                        String headimgurl, final ManagerCallBack2<UserEntity, String> callBack)
            throws UnsupportedEncodingException {
        String url = "http://203.0.113.10:8080/x1371/register/1.1/step2";
        HttpUtils.getInstance(context).sendPostRequest(context, url,
                new WxLoginParamsEntity(nickname, unionid, sex, headimgurl),
                new TypeToken<WxLoginParamsEntity>() {
                }.getType(),
                new HttpClientDao.HttpClientUtilCallBack<String>() {

                    @Override
                    public void onSuccess(String url, String returnContent) {
                        super.onSuccess(url, returnContent);
                        try {
                            JSONObject jsonObject = new JSONObject(returnContent);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                Gson gson = new Gson();
                                UserEntity userEntity = new UserEntity();
                                userEntity = gson.fromJson(jsonObject.getJSONObject("data").getString("User"),
                                        new TypeToken<UserEntity>() {
                                        }.getType());

                                String psd = userEntity.getPassword();
                                if (callBack != null) {
                                    callBack.onSuccess(userEntity, psd);
                                }
                                // Before saving, the phone is set to a single space and the
                                // unionid goes into the password field. The stored user therefore
                                // carries these values rather than what the server sent, and both
                                // changes happen after the caller's onSuccess.
                                userEntity.setPhone(" ");
                                userEntity.setPassword(unionid);
                                SharedPreferencesHelper.getInstance(AccountManager.this.context).saveUserEntity(userEntity);
                                MyApplication.setUserEntity(userEntity);
                            } else if (callBack != null) {
                                callBack.onFailure(code, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onFailure(20001, context.getString(R.string.error_20001));
                            }
                        }
                    }

                    @Override
                    public void onFailure(String url,
                                          HttpClientDao.ErrorCode errorCode) {
                        super.onFailure(url, errorCode);
                        if (callBack != null) {
                            callBack.onFailure(errorCode.code(),
                                    errorCode.msg());
                        }
                    }

                    @Override
                    public void onStart(String url) {
                        super.onStart(url);
                        if (callBack != null) {
							callBack.onStart();
						}
                    }

                    @Override
                    public void onFinish(String url) {
                        super.onFinish(url);
                        if (callBack != null) {
							callBack.onFinish();
						}
                    }
                });
    }

    /**
     * Request body for wxLogin, holding the WeChat profile values exactly as passed in; no field
     * is checked or converted.
     */
    public class WxLoginParamsEntity {
        private String nickname;
        private String unionid;
        private String sex;
        private String headimgurl;

        public WxLoginParamsEntity(String nickname, String unionid, String sex,
                                   String headimgurl) {
            this.nickname = nickname;
            this.unionid = unionid;
            this.sex = sex;
            this.headimgurl = headimgurl;
        }

        @Override
        public String toString() {
            return "WxLoginParamsEntity [nickname=" + nickname + ", unionid="
                    + unionid + ", sex=" + sex + ", headimgurl=" + headimgurl
                    + "]";
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getUnionid() {
            return unionid;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }
    }
}
