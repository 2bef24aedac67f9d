/*
 * Small working replacement for dsbframework's GPSTracker (not served): the last known position
 * from the enabled providers.
 */
package com.dsbmobile.dsbframework.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GPSTracker {

    private Location ioLocation;

    public GPSTracker(Context poContext) {
        LocationManager loManager = (LocationManager) poContext.getSystemService(Context.LOCATION_SERVICE);
        for (String lsProveedor : loManager.getProviders(true)) {
            Location loUltima = loManager.getLastKnownLocation(lsProveedor);
            if (loUltima != null && (ioLocation == null || loUltima.getTime() > ioLocation.getTime()))
                ioLocation = loUltima;
        }
    }

    public boolean canGetLocation() {
        return ioLocation != null;
    }

    public double getLatitude() {
        return ioLocation == null ? 0 : ioLocation.getLatitude();
    }

    public double getLongitude() {
        return ioLocation == null ? 0 : ioLocation.getLongitude();
    }
}
