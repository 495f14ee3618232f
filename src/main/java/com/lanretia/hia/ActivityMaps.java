package com.lanretia.hia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ActivityMaps extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
    }
}
