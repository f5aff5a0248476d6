/*
 * Sends the app's HTTP calls with HttpURLConnection and returns the reply body as a string. get
 * and post block the calling thread and check the JSON "code" field. sendGetRequest and
 * sendPostRequest make the same call on a thread pool and post the raw body, or the failure, to
 * the main thread. Every call goes through call, which rewrites the address with redirect,
 * percent-encodes it, adds the stored cookies and keeps the cookies of the reply.
 */
package com.norrotra.jihequan.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * All calls to the server. One cookie store serves every call, so the server's session carries
 * the login from one call to the next.
 */
public class HttpUtils {

    /** The setting that points the app's fixed server addresses at another server. */
    public static final String SERVER_SETTING = "jihequan.server";
    /**
     * redirect checks these in order and replaces the first one that starts the url; the last is
     * the WeChat API host, so the setting moves those calls too.
     */
    private static final String[] FIXED_HOSTS = {"http://203.0.113.10:8080", "http://203.0.113.1:8080",
            "https://api.weixin.qq.com"};
    private static final int TIMEOUT = 15000;

    private static HttpUtils httpUtils;
    private final Context context;
    private final CookieManager cookieManager = new CookieManager();
    private final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    /**
     * Bound to the main looper, so every callback after onStart runs on the UI thread, whichever
     * pool thread made the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private HttpUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized HttpUtils getInstance(Context context) {
        if (httpUtils == null) {
            httpUtils = new HttpUtils(context);
        }
        return httpUtils;
    }

    /** The url with a fixed server address replaced by the one the setting gives, if it is set. */
    public static String redirect(String url) {
        // A JVM system property, not an Android preference; when it is unset or empty, every url
        // stays as it is.
        String server = System.getProperty(SERVER_SETTING);
        if (server != null && !server.isEmpty()) {
            for (String host : FIXED_HOSTS) {
                if (url.startsWith(host)) {
                    return server + url.substring(host.length());
                }
            }
        }
        return url;
    }

    /** GET; returns the body, or throws the server's code and message when its code is not 0. */
    public String get(String url) throws ApiException {
        return checked(call("GET", url, null));
    }

    /** POST of a JSON body; as {@link #get}. */
    public String post(String url, String jsonBody) throws ApiException {
        return checked(call("POST", url, jsonBody));
    }

    public void sendGetRequest(String url, Map<String, Object> params,
                               HttpClientDao.HttpClientUtilCallBack<String> callBack) {
        // Each entry is appended as key=value, with '?' if the url has none yet and '&' after
        // that, so "list?x=1" with {page=2} gives "list?x=1&page=2". Keys go in as they are. A
        // null value is sent as "null", and spaces in values become '+'.
        StringBuilder full = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                full.append(full.indexOf("?") < 0 ? '?' : '&').append(param.getKey()).append('=');
                try {
                    full.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        send("GET", full.toString(), null, callBack);
    }

    public void sendPostRequest(Context context, String url, Object entity, Type type,
                                HttpClientDao.HttpClientUtilCallBack<String> callBack)
            throws UnsupportedEncodingException {
        send("POST", url, new Gson().toJson(entity, type), callBack);
    }

    private void send(final String method, final String url, final String body,
                      final HttpClientDao.HttpClientUtilCallBack<String> callBack) {
        callBack.onStart(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String content = call(method, url, body);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // onSuccess gets the body without checked, so a reply whose "code" is
                            // not 0 still arrives here, not in onFailure.
                            callBack.onSuccess(url, content);
                            callBack.onFinish(url);
                        }
                    });
                } catch (final ApiException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Every failure reaches the callback as code 99999 with the
                            // exception's message, whether the connection failed or the server
                            // answered with a status other than 200.
                            callBack.onFailure(url, new HttpClientDao.ErrorCode(99999, e.getMessage()));
                            callBack.onFinish(url);
                        }
                    });
                }
            }
        });
    }

    private String checked(String content) throws ApiException {
        try {
            JSONObject json = new JSONObject(content);
            // A reply without a "code" key counts as success. A "code" that is not a number makes
            // getInt throw, which lands in the 20001 branch, like a body that is not JSON.
            if (json.has("code") && json.getInt("code") != 0) {
                throw new ApiException(json.getInt("code"), json.optString("msg"));
            }
        } catch (JSONException e) {
            throw new ApiException(20001, context.getString(R.string.error_20001));
        }
        return content;
    }

    private String call(String method, String url, String body) throws ApiException {
        HttpURLConnection conn = null;
        try {
            // redirect runs before encoding. A url that URI.create rejects throws
            // IllegalArgumentException, which is caught below and becomes 99999.
            URI uri = URI.create(encodeUrl(redirect(url)));
            conn = (HttpURLConnection) new URL(uri.toASCIIString()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            for (Map.Entry<String, List<String>> header
                    : cookieManager.get(uri, Collections.<String, List<String>>emptyMap()).entrySet()) {
                for (String value : header.getValue()) {
                    conn.addRequestProperty(header.getKey(), value);
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // Cookies are stored before the status check, so cookies set by a reply other than 200
            // are kept as well.
            cookieManager.put(uri, conn.getHeaderFields());
            if (status != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 fails with the generic 99999 text; ApiException keeps
                // only the message.
                throw new ApiException(status, context.getString(R.string.error_99999));
            }
            return read(conn.getInputStream());
        } catch (IOException | IllegalArgumentException e) {
            throw new ApiException(99999, context.getString(R.string.error_99999));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Percent-encodes what may not stand in a URL as it is: spaces and non-ASCII characters. */
    private static String encodeUrl(String url) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (char c : url.toCharArray()) {
            // Only spaces, control characters, DEL and non-ASCII characters are encoded, so "a b"
            // becomes "a%20b". '%', '?' and '&' pass unchanged, so an already built query keeps
            // its meaning. URLEncoder writes a space as '+', which is turned into "%20".
            if (c <= ' ' || c > '~') {
                sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decoding once at the end keeps a multi-byte UTF-8 character whole, even when it spans
        // two reads.
        return out.toString("UTF-8");
    }
}
