/*
 * Drives one location flow from start to end. With GPS off, starting the location service brings
 * up a settings dialog. Once GPS is on, a simulated fix lands in the shared app data as text, and
 * the Pelanggaran screen turns that fix into an address through the geocoder stub. After the
 * service is destroyed, later fixes no longer change the stored position. Each block relies on the
 * state the block before it left, so their order matters.
 */
package com.lanretia.hia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.GridView;

import com.lanretia.hia.Service.LocationService;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends AppTestBase {

    @Test
    public void fixesReachAppDataAndGpsOffAsksForSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before anything starts, so the steps below run
        // with location access.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        Robolectric.buildActivity(ActivityTambahPendukung.class).setup();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // The test polls for the dialog instead of reading it straight after startCommand.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("GPS tidak aktif", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.12);
        fix.setLongitude(106.15);
        shadowOf(locationManager).simulateLocation(fix);
        // Polls until the key exists; the position is stored as strings, so -6.12 reads back as
        // "-6.12".
        waitUntil(() -> appData().contains("latitude"));
        assertEquals("-6.12", appData().getString("latitude", null));
        assertEquals("106.15", appData().getString("longitude", null));

        // The Pelanggaran screen turns that fix into a place through the geocoder.
        Address address = new Address(new Locale("id"));
        address.setThoroughfare("Jl. Veteran");
        address.setSubLocality("Cimuncang");
        address.setLocality("Serang");
        PlaceGeocoder.places = Collections.singletonList(address);
        appData().edit().putBoolean("loggedin", true).putString("UserID", "1").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridView) home.findViewById(R.id.gvMenu)).performItemClick(null, 4, 4);
        ActivityTemuan temuan = Robolectric.buildActivity(ActivityTemuan.class, shadowOf(home).getNextStartedActivity()).setup().get();
        temuan.findViewById(R.id.btnLokasi).performClick();
        // The expected text joins the thoroughfare, the sub-locality after "Kel.", the locality
        // after "Kec.", and placeholder words for the city and province fields that the stub
        // address leaves unset.
        assertEquals("Jl. Veteran, Kel. Cimuncang, Kec. Serang, Unnamed City, Unnamed Province",
                ((EditText) temuan.findViewById(R.id.etTKP)).getText().toString());

        service.destroy();
        fix.setLatitude(-6.5);
        shadowOf(locationManager).simulateLocation(fix);
        // Runs queued main-looper work, so a late delivery of the -6.5 fix would already have been
        // written; the latitude staying "-6.12" shows that the destroyed service no longer records
        // fixes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("-6.12", appData().getString("latitude", null));
    }
}
