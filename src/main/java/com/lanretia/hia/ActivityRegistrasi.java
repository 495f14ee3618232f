/*
 * Collects a username and password and, only when both are non-empty, writes them to the AppData
 * preferences and opens ActivityTambahPendukung with the boolean extra "daftar" set. Otherwise it
 * shows the toast "Data belum lengkap" and stays on this screen. The two values leave this screen
 * only through those preferences, so the next screen must read the same keys "username" and
 * "password". The up arrow acts like back.
 */
package com.lanretia.hia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * First step of the coordinator registration: keeps username and password in AppData, then
 * ActivityTambahPendukung (daftar = true) posts them with the profile to api_registrasi.
 */
public class ActivityRegistrasi extends AppCompatActivity {
    private EditText etUsername, etPassword;
    private Button btnNext;

    /**
     * This is the same AppData file that LocationService writes coordinates to, so the keys
     * written here must not clash with "latitude" or "longitude".
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrasi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Jadi Koordinator");
        sharedPreferences = getSharedPreferences("AppData", Context.MODE_PRIVATE);

        etUsername = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnNext    = (Button) findViewById(R.id.btnNext);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = etUsername.getText().toString();
                String password = etPassword.getText().toString();
                // isEmpty does not trim, so a field holding a single space passes this check and
                // is stored as " ".
                if (!username.isEmpty() && !password.isEmpty()) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("username", username);
                    editor.putString("password", password);
                    // commit writes to disk before returning, so the values are saved before the
                    // next screen opens.
                    editor.commit();

                    // The extra tells the next screen it is part of registration and not a plain
                    // add.
                    startActivity(new Intent(ActivityRegistrasi.this, ActivityTambahPendukung.class).putExtra("daftar", true));
                } else {
                    Toast.makeText(ActivityRegistrasi.this, "Data belum lengkap", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Any other menu item goes to the default handling.
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
