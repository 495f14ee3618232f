/*
 * Fetches a single program-of-work entry from one fixed server URL and shows its banner image and
 * text. onCreate builds the URL, binds the views and triggers get_data, which the swipe-to-refresh
 * gesture also calls. Each call adds one GET to the shared Volley queue and turns the refresh
 * spinner on and off.
 */
package com.lanretia.hia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanretia.hia.Utils.ErrorHandler;
import com.lanretia.hia.Utils.Formater;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityProker extends AppCompatActivity {
    private TextView text_proker;
    private ImageView imgProker;
    private String url;
    private Formater formater;
    private SwipeRefreshLayout refresh_layout;

    /**
     * The Formater is made at construction, so it is ready before onCreate triggers the first
     * load.
     */
    public ActivityProker() {
        formater = new Formater();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proker);
        // The URL contains no id, so every load asks for the same resource.
        url = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version)
                + getString(R.string.proker);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Program Kerja");

        imgProker = (ImageView) findViewById(R.id.imgProker);
        text_proker = (TextView) findViewById(R.id.text_proker);
        refresh_layout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // A pull-down runs the same load again. The gesture has already turned the spinner on, and
        // get_data sets it again.
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                get_data();
            }
        });

        get_data();
    }

    /**
     * Shows the refresh spinner, then sends the request. Both listeners turn the spinner off,
     * whether or not the answer parses.
     */
    private void get_data() {
        refresh_layout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                refresh_layout.setRefreshing(false);
                try {
                    JSONObject data = new JSONObject(response);

                    // An id_agenda of 0 means there is no entry to show. The server's msg appears
                    // in a dialog that cannot be dismissed by tapping outside, and pressing "Oke"
                    // closes this screen. A missing or non-numeric id_agenda throws, and a toast
                    // says the answer could not be read.
                    if (data.getInt("id_agenda") == 0) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(ActivityProker.this);
                        alert.setCancelable(false);
                        alert.setMessage(data.getString("msg"));
                        alert.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                onBackPressed();
                            }
                        });

                        alert.create().show();
                    } else {
                        // The banner file name from the response is appended to the domain and
                        // banner path, and Formater.load_image puts the image into imgProker.
                        String img1 = getString(R.string.domain) + getString(R.string.path_banner) + data.getString("gambar");
                        formater.load_image(img1, imgProker, ActivityProker.this);
                        text_proker.setText(data.getString("isi_agenda"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ActivityProker.this, getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the spinner and shows ErrorHandler's message. The old content stays until
                // a later pull succeeds.
                refresh_layout.setRefreshing(false);
                ErrorHandler errorHandler = new ErrorHandler();
                String msg = errorHandler.Handle_Error(error, ActivityProker.this);
                Toast.makeText(ActivityProker.this, msg, Toast.LENGTH_LONG).show();
            }
        });

        // The request joins the app-wide Volley queue obtained from CustomVolleyRequest.
        CustomVolleyRequest.getInstance(ActivityProker.this).getRequestQueue().add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow acts as Back and the event is consumed here; other items go to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
