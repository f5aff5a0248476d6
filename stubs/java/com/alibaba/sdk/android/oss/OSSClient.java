/*
 * Replacement for the Aliyun OSS Android SDK: a small client of the storage the replacement
 * server hosts. An object is uploaded by HTTP PUT to <endpoint>/oss/<bucket>/<key>, which is then
 * its public URL, and downloaded by GET. Each request carries a Date header, so the server can
 * refuse one whose clock is off. A failure answer's code is the <Code> of an OSS-style XML error
 * body (<Error><Code>RequestTimeTooSkewed</Code><Message>...</Message></Error>), or else the
 * HTTP status as text, e.g. "404".
 */
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSRespInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OSSClient {

    private static final int TIMEOUT = 15000;
    private static final Pattern CODE = Pattern.compile("<Code>([^<]*)</Code>");
    private static final Pattern MESSAGE = Pattern.compile("<Message>([^<]*)</Message>");

    private final String endpoint;

    public OSSClient(String endpoint) {
        this.endpoint = endpoint;
    }

    /** Uploads the file under the key; returns the object's public URL. */
    public String putObject(String bucket, String key, File file) throws FileNotFoundException, OSSException {
        InputStream in = new FileInputStream(file);
        String url = endpoint + "/oss/" + bucket + "/" + key;
        HttpURLConnection conn = null;
        try {
            conn = open(url, "PUT");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(file.length());
            String type = URLConnection.guessContentTypeFromName(file.getName());
            conn.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            copy(in, out);
            out.close();
            check(conn);
            return url;
        } catch (IOException e) {
            throw new OSSException(new OSSRespInfo(null, 0), e.toString(), e);
        } finally {
            close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Downloads the object at the URL into the target file; no file is left behind on failure. */
    public void getObject(String url, File target) throws OSSException {
        HttpURLConnection conn = null;
        try {
            conn = open(url, "GET");
            check(conn);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                copy(in, out);
            } finally {
                close(in);
                out.close();
            }
        } catch (IOException e) {
            target.delete();
            throw new OSSException(new OSSRespInfo(null, 0), e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        conn.setRequestProperty("Date", format.format(new Date()));
        return conn;
    }

    /** Throws the server's error when the answer is not a success. */
    private static void check(HttpURLConnection conn) throws IOException, OSSException {
        int status = conn.getResponseCode();
        if (status / 100 == 2) {
            return;
        }
        String body = "";
        InputStream err = conn.getErrorStream();
        if (err != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(err, bytes);
            close(err);
            body = bytes.toString("UTF-8");
        }
        Matcher code = CODE.matcher(body);
        Matcher message = MESSAGE.matcher(body);
        throw new OSSException(new OSSRespInfo(code.find() ? code.group(1) : String.valueOf(status), status),
                message.find() ? message.group(1) : "HTTP " + status, null);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
