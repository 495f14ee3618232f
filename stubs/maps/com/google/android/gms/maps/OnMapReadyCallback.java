/*
 * Stand-in for Google Maps (Play services cannot run here): the callback of getMapAsync.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
