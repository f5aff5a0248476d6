package com.norrotra.jihequan.app;

/**
 * An error of a server call: the server's code and message, or one of the app's own codes
 * (20001-20005, 99999) with its text. Callers show getMessage().
 */
public class ApiException extends Exception {

    public ApiException(int code, String message) {
        super(message);
    }
}
