package com.lanretia.hia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ActivityFormBeritaPilleg extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_berita_pilleg);
    }
}
