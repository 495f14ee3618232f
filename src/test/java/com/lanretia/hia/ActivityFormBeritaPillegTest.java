/*
 * Robolectric tests that drive the news form end to end. Each test opens the form from the list's
 * category dialog, fills the fields, attaches a photo and sends to the local backend, then
 * rebuilds the list to check the new item's title and sender line. One test is a guest who types a
 * name and fills the place from stored coordinates through the geocoder. The other is a logged-in
 * relawan whose name field is hidden and whose first send fails before a retry succeeds.
 */
package com.lanretia.hia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityFormBeritaPillegTest extends AppTestBase {

    /** Opens the form the way the list does: add button, then the category "Ekonomi". */
    private static ActivityFormBeritaPilleg openForm() {
        // setup runs the full lifecycle, so the add button is wired and clicking it opens the
        // category dialog.
        ActivityBeritaPilleg list = Robolectric.buildActivity(ActivityBeritaPilleg.class).setup().get();
        list.findViewById(R.id.add_berita).performClick();
        GridView grid = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gvKategori);
        // Position 2 of the category grid must be "Ekonomi", as the next assertion checks, so
        // reordering the categories breaks every test here.
        grid.performItemClick(null, 2, 2);
        // getNextStartedActivity pops the intent the list started, and building the form from it
        // carries the "kat" extra.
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
        // Sending is asynchronous, so this polls until the latest dialog carries the server's
        // success text instead of asserting at once.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Berita berhasil dikirim".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // idle runs the main-thread work queued by the button, so the start of MainActivity is
        // recorded before it is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // A fresh list loads from the backend again, and the new item is expected at row 0.
        RecyclerView rv = Robolectric.buildActivity(ActivityBeritaPilleg.class).setup().get()
                .findViewById(R.id.recyclerView);
        waitUntil(() -> rv.getChildCount() > 0);
        View first = rv.getChildAt(0);
        assertEquals("Judul baru", ((TextView) first.findViewById(R.id.tvJudul)).getText().toString());
        // The sender line is the prefix "Pengirim : " followed by either the typed name or the
        // account's name.
        assertEquals("Pengirim : " + pengirim, ((TextView) first.findViewById(R.id.tvNama)).getText().toString());
    }

    @Test
    public void guestSendsWithCameraPhotoAndGeocodedPlace() throws Exception {
        // The Address carries only a street and a locality, so the form's text for it comes from
        // just those two fields.
        Address address = new Address(new Locale("id"));
        address.setThoroughfare("Jl. Veteran");
        address.setLocality("Serang");
        PlaceGeocoder.places = Collections.singletonList(address);
        ActivityFormBeritaPilleg form = openForm();
        assertEquals("Ekonomi", form.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, form.findViewById(R.id.etNama).getVisibility());

        // Coordinates are stored as strings, the same form LocationService writes, and the form
        // reads them from there.
        appData().edit().putString("latitude", "-6.12").putString("longitude", "106.15").commit();
        form.findViewById(R.id.btnLokasi).performClick();
        // The locality appears after "Kec.", and the parts the Address lacks appear as the
        // "Unnamed" texts shown here.
        assertEquals("Jl. Veteran, Kel. Unnamed Village, Kec. Serang, Unnamed City, Unnamed Province",
                ((EditText) form.findViewById(R.id.etLokasi)).getText().toString());
        // The geocoder must have been queried with the stored strings parsed to exactly -6.12 and
        // 106.15.
        assertEquals(-6.12, PlaceGeocoder.latitude, 0);
        assertEquals(106.15, PlaceGeocoder.longitude, 0);

        fill(form, R.id.etNama, "Pak Tamu");
        fill(form, R.id.etJudul, "Judul baru");
        fill(form, R.id.etIsi, "Isi berita");
        // Name, title, body and place are filled but no photo is attached yet, so the save is
        // refused with "Data belum lengkap".
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Data belum lengkap", ShadowToast.getTextOfLatestToast());

        // The camera button must report "Folder foto tidak dapat dibuat" in this case before
        // takePhoto supplies a real file for the send.
        assertEquals("Folder foto tidak dapat dibuat", cameraWithoutPictures(form, R.id.btnCamera));
        File photo = takePhoto(form, R.id.btnCamera);

        sendAndExpectSender(form, "Pak Tamu");
        // After a successful send the form deletes the camera file it created.
        assertFalse(photo.exists());
    }

    @Test
    public void relawanSendsWithGalleryPhotoWithoutName() {
        // Setting loggedin to true with UserID "1" makes the form treat the user as a relawan, and
        // the sender later expected is "Budi Santoso", not a typed name.
        appData().edit().putBoolean("loggedin", true).putString("UserID", "1").commit();
        ActivityFormBeritaPilleg form = openForm();
        assertEquals(View.GONE, form.findViewById(R.id.etNama).getVisibility());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registering bytes for this content URI lets the form open the picked image through the
        // ContentResolver.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(jpeg()));
        form.findViewById(R.id.btnGallery).performClick();
        // Feeds the gallery intent back as RESULT_OK carrying the picked URI, as if the user had
        // chosen the image.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));

        fill(form, R.id.etJudul, "Judul baru");
        fill(form, R.id.etIsi, "Isi berita");
        // The place is typed by hand instead of coming from btnLokasi.
        fill(form, R.id.etLokasi, "Serang");
        // Pointing the HTTP proxy at port 1 makes the request fail, so the form must show
        // msgTimeOut and keep its data.
        System.setProperty("http.proxyPort", "1");
        form.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> form.getString(R.string.msgTimeOut).equals(ShadowToast.getTextOfLatestToast()));

        // Restoring the backend's port lets the same filled form retry, and this time it succeeds.
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        sendAndExpectSender(form, "Budi Santoso");
    }
}
