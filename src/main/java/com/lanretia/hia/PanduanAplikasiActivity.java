/*
 * Shows one content page whose id arrives in the intent extra "id". onCreate shows a progress
 * dialog the user cannot cancel and requests the page through the shared Volley queue. Either
 * listener dismisses the dialog first. On success, showJSON reads the title, body and image URL
 * from the first "result" entry into two text views and a network image view. The action-bar Up
 * button acts as Back.
 */
package com.lanretia.hia;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanduanAplikasiActivity extends AppCompatActivity {

    private TextView tvJudul, tvisi;
    private NetworkImageView imgWhAndika;
    private ProgressDialog loading;
    private ImageLoader imageLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panduan_aplikasi);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        imgWhAndika = (NetworkImageView) findViewById(R.id.img);
        tvJudul = (TextView) findViewById(R.id.tvJudul);
        tvisi = (TextView) findViewById(R.id.tvIsi);

        // The id is appended to the query string as is, without encoding.
        final String id = getIntent().getExtras().getString("id");
        // The last argument makes the dialog non-cancelable, so it stays up until one of the two
        // listeners dismisses it.
        loading = ProgressDialog.show(this, "Please wait...", "Loading...", false, false);
        StringRequest stringRequest
            = new StringRequest(Request.Method.GET, "http://app.example/mobile/profil.php?id_halaman="+id,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();

                        showJSON(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Toast.makeText(PanduanAplikasiActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

        RequestQueue requestQueue = CustomVolleyRequest.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Expects {"result":[{"judul":...,"isi_halaman":...,"gambar":...}]} and uses only the first
     * entry. An empty array or a missing field throws, which leaves the remaining values as the
     * blank defaults.
     */
    private void showJSON(String json) {
        String judul = "";
        String isi_halaman = "";
        String gambar = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject pageData = result.getJSONObject(0);
            judul = pageData.getString("judul");
            isi_halaman = pageData.getString("isi_halaman");
            gambar = pageData.getString("gambar");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
        }
        // These run even when parsing fails, after the message, so the views are always set to
        // whatever was read.
        tvJudul.setText(judul);
        tvisi.setText(isi_halaman);
        // Uses the image loader from the application-wide singleton, built with the application
        // context.
        imageLoader = CustomVolleyRequest.getInstance(getApplicationContext()).getImageLoader();
        // "gambar" is used as a complete URL, with no prefix added. The two system drawables are
        // the loading and failure images.
        imageLoader.get(gambar,
                ImageLoader.getImageListener(imgWhAndika,
                        android.R.drawable.ic_menu_gallery, android.R.drawable
                                .ic_menu_report_image));
        imgWhAndika.setImageUrl(gambar, imageLoader);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        switch (mi.getItemId()) {
            // android.R.id.home is the Up arrow enabled in onCreate, and it is handled like the
            // Back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(mi);
        }
    }
}
