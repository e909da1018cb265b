package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception for services that need repair. The advertising
 * id stand-in declares it but never throws it.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
