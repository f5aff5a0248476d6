package com.norrotra.jihequan.http;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.norrotra.jihequan.http.manager.ManagerCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.UUID;

/**
 * The app's files on Aliyun OSS: uploads local files under fresh keys and downloads files by URL.
 * The endpoint goes through {@link HttpUtils#redirect}, so the URLs handed out point at the server
 * actually used.
 */
public class HttpALiYun {

    private static final String ENDPOINT = "http://203.0.113.10:8080";
    private static final String BUCKET = "jihequan";
    private static final int CODE_NO_ANSWER = 99999;

    private static HttpALiYun httpALiYun;

    private HttpALiYun() {
    }

    public static synchronized HttpALiYun getInstance(Context context) {
        if (httpALiYun == null) {
            httpALiYun = new HttpALiYun();
        }
        return httpALiYun;
    }

    /**
     * Uploads the files one by one, each under a new key, on the calling thread; returns their
     * public URLs in the same order.
     */
    public String[] uploadFiles(String[] localPaths) throws FileNotFoundException, OSSException {
        OSSClient client = new OSSClient(HttpUtils.redirect(ENDPOINT));
        String[] urls = new String[localPaths.length];
        for (int i = 0; i < localPaths.length; i++) {
            if (localPaths[i] == null) {
                throw new FileNotFoundException("no file path");
            }
            File file = new File(localPaths[i]);
            urls[i] = client.putObject(BUCKET, newKey(file.getName()), file);
        }
        return urls;
    }

    /**
     * Downloads the file at the URL into targetPath, a file path or a directory (the file then
     * takes the URL's last segment as its name). onStart runs on the calling thread; onSuccess
     * with the local path or onFailure, then onFinish, run on the main thread.
     */
    public void downLoadFile(final String url, final String targetPath, final ManagerCallBack<String> callBack) {
        callBack.onStart();
        new AsyncTask<Void, Void, Exception>() {
            private File target;

            @Override
            protected Exception doInBackground(Void... params) {
                if (targetPath == null) {
                    return new FileNotFoundException("no target path");
                }
                target = new File(targetPath);
                if (target.isDirectory()) {
                    target = new File(target, url.substring(url.lastIndexOf('/') + 1));
                }
                try {
                    new OSSClient(HttpUtils.redirect(ENDPOINT)).getObject(HttpUtils.redirect(url), target);
                    return null;
                } catch (OSSException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                if (e == null) {
                    callBack.onSuccess(target.getPath());
                } else {
                    // The server's HTTP status, or 99999 when no answer came.
                    int status = e instanceof OSSException ? ((OSSException) e).getOssRespInfo().getStatusCode() : 0;
                    callBack.onFailure(status != 0 ? status : CODE_NO_ANSWER, e.getMessage());
                }
                callBack.onFinish();
            }
        }.execute();
    }

    /** A new random key that keeps the file's extension, e.g. "3f2a...9c.jpg". */
    private static String newKey(String fileName) {
        String key = UUID.randomUUID().toString().replace("-", "");
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0 && fileName.substring(dot + 1).matches("[A-Za-z0-9]{1,8}")) {
            key += fileName.substring(dot);
        }
        return key;
    }
}
