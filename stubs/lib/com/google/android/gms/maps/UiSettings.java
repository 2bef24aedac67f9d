/*
 * Stand-in for Google Maps Android API v2 (a renderer, not served in a usable form): a plain
 * area that keeps the markers and the camera target. Only the members the project calls.
 */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean ibMyLocationButtonEnabled = true;

    /**
     * Only stored; no button is drawn.
     */
    public void setMyLocationButtonEnabled(boolean pbEnabled) {
        ibMyLocationButtonEnabled = pbEnabled;
    }
}
