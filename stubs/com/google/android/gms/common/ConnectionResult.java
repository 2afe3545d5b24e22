/*
 * Stand-in for Google Play services' connection result, written from the app's calls only.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
