package com.google.android.gms.common.api;

/**
 * Part of the stand-in for Google Play services (a sign-in service, which can't be had here):
 * an API a GoogleApiClient is built for, such as Games.API. The stand-in's client takes any.
 */
public final class Api {
}
