/*
 * Stand-in for Google Play services' availability check (not served in a usable form): the
 * stand-ins in stubs/ are the services, so they are present.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context poContext) {
        // Always SUCCESS. The library checks the device.
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int piErrorCode) {
        return false;
    }

    public static Dialog getErrorDialog(int piErrorCode, Activity poActivity, int piRequestCode) {
        return new AlertDialog.Builder(poActivity).setMessage("Google Play services: " + piErrorCode).create();
    }
}
