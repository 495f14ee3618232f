/*
 * Collects seven text fields to register a new jaringan with its login account, and posts them to
 * the server. The submit button copies the fields into String members and calls submit only when
 * none of them is empty. submit shows a blocking progress dialog and sends a POST whose getParams
 * reads those members, so they must be set before the request runs. The reply's id_jaringan picks
 * the outcome: 0 shows the server message alone. Any other value adds an activation notice and,
 * once confirmed, restarts the app at MainActivity in a fresh task.
 */
package com.lanretia.hia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanretia.hia.Utils.ErrorHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBuatJaringan extends AppCompatActivity {
    private EditText etNamaJaringan, etKetua, etTelp,
                     etKeterangan, etEmail, etUsername,
                     etPassword;
    private Button btnSubmit;

    private SharedPreferences sharedPreferences;
    private String url;
    /**
     * These members are filled on each click and read later by getParams when Volley builds the
     * request body, so they carry the values from one step to the next.
     */
    private String nama_jaringan, ketua, telp,
                   keterangan, email, username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buat_jaringan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Buat Jaringan");
        sharedPreferences = getSharedPreferences("AppData", Context.MODE_PRIVATE);

        // The endpoint is fixed once, since this screen sends only one kind of request.
        url = getString(R.string.domain) + getString(R.string.path) +
                getString(R.string.version) + getString(R.string.tambah_jaringan);

        etNamaJaringan  = (EditText) findViewById(R.id.etNamaJaringan);
        etKetua         = (EditText) findViewById(R.id.etKetua);
        etTelp          = (EditText) findViewById(R.id.etTelp);
        etKeterangan    = (EditText) findViewById(R.id.etKeterangan);
        etEmail         = (EditText) findViewById(R.id.etEmail);
        etUsername      = (EditText) findViewById(R.id.etUsername);
        etPassword      = (EditText) findViewById(R.id.etPassword);
        btnSubmit       = (Button)   findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nama_jaringan   = etNamaJaringan.getText().toString();
                ketua           = etKetua.getText().toString();
                telp            = etTelp.getText().toString();
                keterangan      = etKeterangan.getText().toString();
                email           = etEmail.getText().toString();
                username        = etUsername.getText().toString();
                password        = etPassword.getText().toString();
                // isEmpty checks only the length, so a field holding nothing but spaces counts as
                // filled. All seven fields are required, and any blank one shows a toast without
                // sending.
                if(!nama_jaringan.isEmpty() && !ketua.isEmpty() && !telp.isEmpty() && !keterangan.isEmpty()
                        && !email.isEmpty() && !username.isEmpty() && !password.isEmpty()){
                    submit();
                }else{
                    Toast.makeText(ActivityBuatJaringan.this,"Data belum lengkap",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void submit(){
        // Not cancelable, so the user cannot leave it while the POST is pending. Both the response
        // and the error listener dismiss it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Harap Tunggu...");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            JSONObject res = new JSONObject(response);
                            // getInt and getString throw JSONException when the key is missing or
                            // of the wrong type, which sends control to the catch below.
                            final int id_jaringan = res.getInt("id_jaringan");
                            String msg = res.getString("msg");
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBuatJaringan.this);
                            // A zero id gets the server's message alone. Any other id gets that
                            // message plus a notice that the jaringan is not active yet and that
                            // logging in as the jaringan shows its status.
                            if(id_jaringan == 0){
                                builder.setMessage(msg);
                            }else{
                                builder.setMessage(msg + ".\n" +
                                        "Saat ini jaringan anda belum diaktifkan.\n" +
                                        "Lakukan login sebagai jaringan untuk mengetahui status jaringan anda.\n" +
                                        "Terima Kasih");
                            }
                            // Not cancelable, so the only way out is the Oke button, which
                            // guarantees the navigation step for a non-zero id runs.
                            builder.setCancelable(false);
                            builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(id_jaringan == 0){
                                        dialog.dismiss();
                                    }else{
                                        dialog.dismiss();
                                        Intent intent = new Intent(ActivityBuatJaringan.this, MainActivity.class);
                                        // NEW_TASK together with CLEAR_TASK drops this form and
                                        // the rest of the back stack, so back from MainActivity
                                        // cannot return to the submitted form.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            });
                            builder.show();
                        } catch (JSONException e) {
                            // A missing id_jaringan or msg ends here. The progress dialog is
                            // already gone, so the user is told the answer could not be read.
                            e.printStackTrace();
                            Toast.makeText(ActivityBuatJaringan.this, getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        ErrorHandler handler = new ErrorHandler();
                        Toast.makeText(ActivityBuatJaringan.this, handler.Handle_Error(error,
                                ActivityBuatJaringan.this),Toast.LENGTH_LONG).show();
                    }
                }){
            // Volley calls this when it builds the POST body. The keys are the server's names, not
            // the field names: ketua is sent as "pimpinan" and telp as "handphone".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("namaJaringan", nama_jaringan);
                params.put("pimpinan", ketua);
                params.put("handphone", telp);
                params.put("keterangan", keterangan);
                params.put("email", email);
                params.put("password", password);
                params.put("username", username);
                return params;
            }
        };
        // With zero retries, a slow POST fails after the default timeout instead of being sent
        // again, which could register the same jaringan twice.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue rq = CustomVolleyRequest.getInstance(ActivityBuatJaringan.this).getRequestQueue();
        rq.add(request);
    }

    /**
     * The up arrow acts like back. After the break, the superclass result is returned for every
     * item, including home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
