/*
 * Shows the detail of one news item, fetched from the server by the id passed in the launching
 * Intent. onCreate builds the request URL once, binds the views and calls getData, and
 * swipe-to-refresh calls getData again with the same URL. getData sends a Volley GET request. Its
 * success callback parses the JSON, fills each text view with a fallback text when a field is
 * missing, keeps the coordinates in fields and loads the picture with Picasso. The maps menu item
 * later reads those stored coordinates and opens ActivityMaps with them.
 */
package com.lanretia.hia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanretia.hia.Utils.ErrorHandler;
import com.lanretia.hia.Utils.Formater;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailBerita extends AppCompatActivity {

    private ImageView imageBerita;
    private TextView tvTgl,tvJudul,tvIsi,tvKategori,tvLokasi,tvNama;
    /**
     * Filled by each successful response. latitude and longitude are also read by
     * onOptionsItemSelected, and they stay null until the first response has been parsed.
     */
    private String url,image,nama,kategori,judul,isi,namaUser,namaJaringan,latitude,longitude,lokasi,id_berita,date_create;
    private Formater formater = new Formater();
    private SwipeRefreshLayout refresh_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_berita);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // String concatenation turns a missing "judul" extra into the title "Berita null".
        getSupportActionBar().setTitle("Berita "+getIntent().getStringExtra("judul"));
        id_berita = getIntent().getStringExtra("id_berita");

        // The id is appended as-is to domain + path + version + detail_berita, so a missing extra
        // ends the URL with "null". The URL is built once here and reused by every refresh.
        url = getString(R.string.domain)+getString(R.string.path)+getString(R.string.version)+getString(R.string.detail_berita)+id_berita;

        refresh_layout = (SwipeRefreshLayout)findViewById(R.id.refresh_layout);
        imageBerita = (ImageView)findViewById(R.id.imageBerita);
        tvTgl = (TextView)findViewById(R.id.tvTgl);
        tvJudul = (TextView)findViewById(R.id.tvJudul);
        tvIsi = (TextView)findViewById(R.id.tvIsi);
        tvKategori = (TextView)findViewById(R.id.tvKategori);
        tvLokasi = (TextView)findViewById(R.id.tvLokasi);
        tvNama = (TextView)findViewById(R.id.tvNama);

        refresh_layout.setColorSchemeResources(R.color.colorAccent,R.color.colorPrimary);
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        getData();
    }

    private void getData(){
        // The spinner is turned on for each request. Both callbacks turn it off, so it also stops
        // after a parse error or a network error.
        refresh_layout.setRefreshing(true);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                refresh_layout.setRefreshing(false);

                try {
                    // getString throws if a key is missing. The parse then stops there, and views
                    // not yet reached keep their previous text. A JSON null comes back as the text
                    // "null", which is why every field below is compared against "null".
                    JSONObject jsonObject = new JSONObject(response);
                    nama = jsonObject.getString("nama");
                    kategori = jsonObject.getString("kategori");
                    judul = jsonObject.getString("judul");
                    isi = jsonObject.getString("isi");
                    lokasi = jsonObject.getString("lokasi");
                    latitude = jsonObject.getString("latitude");
                    longitude = jsonObject.getString("longitude");
                    image = jsonObject.getString("image");
                    date_create = jsonObject.getString("date_create");
                    namaUser = jsonObject.getString("namaUser");
                    namaJaringan = jsonObject.getString("namaJaringan");

                    // A sender is shown only when exactly one of the three names is present. For
                    // example, nama and namaUser are "null" and namaJaringan is "X", which gives
                    // "Pengirim : Jaringan X". Two or more names, or none at all, fall through to
                    // the not-available text.
                    if (nama.equalsIgnoreCase("null") && namaUser.equalsIgnoreCase("null") && !namaJaringan.equalsIgnoreCase("null")){
                        tvNama.setText("Pengirim : Jaringan "+namaJaringan);
                    } else if (nama.equalsIgnoreCase("null") && namaJaringan.equalsIgnoreCase("null") && !namaUser.equalsIgnoreCase("null")){
                        tvNama.setText("Pengirim : "+namaUser);
                    } else if (namaUser.equalsIgnoreCase("null") && namaJaringan.equalsIgnoreCase("null") && !nama.equalsIgnoreCase("null")){
                        tvNama.setText("Pengirim : "+nama);
                    }else {
                        tvNama.setText(getString(R.string.text_not_avail));
                    }


                    if (kategori.equalsIgnoreCase("null")){
                        tvKategori.setText(getString(R.string.text_not_avail));
                    }else {
                        tvKategori.setText("Kategori " + kategori);
                    }

                    if (judul.equalsIgnoreCase("null")){
                        tvJudul.setText(getString(R.string.text_not_avail));
                    }else {
                        tvJudul.setText( judul);
                    }

                    if (isi.equalsIgnoreCase("null")){
                        tvIsi.setText(getString(R.string.text_not_avail));
                    }else {
                        tvIsi.setText(isi);
                    }

                    if (lokasi.equalsIgnoreCase("null")){
                        tvLokasi.setText(getString(R.string.text_not_avail));
                    }else {
                        tvLokasi.setText("Lokasi "+lokasi );
                    }

                    // The coordinates become "0" so that Double.parseDouble in the menu handler
                    // never receives "null", which would throw NumberFormatException.
                    if (latitude.equalsIgnoreCase("null")){
                        latitude = "0";
                    }

                    if (longitude.equalsIgnoreCase("null")){
                        longitude = "0";
                    }

                    if(date_create.equalsIgnoreCase("null")){
                        tvTgl.setText(getString(R.string.text_not_avail));
                    }else {
                        // Only a non-"null" value is passed to the formatter.
                        tvTgl.setText(formater.Date_Time_Formater(date_create));
                    }

                    String image_url;
                    if (image.equalsIgnoreCase("null")){
                        // A missing image still loads the server's not-available picture. While
                        // loading, the placeholder is shown, and if the download fails, the error
                        // drawable is shown instead.
                        image_url = getString(R.string.domain)+getString(R.string.path_image)+getString(R.string.not_avail);
                    }else {
                        image_url = getString(R.string.domain)+getString(R.string.path_image)+image;
                    }

                    imageBerita.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Picasso.with(ActivityDetailBerita.this)
                            .load(image_url)
                            .placeholder(R.drawable.ic_gallery)
                            .error(R.drawable.ic_error)
                            .into(imageBerita);

                } catch (JSONException e) {
                    // The spinner was already stopped at the start of onResponse, so only a
                    // message is needed here.
                    e.printStackTrace();
                    Toast.makeText(ActivityDetailBerita.this, getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refresh_layout.setRefreshing(false);
                ErrorHandler handler = new ErrorHandler();
                // The message text comes from ErrorHandler, which receives the Volley error and
                // this activity.
                Toast.makeText(ActivityDetailBerita.this,handler.Handle_Error(error,ActivityDetailBerita.this),Toast.LENGTH_LONG).show();
            }
        });

        // Volley delivers both callbacks on the main thread, which is why they touch the views
        // directly.
        RequestQueue queue = CustomVolleyRequest.getInstance(this).getRequestQueue();
        queue.add(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_berita, menu);
        // Returning the superclass result keeps the inflated menu shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_maps:
                // Coordinates are not set until the detail data has loaded
                double lat = latitude == null ? 0 : Double.parseDouble(latitude);
                double lng = longitude == null ? 0 : Double.parseDouble(longitude);
                // Before any data has arrived, and after a response with "null" coordinates, this
                // opens the map at 0,0.
                maps(lat,lng);
                break;
        }

        // Every item, handled or not, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The maps screen receives a boolean tag_berita flag and the two coordinates as double extras.
     */
    private void maps(double lat,double lng){
        Intent i = new Intent(this,ActivityMaps.class);
        i.putExtra("tag_berita",true);
        i.putExtra("latitude",lat);
        i.putExtra("longitude",lng);
        startActivity(i);
    }
}
