/*
 * Hosts the witness reporting steps. It runs LocationService for as long as this activity lives
 * and, on first creation, shows one of three fragments chosen by which keys exist in the
 * "saksi_luar" preferences. When neither "id" nor "id_laporan" is stored, it starts at
 * FragmentCekNik. When both are stored, it shows FragmentFotoLaporan, and when only "id" is
 * stored, it shows FragmentLapTps.
 */
package com.lanretia.hia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.lanretia.hia.Fragment.FragmentCekNik;
import com.lanretia.hia.Fragment.FragmentFotoLaporan;
import com.lanretia.hia.Fragment.FragmentLapTps;
import com.lanretia.hia.Service.LocationService;

public class ActivityLapSaksi extends AppCompatActivity {

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lap_saksi);

        // The service is started on every creation and stopped in onDestroy, so it runs only while
        // this screen exists.
        Intent locationIntent = new Intent(this, LocationService.class);
        startService(locationIntent);

        sharedPreferences = getSharedPreferences("saksi_luar",MODE_PRIVATE);
        // Made again from saved state, the fragment manager brings back the step that was shown,
        // so a camera result still reaches the fragment that asked for it.
        if (savedInstanceState != null) return;
        if(!sharedPreferences.contains("id") && !sharedPreferences.contains("id_laporan")){

            FragmentCekNik fragmentCekKTP = new FragmentCekNik();
            load_fragment(fragmentCekKTP);

        }else if(sharedPreferences.contains("id") && sharedPreferences.contains("id_laporan")){
            FragmentFotoLaporan fragmentFotoLaporan = new FragmentFotoLaporan();
            load_fragment(fragmentFotoLaporan);
        }else if(sharedPreferences.contains("id") && !sharedPreferences.contains("id_laporan")){
            FragmentLapTps fragmentLapTps = new FragmentLapTps();
            load_fragment(fragmentLapTps);
        }

    }

    private void load_fragment(Fragment fragment){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace swaps whatever sits in content_frame for the chosen step.
        fragmentTransaction.replace(R.id.content_frame,fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent locationIntent = new Intent(this, LocationService.class);
        stopService(locationIntent);
    }
}
