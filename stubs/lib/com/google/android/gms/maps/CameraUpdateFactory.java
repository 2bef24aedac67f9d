/*
 * Stand-in for Google Maps Android API v2 (a renderer, not served in a usable form): a plain
 * area that keeps the markers and the camera target. Only the members the project calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLng(LatLng poLatLng) {
        return new CameraUpdate(poLatLng, null);
    }

    public static CameraUpdate zoomTo(float pfZoom) {
        return new CameraUpdate(null, pfZoom);
    }

    public static CameraUpdate newLatLngZoom(LatLng poLatLng, float pfZoom) {
        return new CameraUpdate(poLatLng, pfZoom);
    }
}
