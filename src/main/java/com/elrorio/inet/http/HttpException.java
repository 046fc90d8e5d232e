package com.elrorio.inet.http;

/**
 * A failure of an HTTP request: a malformed URL, a broken connection or a bad response.
 */
public class HttpException extends Exception {

    public static int branchFlag;

    public HttpException() {
    }

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
