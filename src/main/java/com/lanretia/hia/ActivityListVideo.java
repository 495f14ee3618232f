/*
 * Fetches a JSON array of videos once when the screen opens and shows them in a vertical list.
 * getData fills listVideo and only then hands that same list to AdapterVideo, so the adapter and
 * the tap handler index one list: the row at position n plays listVideo.get(n).getFile(). A
 * non-cancelable progress dialog covers the screen until Volley calls back with either a response
 * or an error.
 */
package com.lanretia.hia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanretia.hia.Adapter.AdapterVideo;
import com.lanretia.hia.Object.ItemVideo;
import com.lanretia.hia.Utils.ErrorHandler;
import com.lanretia.hia.Utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the tutorial videos from the list_video endpoint. Tapping one plays its file in
 * ActivityVideo.
 */
public class ActivityListVideo extends AppCompatActivity {
    private RecyclerView recyclerView;
    private List<ItemVideo> listVideo;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_video);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        url = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version) + getString(R.string.list_video);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The tap listener is added before listVideo exists. A tap can only reach it once an
        // adapter is set, and that happens only after listVideo has been filled.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(ActivityListVideo.this, ActivityVideo.class);
                intent.putExtra("url", listVideo.get(position).getFile());
                startActivity(intent);
            }
        }));

        // listVideo must exist before getData runs, because its callback appends to it. It is
        // never cleared, so each getData call would add its rows after the ones already there.
        listVideo = new ArrayList<>();
        getData();
    }

    private void getData() {
        // The last argument, false, makes the dialog non-cancelable, so Back cannot close it. Only
        // onResponse and onErrorResponse dismiss it.
        final ProgressDialog loading = ProgressDialog.show(this, "Loading Data", "Please wait...", false, false);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array shows only a toast and leaves the RecyclerView without an
                    // adapter, so the list area stays blank.
                    if (jsonArray.length() == 0) {
                        Toast.makeText(ActivityListVideo.this, "Tidak ada data", Toast.LENGTH_LONG).show();
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ItemVideo itemVideo = new ItemVideo();
                            itemVideo.setJudul_video(jsonObject.getString("judul_video"));
                            itemVideo.setFile(jsonObject.getString("file"));
                            listVideo.add(itemVideo);
                        }
                        // The adapter is set once, after the loop. If any element lacks
                        // "judul_video" or "file", the JSONException skips this line, so no list
                        // is shown and only a stack trace is logged.
                        recyclerView.setAdapter(new AdapterVideo(listVideo, ActivityListVideo.this));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                String error_msg = new ErrorHandler().Handle_Error(error, ActivityListVideo.this);
                Toast.makeText(ActivityListVideo.this, error_msg, Toast.LENGTH_LONG).show();
            }
        });

        // No retry policy is set here, so Volley's default timeout and retry count apply to this
        // GET.
        RequestQueue requestQueue = CustomVolleyRequest.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
