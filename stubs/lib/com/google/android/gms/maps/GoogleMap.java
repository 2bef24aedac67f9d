/*
 * Stand-in for Google Maps Android API v2 (a renderer, not served in a usable form): a plain
 * area that keeps the markers and the camera target. Only the members the project calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final List<Marker> ioMarkers = new ArrayList<Marker>();
    private final UiSettings ioUiSettings = new UiSettings();
    private final View ioView;
    private LatLng ioCameraTarget;
    private float ifZoom = 2;
    private int iiMapType;
    private boolean ibMyLocationEnabled;

    GoogleMap(Context poContext) {
        ioView = new View(poContext) {
            private final Paint ioPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas poCanvas) {
                poCanvas.drawColor(Color.rgb(0xE8, 0xEA, 0xE0));
                if (ioCameraTarget == null)
                    return;
                // 1 degree at zoom 17 is about 100000 px: marks around the target, at the centre
                double ldEscala = Math.pow(2, ifZoom) / 1.3;
                for (Marker loMarker : ioMarkers) {
                    float x = (float) (getWidth() / 2 + (loMarker.getPosition().longitude - ioCameraTarget.longitude) * ldEscala);
                    float y = (float) (getHeight() / 2 - (loMarker.getPosition().latitude - ioCameraTarget.latitude) * ldEscala);
                    if (loMarker.getIconResource() == 0) {
                        poCanvas.drawCircle(x, y, 18, ioPaint);
                        continue;
                    }
                    Drawable loIcono = getContext().getDrawable(loMarker.getIconResource());
                    loIcono.setBounds((int) x - 24, (int) y - 24, (int) x + 24, (int) y + 24);
                    loIcono.draw(poCanvas);
                }
            }
        };
    }

    View getView() {
        return ioView;
    }

    /**
     * The type is stored but never read, so every type draws the same flat background, while the
     * real map switches its tiles.
     */
    public void setMapType(int piMapType) {
        iiMapType = piMapType;
    }

    public Marker addMarker(MarkerOptions poOptions) {
        final Marker[] laMarker = new Marker[1];
        laMarker[0] = new Marker(poOptions, new Runnable() {
            public void run() {
                ioMarkers.remove(laMarker[0]);
                ioView.invalidate();
            }
        });
        ioMarkers.add(laMarker[0]);
        ioView.invalidate();
        return laMarker[0];
    }

    public void moveCamera(CameraUpdate poUpdate) {
        poUpdate.applyTo(this);
    }

    /**
     * Applies the update at once, the same as moveCamera, while the real GoogleMap moves the
     * camera gradually.
     */
    public void animateCamera(CameraUpdate poUpdate) {
        poUpdate.applyTo(this);
    }

    void setCamera(LatLng poTarget, Float pfZoom) {
        if (poTarget != null)
            ioCameraTarget = poTarget;
        if (pfZoom != null)
            ifZoom = pfZoom;
        ioView.invalidate();
    }

    public UiSettings getUiSettings() {
        return ioUiSettings;
    }

    /**
     * Only stored, so no location dot is drawn, while the real map shows the device's location
     * layer.
     */
    public void setMyLocationEnabled(boolean pbEnabled) {
        ibMyLocationEnabled = pbEnabled;
    }

    /** What the map shows, for a run to read. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(ioMarkers);
    }

    public LatLng getCameraTarget() {
        return ioCameraTarget;
    }
}
