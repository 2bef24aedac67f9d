/*
 * Stand-in for Google Maps Android API v2 (a renderer, not served in a usable form): a plain
 * area that keeps the markers and the camera target. Only the members the project calls.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private GoogleMap ioMap;

    @Override
    public View onCreateView(LayoutInflater poInflater, ViewGroup poContainer, Bundle poState) {
        ioMap = new GoogleMap(getActivity());
        return ioMap.getView();
    }

    public GoogleMap getMap() {
        return ioMap;
    }
}
