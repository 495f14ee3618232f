/*
 * Stand-in for Google Maps (Play services cannot run here): a map that only keeps its markers and
 * its camera, and shows them as plain text in the SupportMapFragment that made it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final SupportMapFragment fragment;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        fragment.showMap();
        return new Marker(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        fragment.showMap();
    }

    /** One line for the camera, then one line per marker: "title: snippet". */
    String describe() {
        StringBuilder text = new StringBuilder();
        if (camera != null) {
            text.append("Camera: ").append(camera.target.latitude).append(", ")
                    .append(camera.target.longitude).append(" zoom ").append(camera.zoom).append('\n');
        }
        for (MarkerOptions m : markers) {
            text.append(m.getTitle());
            if (m.getSnippet() != null) text.append(": ").append(m.getSnippet());
            text.append('\n');
        }
        return text.toString();
    }
}
