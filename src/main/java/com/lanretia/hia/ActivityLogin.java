/*
 * Posts a username and password to one of two endpoints and turns the reply into a saved session.
 * The tap handler copies the fields into members and reads rbJaringan. login() uses jaringan to
 * pick the URL, and onResponse uses it again to decide which preference keys to write. getParams
 * reads username and password when Volley builds the request body. The reply must carry an integer
 * "id", where 0 means the login was refused and "msg" gives the text to show.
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
import android.widget.RadioButton;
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

/**
 * Login as relawan (login) or as jaringan (login_jaringan). Success stores the session in AppData
 * and reopens MainActivity as a new task; a relawan whose profile is not complete goes on to
 * ActivityTambahPendukung in update mode instead.
 */
public class ActivityLogin extends AppCompatActivity {
    private EditText etUsername, etPassword;
    /**
     * When checked, this selects the jaringan endpoint and the id_jaringan key. When unchecked,
     * the login is a relawan login.
     */
    private RadioButton rbJaringan;
    private Button btnLogin;

    private SharedPreferences sharedPreferences;
    /**
     * Set on each tap of btnLogin and read later from the request callbacks rather than passed to
     * login() as arguments.
     */
    private String username, password;
    private boolean jaringan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Login");
        sharedPreferences = getSharedPreferences("AppData", Context.MODE_PRIVATE);

        etUsername = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);
        rbJaringan = (RadioButton) findViewById(R.id.rbJaringan);
        btnLogin   = (Button) findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = etUsername.getText().toString();
                password = etPassword.getText().toString();
                jaringan = rbJaringan.isChecked();
                // Only emptiness is checked, so a username made only of spaces is still sent to
                // the server.
                if (!username.isEmpty() && !password.isEmpty()) {
                    login();
                } else {
                    Toast.makeText(ActivityLogin.this, "Data belum lengkap", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void login() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Harap Tunggu...");
        // Because the dialog is not cancelable, it blocks a second tap from starting another
        // request while this one still uses jaringan and the credentials.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The checked radio button decides the path. If it is checked, the URL ends in the
        // login_jaringan string, otherwise in the login string. Both endpoints receive the same
        // two params.
        String url = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version)
                + getString(jaringan ? R.string.login_jaringan : R.string.login);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int id = jsonObject.getInt("id");

                            // A refused login writes nothing to AppData and keeps the user on this
                            // screen, showing the server's message.
                            if (id == 0) {
                                AlertDialog.Builder a_Builder = new AlertDialog.Builder(ActivityLogin.this);
                                a_Builder.setMessage(jsonObject.getString("msg"));
                                a_Builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                a_Builder.create().show();
                                return;
                            }

                            // The editor only stages these edits, and commit below saves them. A
                            // JSONException thrown before commit, such as a relawan reply missing
                            // "complete" or "api", leaves AppData unchanged and opens no screen.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("loggedin", true);
                            Intent intent = new Intent(ActivityLogin.this, MainActivity.class);
                            if (jaringan) {
                                editor.putString("id_jaringan", String.valueOf(id));
                            } else {
                                // "complete" and "api" are read only for relawan logins, so a
                                // jaringan reply does not need to contain them.
                                boolean complete = jsonObject.getBoolean("complete");
                                editor.putString("UserID", String.valueOf(id));
                                editor.putString("api", jsonObject.getString("api"));
                                editor.putBoolean("complete", complete);
                                if (!complete) {
                                    intent = new Intent(ActivityLogin.this, ActivityTambahPendukung.class).putExtra("update", true);
                                }
                            }
                            // commit writes synchronously, so the new session values are saved
                            // before the next activity starts and reads AppData.
                            editor.commit();

                            // NEW_TASK together with CLEAR_TASK removes this login screen and
                            // everything beneath it, so Back from the new screen cannot return
                            // here.
                            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();

                        ErrorHandler errorHandler = new ErrorHandler();
                        Toast.makeText(ActivityLogin.this, errorHandler.Handle_Error(error, ActivityLogin.this), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };

        // Zero retries with Volley's default timeout means a login POST that times out is reported
        // once through onErrorResponse and is never resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = CustomVolleyRequest.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow behaves the same as the Back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
