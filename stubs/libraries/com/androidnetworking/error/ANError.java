// Stand-in for the Fast Android Networking library's error: the HTTP status, or 0 when nothing
// answered. See README.md.
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int errorCode;

    public ANError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ANError(Throwable cause) {
        this(0, cause.getMessage(), cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
