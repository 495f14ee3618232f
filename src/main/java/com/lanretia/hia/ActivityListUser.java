/*
 * Shows a card list of people fetched as a JSON array for the stored user. The endpoint and title
 * depend on which id is saved in "AppData": a "UserID" loads the relawan list, and otherwise an
 * "id_jaringan" loads the network's members. getData shows a blocking dialog while the request
 * runs, then parseData turns each element into a DataUser and installs a new userCardAdapter over
 * the list. A failed request shows the handler's message and leaves the screen when it is
 * dismissed.
 */
package com.lanretia.hia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.lanretia.hia.Adapter.userCardAdapter;
import com.lanretia.hia.Object.DataUser;
import com.lanretia.hia.Utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListUser extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter userAdapter;
    private SharedPreferences sharedPreferences;
    private List<DataUser> listDataUser;
    private String id,url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_user);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sharedPreferences = getSharedPreferences("AppData",MODE_PRIVATE);
        // "UserID" wins when both keys are stored. The id is appended directly to the chosen
        // endpoint path.
        if(sharedPreferences.contains("UserID")){
            getSupportActionBar().setTitle("List Relawan");
            id = sharedPreferences.getString("UserID","0");
            url = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version)
                    + getString(R.string.list_pendukung) + id;

        }else if(sharedPreferences.contains("id_jaringan")){
            getSupportActionBar().setTitle("List Anggota");
            id = sharedPreferences.getString("id_jaringan","0");
            url = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version) + getString(R.string.anggota_jaringan) + id;
        }

        recyclerView = (RecyclerView)findViewById(R.id.recyclerViewUser);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        listDataUser = new ArrayList<DataUser>();
        getData();

    }

    private void getData(){
        // This dialog can't be cancelled, so the screen stays blocked until one of the listeners
        // dismisses it.
        final ProgressDialog loading = ProgressDialog.show(this,"Loading Data","Please wait...",false,false);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                loading.dismiss();
                parseData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();

                ErrorHandler errorHandler = new ErrorHandler();
                // The error dialog's Oke button closes the screen instead of retrying.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityListUser.this,R.style.MyAlertDialogStyle);
                builder.setMessage(errorHandler.Handle_Error(error,ActivityListUser.this));
                builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

        RequestQueue requestQueue = CustomVolleyRequest.getInstance(this).getRequestQueue();
        requestQueue.add(jsonArrayRequest);
    }

    private void parseData(JSONArray jsonArray){

        // An empty array only shows a Toast, and no adapter is set.
        if(jsonArray.length() == 0){
            Toast.makeText(ActivityListUser.this, "Tidak ada data", Toast.LENGTH_LONG).show();

        }else {
            for (int i = 0; i < jsonArray.length(); i++) {
                DataUser user = new DataUser();
                // If a key is missing, the fields set before it are kept, the rest stay unset, and
                // the user is still added below.
                try {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    user.setId(jsonObject.getString("id"));
                    user.setImageUrl(jsonObject.getString("gambar1"));
                    user.setNama(jsonObject.getString("namaUser"));
                    user.setTelp(jsonObject.getString("phone"));
                    user.setAlamat(jsonObject.getString("alamat"));
                    user.setNoKTP(jsonObject.getString("noKTP"));


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // listDataUser is created once in onCreate and getData runs only from there, so
                // this append happens only once per screen.
                listDataUser.add(user);
            }
            // The new adapter wraps the same listDataUser instance that was filled above.
            userAdapter = new userCardAdapter(listDataUser,this);
            recyclerView.setAdapter(userAdapter);
            userAdapter.notifyDataSetChanged();
        }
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
