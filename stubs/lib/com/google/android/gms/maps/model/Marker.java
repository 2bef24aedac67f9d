/*
 * Stand-in for Google Maps Android API v2 (a renderer, not served in a usable form): a plain
 * area that keeps the markers and the camera target. Only the members the project calls.
 */
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng ioPosition;
    private final BitmapDescriptor ioIcon;
    private final Runnable ioRemover;

    public Marker(MarkerOptions poOptions, Runnable poRemover) {
        ioPosition = poOptions.ioPosition;
        ioIcon = poOptions.ioIcon;
        ioRemover = poRemover;
    }

    public void remove() {
        ioRemover.run();
    }

    public LatLng getPosition() {
        return ioPosition;
    }

    /** The drawable of the icon, 0 when none was given. */
    public int getIconResource() {
        return ioIcon == null ? 0 : ioIcon.iiResource;
    }
}
