package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception for missing services. The advertising id
 * stand-in declares it but never throws it.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
