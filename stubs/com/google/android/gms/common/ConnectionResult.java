/*
 * Stand-in for Google Play services' ConnectionResult, which can't be had here: the failure that
 * GoogleApiClient.OnConnectionFailedListener receives. The stand-in client never fails by itself.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
