/*
 * Stand-in for Google Maps Android API v2 (a renderer, not served in a usable form): a plain
 * area that keeps the markers and the camera target. Only the members the project calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    private final LatLng ioTarget;
    private final Float ifZoom;

    CameraUpdate(LatLng poTarget, Float pfZoom) {
        ioTarget = poTarget;
        ifZoom = pfZoom;
    }

    void applyTo(GoogleMap poMap) {
        poMap.setCamera(ioTarget, ifZoom);
    }
}
