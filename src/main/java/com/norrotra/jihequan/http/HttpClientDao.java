package com.norrotra.jihequan.http;

/**
 * The types of the asynchronous calls of {@link HttpUtils}: the callback, whose onStart runs on the
 * calling thread and whose other methods run on the main thread, and the error of a call that
 * failed.
 */
public class HttpClientDao {

    public static class HttpClientUtilCallBack<T> {
        public void onStart(String url) {
        }

        /** The whole body of the reply, whatever its code says. */
        public void onSuccess(String url, T returnContent) {
        }

        /** The call failed: no connection, or an HTTP error. */
        public void onFailure(String url, ErrorCode errorCode) {
        }

        public void onFinish(String url) {
        }
    }

    public static class ErrorCode {
        private final int code;
        private final String msg;

        public ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int code() {
            return code;
        }

        public String msg() {
            return msg;
        }
    }
}
