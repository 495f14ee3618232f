/*
 * Lists announcements fetched as a JSON array and, on a tap, shows one announcement's details in a
 * dialog. getData runs on create and on each pull-to-refresh; it rebuilds the list and installs a
 * new adapter. The click listener maps the tapped position back into listDataInfo to get the id.
 * detail_info then opens a dialog at once, with a spinner, and fills its inflated view when a
 * second request returns. Both requests go through the shared Volley queue and use ErrorHandler to
 * turn failures into text.
 */
package com.lanretia.hia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanretia.hia.Adapter.AdapterInfo;
import com.lanretia.hia.Object.DataInfo;
import com.lanretia.hia.Utils.ErrorHandler;
import com.lanretia.hia.Utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfo extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout refresh_layout;
    private List<DataInfo> listDataInfo;
    private String url;
    /**
     * One ErrorHandler turns a VolleyError into a message for both the list request and the detail
     * request.
     */
    private ErrorHandler errorHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        errorHandler = new ErrorHandler();
        // The list endpoint is built from four string resources joined in order.
        url = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version) + getString(R.string.list_info);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager= new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        refresh_layout = (SwipeRefreshLayout)findViewById(R.id.refresh_layout);
        refresh_layout.setColorSchemeResources(R.color.colorPrimary,R.color.colorAccent);
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        // The tap position indexes listDataInfo. Rows exist only after a load has set both that
        // list and the adapter, so the index refers to the list shown.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String id_info = listDataInfo.get(position).getId_info();
                detail_info(id_info);
            }
        }));

        getData();
    }

    /**
     * Each load fills a new list, so pull-to-refresh replaces the entries instead of appending to
     * them. listDataInfo takes it only with the adapter, so taps keep matching the rows shown.
     */
    private void getData(){
        // The spinner stays on while the request is in flight. Both listeners turn it off.
        refresh_layout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                refresh_layout.setRefreshing(false);

                try {
                    JSONArray jsonArray = new JSONArray(response);

                    // An empty array opens a non-cancelable dialog whose Oke button leaves the
                    // screen.
                    if(jsonArray.length() == 0){

                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityInfo.this);
                        builder.setCancelable(false);
                        builder.setMessage("Tidak ada data");
                        builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                    }else {

                        List<DataInfo> list = new ArrayList<>();
                        for(int i=0 ; i<jsonArray.length() ; i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            DataInfo dataInfo = new DataInfo();
                            // Each element needs "id", "subject" and "date_create". A missing key
                            // throws JSONException, which ends the loop before the list is swapped
                            // in, so the previous rows and adapter stay.
                            dataInfo.setId_info(jsonObject.getString("id"));
                            dataInfo.setSubject(jsonObject.getString("subject"));
                            dataInfo.setTgl(jsonObject.getString("date_create"));
                            list.add(dataInfo);
                        }
                        listDataInfo = list;

                        AdapterInfo adapterInfo = new AdapterInfo(listDataInfo,ActivityInfo.this);
                        recyclerView.setAdapter(adapterInfo);
                        adapterInfo.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refresh_layout.setRefreshing(false);

                // On failure the current rows stay and only a long Toast shows the handler's
                // message.
                String error_msg = errorHandler.Handle_Error(error,ActivityInfo.this);
                Toast.makeText(ActivityInfo.this, error_msg, Toast.LENGTH_LONG).show();
            }
        });

        RequestQueue requestQueue = CustomVolleyRequest.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    private void detail_info(String id_info){
        // The view is inflated before the dialog exists, so the request listeners below can update
        // it after the dialog is shown.
        View view = LayoutInflater.from(this).inflate(R.layout.detail_info,null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setTitle("Pengumuman");
        builder.setCancelable(false);

        // The announcement id is appended directly to the detail path.
        String detail_url = getString(R.string.domain) + getString(R.string.path) +
                getString(R.string.version) + getString(R.string.detail_info) + id_info;

        final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        final LinearLayout layout_info = (LinearLayout)view.findViewById(R.id.layout_info);
        final TextView tvTgl = (TextView)view.findViewById(R.id.tvTgl);
        final TextView tvSubject = (TextView)view.findViewById(R.id.tvSubject);
        final TextView tvIsi = (TextView)view.findViewById(R.id.tvIsi);


        // The spinner is shown and the content hidden until a listener swaps them.
        progressBar.setVisibility(View.VISIBLE);
        layout_info.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, detail_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                layout_info.setVisibility(View.VISIBLE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int id = Integer.parseInt(jsonObject.getString("id"));
                    // An id of 0 means there is no announcement. The three fixed fields are hidden
                    // and a "Tidak ada data" line is added instead.
                    if(id == 0){
                        tvIsi.setVisibility(View.GONE);
                        tvSubject.setVisibility(View.GONE);
                        tvTgl.setVisibility(View.GONE);
                        create_textview(layout_info,"Tidak ada data",ActivityInfo.this);
                    }else {
                        tvIsi.setVisibility(View.VISIBLE);
                        tvSubject.setVisibility(View.VISIBLE);
                        tvTgl.setVisibility(View.VISIBLE);

                        // Each field whose value is the text "null", in any letter case, shows
                        // text_not_avail in its place.
                        if(jsonObject.getString("input_date").equalsIgnoreCase("null")){
                            tvTgl.setText(getString(R.string.text_not_avail));
                        }else{
                            tvTgl.setText(jsonObject.getString("input_date"));
                        }

                        if(jsonObject.getString("subject").equalsIgnoreCase("null")){
                            tvSubject.setText(getString(R.string.text_not_avail));
                        }else {
                            tvSubject.setText("Perihal : "+jsonObject.getString("subject"));
                        }

                        if(jsonObject.getString("isi").equalsIgnoreCase("null")){
                            tvIsi.setText(getString(R.string.text_not_avail));
                        }else {
                            tvIsi.setText(jsonObject.getString("isi"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                layout_info.setVisibility(View.VISIBLE);

                String error_msg = errorHandler.Handle_Error(error,ActivityInfo.this);
                // The error message is added as an extra line inside the dialog rather than shown
                // in a Toast.
                create_textview(layout_info,error_msg,ActivityInfo.this);

            }
        });

        RequestQueue requestQueue = CustomVolleyRequest.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);

        // Volley delivers responses on the main thread, so the listeners can't run before
        // builder.show() below, even though the button is added after the request is queued.
        builder.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void create_textview(LinearLayout layout , String text , Context context){
        // Adds one text line to the given layout: size 20 in setTextSize's default unit, with
        // 10-pixel padding on each side.
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(20);
        tv.setPadding(10,10,10,10);
        layout.addView(tv);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
