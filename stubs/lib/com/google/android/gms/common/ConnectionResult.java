/*
 * Stand-in for Google Play services' ConnectionResult (not served in a usable form): the
 * constant the project compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
