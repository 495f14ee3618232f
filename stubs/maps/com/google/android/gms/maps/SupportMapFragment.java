/*
 * Stand-in for Google Maps (Play services cannot run here): instead of drawing a map, the
 * fragment's view lists the camera and each marker's title and snippet as plain text.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setPadding(16, 16, 16, 16);
        if (map != null) view.setText(map.describe());
        return view;
    }

    /** Hands the map to the callback on the main thread, after the caller has returned. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    void showMap() {
        if (getView() instanceof TextView) ((TextView) getView()).setText(map.describe());
    }
}
