/*
 * Stand-in for Google Maps (Play services cannot run here): a marker added to the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
