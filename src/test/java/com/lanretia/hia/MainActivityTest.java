/*
 * Checks the home grid in each account state. With no login it lists ten entries, and each
 * position opens its own screen. A stored UserID or id_jaringan switches the grid to an
 * eight-entry member menu. Each menu is compared as one joined string of titles.
 */
package com.lanretia.hia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.lanretia.hia.Object.ItemMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Builds "A|B|...|" with a separator after every title, the last one included, so the expected
     * strings end in '|'.
     */
    private static String titles(MainActivity activity) {
        GridView grid = activity.findViewById(R.id.gvMenu);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            all.append(((ItemMenu) grid.getAdapter().getItem(i)).getTitle()).append('|');
        }
        return all.toString();
    }

    @Test
    public void homeShowsTenItemsAndBannersAndStartsScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Profil Caleg|Jadi Koordinator|Jadi Relawan|Buat Jaringan|Login|Program Kerja|"
                + "Berita Pil-Leg|Video|Cek DPT|Saksi Luar|", titles(activity));

        ViewFlipper flipper = activity.findViewById(R.id.myViewFlipper);
        // Banners arrive after setup, so the flipper is polled until it holds two.
        waitUntil(() -> flipper.getChildCount() == 2);

        // Ordered by grid position: entry i is the screen that item i must open. For example,
        // position 2, "Jadi Relawan", opens ActivityTambahPendukung.
        Class<?>[] screens = {ActivityProfilcaleg.class, ActivityRegistrasi.class, ActivityTambahPendukung.class,
                ActivityBuatJaringan.class, ActivityLogin.class, ActivityProker.class, ActivityBeritaPilleg.class,
                ActivityListVideo.class, ActivityCekDPT.class, ActivityLapSaksi.class};
        GridView grid = activity.findViewById(R.id.gvMenu);
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, i);
            // Taking the intent also removes it, so each pass reads only the start caused by its
            // own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void loggedInMenusFollowTheStoredAccount() {
        appData().edit().putBoolean("loggedin", true).putString("UserID", "1").commit();
        MainActivity relawan = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Tambah Relawan|Profil Saya|Daftar Relawan|Peta Relawan|Pelanggaran|Info H Iyan CS|"
                + "Berita Pil-Leg|Logout|", titles(relawan));

        // clear() drops UserID, so only id_jaringan decides the menu; items 1 and 2 change and the
        // rest stay the same.
        appData().edit().clear().putBoolean("loggedin", true).putString("id_jaringan", "1").commit();
        MainActivity jaringan = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Tambah Relawan|Data Jaringan|List Anggota|Peta Relawan|Pelanggaran|Info H Iyan CS|"
                + "Berita Pil-Leg|Logout|", titles(jaringan));
        ((GridView) jaringan.findViewById(R.id.gvMenu)).performItemClick(null, 1, 1);
        Intent profile = shadowOf(jaringan).getNextStartedActivity();
        assertEquals(ActivityProfile.class.getName(), profile.getComponent().getClassName());
        // This extra tells the profile screen to show jaringan data.
        assertEquals(true, profile.getBooleanExtra("jaringan", false));
    }
}
