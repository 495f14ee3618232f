/*
 * Hosts two swipeable pages under tabs: position 0 builds fragment_caleg and every other position
 * builds fragment_partai, while the titles array supplies both the page count and each tab's
 * label. The action bar shows an up arrow that behaves like the back button.
 */
package com.lanretia.hia;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.lanretia.hia.Fragment.fragment_caleg;
import com.lanretia.hia.Fragment.fragment_partai;

/**
 * Shows the candidate's page and the party's page as two tabs, the candidate first.
 */
public class ActivityProfilcaleg extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profilcaleg);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Profil Caleg");

        // Adding a page takes a new title here and a matching branch in getItem, because getCount
        // reads its value from this array's length.
        final String titles[] = {"Caleg", "Partai"};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem
        // runs only for a page that has no fragment yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new fragment_caleg();
                }
                return new fragment_partai();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and is treated as
            // back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
