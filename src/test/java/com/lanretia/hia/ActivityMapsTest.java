/*
 * Drives ActivityMaps under Robolectric and checks the text its map fragment's view holds: a
 * camera line, then one line per marker. One test reaches the map from the news detail menu.
 * Another reaches it from the home grid as a logged-in user and counts volunteers per kecamatan
 * before and after another client adds one. The last test points the proxy first at a backend
 * started on an empty data file, then at a port with no server, and expects a toast each time.
 */
package com.lanretia.hia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityMapsTest extends AppTestBase {

    /**
     * setup() runs the whole create, start and resume sequence, so the screen has already sent its
     * request when this returns.
     */
    private static ActivityMaps open(Intent intent) {
        return Robolectric.buildActivity(ActivityMaps.class, intent).setup().get();
    }

    /** What the map stand-in shows: the camera, then one line per marker. */
    private static String pins(Intent intent) {
        ActivityMaps maps = open(intent);
        TextView view = (TextView) maps.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Waiting for more than one line keeps the check from reading the text before any marker
        // line has been added.
        waitUntil(() -> view.getText().toString().split("\n").length > 1);
        return view.getText().toString();
    }

    @Test
    public void newsDetailMapPinsTheNewsLocation() {
        ActivityDetailBerita detail = Robolectric.buildActivity(ActivityDetailBerita.class,
                new Intent().putExtra("id_berita", "1").putExtra("judul", "x")).setup().get();
        TextView judul = detail.findViewById(R.id.tvJudul);
        waitUntil(() -> judul.getText().length() > 0);
        // The menu item starts the map activity; its intent is captured here and launched by pins
        // rather than by the framework.
        shadowOf(detail).clickMenuItem(R.id.action_maps);
        assertEquals("Camera: -6.118, 106.152 zoom 15.0\nLokasi Berita\n",
                pins(shadowOf(detail).getNextStartedActivity()));
    }

    @Test
    public void volunteerMapCountsEachKecamatanAgainstItsDpt() throws Exception {
        appData().edit().putBoolean("loggedin", true).putString("UserID", "1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridView) main.findViewById(R.id.gvMenu)).performItemClick(null, 3, 3);
        Intent peta = shadowOf(main).getNextStartedActivity();
        assertFalse(peta.getBooleanExtra("tag_berita", false));
        // Each percentage is volunteers over DPT with two decimals: 1 of 500 gives 0.20%.
        assertEquals("Camera: -6.12, 106.15 zoom 12.0\n"
                + "Serang: DPT : 500, Relawan : 1 (0.20%)\n"
                + "Cipocok Jaya: DPT : 750, Relawan : 0 (0.00%)\n"
                + "Taktakan: DPT : 600, Relawan : 0 (0.00%)\n"
                + "Cilegon: DPT : 800, Relawan : 0 (0.00%)\n"
                + "Ciwandan: DPT : 400, Relawan : 0 (0.00%)\n", pins(peta));

        // Another client adds a volunteer to kecamatan 2; the map opened again then shows 1 of
        // 750, which rounds to 0.13%.
        post("api_add_pendukung", "namaUser=Sari&noKTP=3601020202020009&id_kecamatan=2&UserID=1");
        assertTrue(pins(peta).contains("\nCipocok Jaya: DPT : 750, Relawan : 1 (0.13%)\n"));
    }

    @Test
    public void emptyListAndErrorAnswerShowToasts() throws Exception {
        File none = File.createTempFile("data", ".json");
        Files.writeString(none.toPath(), "{}");
        // The property is set only around this start, so the empty data file applies to this
        // backend alone.
        System.setProperty("backend.data", none.getPath());
        Backend empty = Backend.start(0);
        System.clearProperty("backend.data");
        System.setProperty("http.proxyPort", String.valueOf(empty.port()));
        try {
            open(new Intent());
            waitUntil(() -> "Tidak ada data".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            empty.stop();
        }

        // Nothing is expected to answer on port 1, so the request fails and the timeout text must
        // be the latest toast.
        System.setProperty("http.proxyPort", "1");
        ActivityMaps maps = open(new Intent());
        waitUntil(() -> maps.getString(R.string.msgTimeOut).equals(ShadowToast.getTextOfLatestToast()));
    }
}
