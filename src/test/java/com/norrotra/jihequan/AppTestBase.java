package com.norrotra.jihequan;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.norrotra.jihequan.http.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.Gson;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.ui.account.LoginActivity;
import com.norrotra.jihequan.ui.main.MainActivity;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets its own replacement server on loopback, the setting pointed at it, and the app's
 * singletons emptied, so that no cookie, user or context of an earlier test is left.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final String[] SINGLETON_HOLDERS = {"app.MyApplication", "http.HttpUtils",
            "http.ImageLoaderTools", "http.api.AccountApi", "http.api.CircleApi", "http.api.FeedApi",
            "http.api.FeedBackApi", "http.api.FriendApi", "http.api.NoticeApi", "http.api.ReportApi",
            "http.api.UserApi", "http.manager.AccountManager", "http.manager.FriendManager",
            "http.manager.MainManager", "ui.message.ChatUtil", "utils.SharedPreferencesHelper",
            "widget.dialog.DialogUtil", "media.MediaVoicePlayer"};

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        for (String name : SINGLETON_HOLDERS) {
            for (Field field : Class.forName("com.norrotra.jihequan." + name).getDeclaredFields()) {
                int mod = field.getModifiers();
                // MyApplication's mContext and uuid were set by this test's application
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
                        && !field.getName().equals("mContext") && !field.getName().equals("uuid")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        server = StubServer.start(0);
        System.setProperty(HttpUtils.SERVER_SETTING, server.baseUrl());
    }

    /** Lets the test's background calls end and post their results before the server stops. */
    @After
    public void stopServer() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // quiet for several checks in a row: a finished call may start the next one
        for (int quiet = 0, i = 0; quiet < 5 && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(20);
        }
        server.stop();
    }

    /** Runs the main looper, while the background calls go on, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits for the activity to start another, checks its class, and starts it. */
    protected <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Recreates the activity, its state saved and restored, as a rotation does; returns the new one. */
    protected <T extends Activity> T recreate(T activity) {
        ActivityController<T> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        return controller.recreate().get();
    }

    protected void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Registers a user on the server the way the register screens do, in a session of its own. */
    protected UserEntity registerUser(String phone, String nickname, String password) throws Exception {
        CookieManager cookies = new CookieManager();
        call(cookies, "/x1371/login/sendAuthCode?phone=" + phone, null);
        JSONObject body = new JSONObject().put("phone", phone).put("nickname", nickname)
                .put("password", password).put("sex", "男").put("authCode", server.lastAuthCode(phone));
        String reply = call(cookies, "/x1371/register/step2", body.toString());
        UserEntity user = new Gson().fromJson(new JSONObject(reply).getJSONObject("data")
                .getString("LoginUserResult"), UserEntity.class);
        user.setPassword(password);
        return user;
    }

    /** Registers a user and logs in through the login screen; returns the main screen it opens. */
    protected MainActivity logIn(String phone, String nickname, String password) throws Exception {
        registerUser(phone, nickname, password);
        return logInAs(phone, password);
    }

    protected MainActivity logInAs(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editPhoneNum, phone);
        type(login, R.id.editPassword, password);
        click(login, R.id.btnLogin);
        return next(login, MainActivity.class);
    }

    /** Runs one of the app's server calls off the main thread after the screens' own tasks, as theirs run. */
    protected <T> T background(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        AsyncTask.SERIAL_EXECUTOR.execute(task);
        return task.get();
    }

    protected String call(CookieManager cookies, String path, String body) throws Exception {
        URI uri = URI.create(server.baseUrl() + path);
        HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
        for (Map.Entry<String, List<String>> header
                : cookies.get(uri, Collections.<String, List<String>>emptyMap()).entrySet()) {
            conn.setRequestProperty(header.getKey(), String.join("; ", header.getValue()));
        }
        if (body != null) {
            conn.setDoOutput(true);
            conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        cookies.put(uri, conn.getHeaderFields());
        try (Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** A provider of the device's own data, as a test sets it up: queries only. */
    public abstract static class DeviceProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
