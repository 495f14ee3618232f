/*
 * Robolectric tests for ActivityTemuan, the violation report screen, reached as logged-in relawan
 * 1 through the fifth item of the home grid. Each test puts coordinates and geocoder results into
 * shared state before the location button is clicked. It then picks a report type in the spinner,
 * attaches a photo from the camera or the gallery, and sends. save() tells a local refusal, which
 * shows a toast and opens no new dialog, from a sent request, whose progress dialog is replaced by
 * an answer dialog. The checks cover which fields each type requires, how the place text falls
 * back part by part, and what happens after sending.
 */
package com.lanretia.hia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TemuanTest extends AppTestBase {

    /** Logged in as relawan 1, opens Pelanggaran from the home grid. */
    private static ActivityTemuan open() {
        appData().edit().putBoolean("loggedin", true).putString("UserID", "1").commit();
        // Granting these up front means the screen's permission checks find them already held,
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CALL_PHONE");
        // The report screen is built from the intent MainActivity actually started, so any extras
        // the grid click adds reach it as they would on a device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridView) main.findViewById(R.id.gvMenu)).performItemClick(null, 4, 4);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityTemuan.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void select(ActivityTemuan a, int position) {
        ((Spinner) a.findViewById(R.id.spinJenisPelanggaran)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Kirim and, when a request goes out, waits for the answer dialog and taps Oke. */
    private static String save(ActivityTemuan a) {
        // The newest alert dialog before the click is the reference. If the click opens none, the
        // form was refused locally and the newest toast's text is returned; if the click showed no
        // toast either, that text is an older one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(R.id.btnSave).performClick();
        if (ShadowAlertDialog.getLatestAlertDialog() == before) {
            return ShadowToast.getTextOfLatestToast();
        }
        // A ProgressDialog is an AlertDialog too, so this waits until the answer dialog has
        // replaced it.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever tapping Oke posted, such as starting MainActivity, before the
        // caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void reportWithCameraPhotoAndGeocodedPlaceIsSent() throws Exception {
        appData().edit().putString("latitude", "-6.12").putString("longitude", "106.15").commit();
        Address address = new Address(new Locale("id"));
        address.setThoroughfare("Jl. Ahmad Yani");
        address.setSubLocality("Cimuncang");
        address.setLocality("Serang");
        address.setSubAdminArea("Kota Serang");
        address.setAdminArea("Banten");
        // Adds to the geocoder results that the location button reads once the coordinates are
        // set.
        PlaceGeocoder.places.add(address);
        ActivityTemuan activity = open();

        shadowOf(Looper.getMainLooper()).idle();
        Spinner spinner = activity.findViewById(R.id.spinJenisPelanggaran);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Pilih Jenis Pelanggaran", spinner.getSelectedItem());
        assertEquals(View.GONE, activity.findViewById(R.id.etUrl).getVisibility());
        // Choosing the first type keeps the URL field hidden; only the second type asks for one.
        select(activity, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.etUrl).getVisibility());

        assertEquals("Folder foto tidak dapat dibuat", cameraWithoutPictures(activity, R.id.btnCamera));
        File photo = takePhoto(activity, R.id.btnCamera);

        activity.findViewById(R.id.btnLokasi).performClick();
        // Each part comes from one Address field: the road from the thoroughfare, Kel. from the
        // sub-locality, Kec. from the locality, then the sub-admin and admin areas.
        assertEquals("Jl. Ahmad Yani, Kel. Cimuncang, Kec. Serang, Kota Serang, Banten", text(activity, R.id.etTKP));
        type(activity, R.id.etKeterangan, "Politik uang di depan TPS");

        assertEquals("Laporan berhasil dikirim", save(activity));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Sending deletes the camera photo from disk.
        assertFalse(photo.exists());
    }

    @Test
    public void sosmedTypeNeedsUrlAndGalleryPhotoAndPlaceHasFallbacks() throws Exception {
        // No camera photo taken in this process: the gallery post has no file to delete.
        java.lang.reflect.Field cameraFile = ActivityTemuan.class.getDeclaredField("img_path");
        // img_path is static and outlives a single activity; setting it with a null target clears
        // it for this test.
        cameraFile.setAccessible(true);
        cameraFile.set(null, null);
        ActivityTemuan activity = open();
        activity.findViewById(R.id.btnLokasi).performClick();
        // With no stored coordinates, a toast is shown and etTKP is left empty.
        assertEquals("Tidak ada lokasi", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.etTKP));

        appData().edit().putString("latitude", "-6.12").putString("longitude", "106.15").commit();
        // An Address with no fields set turns every part of the place into its unnamed fallback.
        PlaceGeocoder.places.add(new Address(new Locale("id")));
        activity.findViewById(R.id.btnLokasi).performClick();
        assertEquals("Unnamed Road, Kel. Unnamed Village, Kec. Unnamed District, Unnamed City, Unnamed Province",
                text(activity, R.id.etTKP));

        select(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etUrl).getVisibility());
        type(activity, R.id.etKeterangan, "Hoaks tentang caleg");
        // A social media report without a photo or URL is refused locally.
        assertEquals("Data belum lengkap", save(activity));

        activity.findViewById(R.id.btnGallery).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver must have bytes for the picked Uri before the result arrives, so
        // the screen can read the image when it handles it.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        // A photo alone is not enough for this type; the URL is required as well.
        assertEquals("Data belum lengkap", save(activity));
        type(activity, R.id.etUrl, "https://sosmed.example/p/1");
        assertEquals("Laporan berhasil dikirim", save(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
