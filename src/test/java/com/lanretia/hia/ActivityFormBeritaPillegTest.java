package com.lanretia.hia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityFormBeritaPillegTest.OneAddressGeocoder.class)
public class ActivityFormBeritaPillegTest extends AppTestBase {

    /** Robolectric's geocoder keeps its answers per instance; the app makes its own, so this one answers all. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(new Locale("id"));
            address.setThoroughfare("Jl. Veteran");
            address.setLocality(lat + " " + lng);
            return Collections.singletonList(address);
        }
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Opens the form the way the list does: add button, then the category "Ekonomi". */
    private static ActivityFormBeritaPilleg openForm() {
        ActivityBeritaPilleg list = Robolectric.buildActivity(ActivityBeritaPilleg.class).setup().get();
        list.findViewById(R.id.add_berita).performClick();
        GridView grid = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gvKategori);
        grid.performItemClick(null, 2, 2);
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals("Ekonomi", form.getStringExtra("kat"));
        return Robolectric.buildActivity(ActivityFormBeritaPilleg.class, form).setup().get();
    }

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Saves, confirms the server's message and returns to MainActivity; then the list shows the sender. */
    private void sendAndExpectSender(ActivityFormBeritaPilleg form, String pengirim) {
        form.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Berita berhasil dikirim".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        RecyclerView rv = Robolectric.buildActivity(ActivityBeritaPilleg.class).setup().get()
                .findViewById(R.id.recyclerView);
        waitUntil(() -> rv.getChildCount() > 0);
        View first = rv.getChildAt(0);
        assertEquals("Judul baru", ((TextView) first.findViewById(R.id.tvJudul)).getText().toString());
        assertEquals("Pengirim : " + pengirim, ((TextView) first.findViewById(R.id.tvNama)).getText().toString());
    }

    @Test
    public void guestSendsWithCameraPhotoAndGeocodedPlace() throws Exception {
        // Robolectric's external storage and its public folders differ, and FileProvider keeps its
        // root for the JVM: one fixed folder for both.
        Path storage = new File("target/external-storage").getAbsoluteFile().toPath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ActivityFormBeritaPilleg form = openForm();
        assertEquals("Ekonomi", form.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, form.findViewById(R.id.etNama).getVisibility());

        appData().edit().putString("latitude", "-6.12").putString("longitude", "106.15").commit();
        form.findViewById(R.id.btnLokasi).performClick();
        assertEquals("Jl. Veteran, Kel. Unnamed Village, Kec. -6.12 106.15, Unnamed City, Unnamed Province",
                ((EditText) form.findViewById(R.id.etLokasi)).getText().toString());

        fill(form, R.id.etNama, "Pak Tamu");
        fill(form, R.id.etJudul, "Judul baru");
        fill(form, R.id.etIsi, "Isi berita");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Data belum lengkap", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.btnCamera).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "RAN"), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg());
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());

        sendAndExpectSender(form, "Pak Tamu");
        assertFalse(photo.exists());
    }

    @Test
    public void relawanSendsWithGalleryPhotoWithoutName() {
        appData().edit().putBoolean("loggedin", true).putString("UserID", "1").commit();
        ActivityFormBeritaPilleg form = openForm();
        assertEquals(View.GONE, form.findViewById(R.id.etNama).getVisibility());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(jpeg()));
        form.findViewById(R.id.btnGallery).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));

        fill(form, R.id.etJudul, "Judul baru");
        fill(form, R.id.etIsi, "Isi berita");
        fill(form, R.id.etLokasi, "Serang");
        System.setProperty("http.proxyPort", "1");
        form.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> form.getString(R.string.msgTimeOut).equals(ShadowToast.getTextOfLatestToast()));

        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        sendAndExpectSender(form, "Budi Santoso");
    }
}
