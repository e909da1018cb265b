package com.zalvetia.android.social;

/**
 * A failure reported by a social network, such as an HTTP status other than 200.
 */
public class SocialException extends Exception {

    public enum ErrorCode {
        UNEXPECTED
    }

    public SocialException(ErrorCode errorCode, String message) {
        super(message);
    }
}
