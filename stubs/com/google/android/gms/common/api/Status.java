package com.google.android.gms.common.api;

/**
 * Part of the stand-in for Google Play services (a sign-in service, which can't be had here):
 * the status of an answer. The stand-in answers with code 0, success.
 */
public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
