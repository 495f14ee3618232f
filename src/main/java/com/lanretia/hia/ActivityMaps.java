/*
 * Shows a Google map in one of two modes, chosen by the "tag_berita" extra. The map arrives
 * asynchronously: onCreate requests it with getMapAsync, and only onMapReady stores mMap.
 * onMapReady then either places the single news marker or calls getData, so every use of mMap
 * comes after it is set. In relawan mode getData loads one JSON array of kecamatan records and
 * draws a marker for each one.
 */
package com.lanretia.hia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanretia.hia.Object.DataPeta;
import com.lanretia.hia.Utils.ErrorHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * With "tag_berita" the map shows one news location (the doubles "latitude" and "longitude");
 * otherwise it shows one marker per kecamatan with its DPT and the volunteers counted there.
 */
public class ActivityMaps extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs, so getData must not be called before that point.
     */
    private GoogleMap mMap;
    private boolean tag_berita;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Read once here for the title and again in onMapReady to pick the mode. If the extra is
        // absent, the relawan map is shown.
        tag_berita = getIntent().getBooleanExtra("tag_berita", false);
        if (tag_berita) {
            getSupportActionBar().setTitle("Lokasi Berita");
        } else {
            getSupportActionBar().setTitle("Peta Relawan");
        }

        // Built in both modes, but only getData sends a request to it, and getData runs only in
        // relawan mode.
        url = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version)
                + getString(R.string.peta_relawan);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The callback runs later on the main thread, so onCreate returns before any marker
        // exists.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if (tag_berita) {
            // Missing coordinate extras default to 0, which places the marker at latitude 0,
            // longitude 0.
            LatLng lokasi = new LatLng(getIntent().getDoubleExtra("latitude", 0),
                    getIntent().getDoubleExtra("longitude", 0));
            mMap.addMarker(new MarkerOptions().position(lokasi).title("Lokasi Berita"));
            // Zoom 15 here is closer than the zoom 12 that getData uses, so a single news spot is
            // shown more closely than the kecamatan markers.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lokasi, 15));
        } else {
            getData();
        }
    }

    /**
     * Every DataPeta value is a string; the coordinates are parsed only to place the markers.
     */
    private void getData() {
        // No progress dialog is shown, so markers simply appear whenever the reply arrives.
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.length() == 0) {
                                Toast.makeText(ActivityMaps.this, "Tidak ada data", Toast.LENGTH_LONG).show();
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    DataPeta peta = new DataPeta();
                                    peta.setIdKec(json.getString("id_kecamatan"));
                                    peta.setNamaKecamatan(json.getString("namaKecamatan"));
                                    peta.setLatitude(json.getString("latitude"));
                                    peta.setLongitude(json.getString("longitude"));
                                    peta.setDpt(json.getString("dpt"));
                                    peta.setTotal(json.getString("total"));
                                    peta.setPersen(json.getString("persen"));
                                    LatLng posisi = new LatLng(Double.parseDouble(peta.getLatitude()),
                                            Double.parseDouble(peta.getLongitude()));
                                    // Example: dpt "1200", total "30" and persen "2.5" give the
                                    // snippet "DPT : 1200, Relawan : 30 (2.5%)". persen is shown
                                    // exactly as the server sends it and is not computed from the
                                    // other two values.
                                    mMap.addMarker(new MarkerOptions().position(posisi)
                                            .title(peta.getNamaKecamatan())
                                            .snippet("DPT : " + peta.getDpt() + ", Relawan : " + peta.getTotal()
                                                    + " (" + peta.getPersen() + "%)"));
                                    // Only the first record moves the camera, so the view centres
                                    // on whichever kecamatan the server lists first.
                                    if (i == 0) {
                                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posisi, 12));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A JSONException stops the loop, but markers already added for
                            // earlier records stay on the map.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error only shows a toast, and the map stays empty because no retry is made.
                ErrorHandler handler = new ErrorHandler();
                Toast.makeText(ActivityMaps.this, handler.Handle_Error(error, ActivityMaps.this),
                        Toast.LENGTH_LONG).show();
            }
        });

        RequestQueue queue = CustomVolleyRequest.getInstance(this).getRequestQueue();
        queue.add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
