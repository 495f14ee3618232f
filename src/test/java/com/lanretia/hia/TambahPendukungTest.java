/*
 * Robolectric tests that drive ActivityTambahPendukung, the relawan form, in its different modes:
 * no login, a logged-in relawan, a logged-in jaringan, profile completion after login, and the
 * step after ActivityRegistrasi. The helpers open the form with one fixed geocoder result, fill
 * every visible field through real clicks and picker dialogs, then save and tap the answer dialog.
 * listed() then opens ActivityListUser to read back what the backend stored. The shared app
 * preferences carry login state from step to step, so each test writes them before the open or
 * list it affects.
 */
package com.lanretia.hia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs on the JVM under Robolectric, so dialogs, toasts and started activities are read back
 * through shadows rather than seen on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TambahPendukungTest extends AppTestBase {

    /**
     * Creates, starts and resumes the activity with the given intent, whose extras choose the
     * form's mode, after setting the geocoder's answer.
     */
    private static ActivityTambahPendukung open(Intent intent) {
        // The device's geocoder: its address knows neither the road nor the village.
        Address address = new Address(new Locale("id"));
        address.setLocality("Serang");
        address.setSubAdminArea("Kota Serang");
        address.setAdminArea("Banten");
        // The list is replaced rather than appended to, so every open sees exactly this one
        // address whatever an earlier step left.
        PlaceGeocoder.places = Collections.singletonList(address);
        return Robolectric.buildActivity(ActivityTambahPendukung.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The click on a picker field opens an alert dialog holding a list. The entries may arrive
     * after the dialog shows, so this waits until the adapter has more than position rows, then
     * clicks that row. The row view is passed as null and position doubles as the id.
     */
    private static void pick(Activity a, int field, int position) {
        a.findViewById(field).performClick();
        // Reads the newest alert dialog, so the click must have opened one; otherwise an older
        // dialog's list would be used.
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvAlert);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
    }

    /** Fills the whole form as a user would: texts, date, every picker shown, photos, signature, and the place if asked. */
    private static void fillForm(ActivityTambahPendukung a, String nama, String nik, boolean place) throws IOException {
        // Texts and values are paired by index, so both arrays must keep the same length and
        // order.
        int[] texts = {R.id.etNama, R.id.etPhone, R.id.etEmail, R.id.etNoKTP, R.id.etPOB, R.id.etAlamat};
        String[] values = {nama, "08123", "relawan@contoh.id", nik, "Serang", "Jl. Veteran 5"};
        for (int i = 0; i < texts.length; i++) ((EditText) a.findViewById(texts[i])).setText(values[i]);
        a.findViewById(R.id.etDOB).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 sets May; the positive button then writes the
        // date into etDOB.
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only visible pickers are filled, each with its first entry, so a field a mode hides
        // (etJaringan for a relawan adding someone) is skipped. The order matters: the first test
        // shows that picking a Kota empties Kecamatan and Kelurahan, so Kota must come before
        // them.
        for (int field : new int[] {R.id.etKota, R.id.etKecamatan, R.id.etKelurahan, R.id.etRT, R.id.etRW, R.id.etSex,
                R.id.etStatus, R.id.etAgama, R.id.etPekerjaan, R.id.etPendidikan, R.id.etKategori, R.id.etJaringan})
            if (a.findViewById(field).getVisibility() == View.VISIBLE) pick(a, field, 0);
        takePhoto(a, R.id.imgPrev);
        takePhoto(a, R.id.imgKTP);
        SignaturePad pad = a.findViewById(R.id.signature_pad);
        // One stroke of down, move and up: i=0 gives (20,20) at 0 ms, i=1 gives (60,50) at 20 ms,
        // and i=2 gives (100,80) at 40 ms. That leaves the pad holding a signature.
        int[] strokes = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < strokes.length; i++)
            pad.onTouchEvent(MotionEvent.obtain(0, 20 * i, strokes[i], 20 + 40 * i, 20 + 30 * i, 0));
        if (place) takePlace(a);
    }

    private static void takePlace(Activity a) {
        // commit() writes synchronously, so the button click right after already finds the
        // coordinates. Without them the location button has nothing to geocode.
        appData().edit().putString("latitude", "-6.12").putString("longitude", "106.15").commit();
        a.findViewById(R.id.btnGetLokasi).performClick();
    }

    /**
     * Saves, looks up the answer dialog that must carry msg, and taps its positive button. Idling
     * the main looper afterwards runs whatever the tap posted, such as starting MainActivity or
     * finishing, before the caller asserts.
     */
    private static void saveAndConfirm(Activity a, String msg) {
        a.findViewById(R.id.btnSave).performClick();
        LoginTest.dialog(msg).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Names on Daftar Relawan / List Anggota for the stored account. */
    private static String listed() {
        // A fresh list screen reads whichever account the preferences hold at this moment, so
        // callers set the login first.
        ActivityListUser list = Robolectric.buildActivity(ActivityListUser.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerViewUser);
        // Waits for at least one row, so this never returns an empty string. Names are each
        // followed by '|', so two rows read like "A|B|", and only the rows currently laid out are
        // read.
        waitUntil(() -> rv.getChildCount() > 0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++)
            names.append(((TextView) rv.getChildAt(i).findViewById(R.id.tvNama)).getText()).append('|');
        return names.toString();
    }

    private static void assertStartedMain(Activity a) {
        // Passes when the next activity started by a was MainActivity.
        assertEquals(MainActivity.class.getName(), LoginTest.started(a).getComponent().getClassName());
    }

    @Test
    public void jadiRelawanJoinsTheChosenJaringanOnceByNik() throws IOException {
        ActivityTambahPendukung a = open(new Intent());
        assertEquals("Jadi Relawan", a.getSupportActionBar().getTitle());
        // An empty form is refused with a toast before anything is sent.
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("Data belum lengkap", ShadowToast.getTextOfLatestToast());
        assertEquals("Folder foto tidak dapat dibuat", cameraWithoutPictures(a, R.id.imgPrev));
        assertEquals("Folder foto tidak dapat dibuat", cameraWithoutPictures(a, R.id.imgKTP));
        fillForm(a, "Rina Wati", "3601010101010003", true);
        // The road and village fall back to unnamed parts because open gave neither. Kec. comes
        // from the locality Serang, the city from the sub-admin area and the province from the
        // admin area.
        assertEquals("Unnamed Road, Kel. Unnamed Village, Kec. Serang, Kota Serang, Banten",
                text(a, R.id.etAlamat_sekarang));

        // Choosing the second Kota clears both levels below it, and the save is refused again
        // until they are picked anew.
        pick(a, R.id.etKota, 1);
        assertEquals("Kota Cilegon||", text(a, R.id.etKota) + "|" + text(a, R.id.etKecamatan) + "|" + text(a, R.id.etKelurahan));
        ShadowToast.reset();
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("Data belum lengkap", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.etKecamatan, 1);
        pick(a, R.id.etKelurahan, 0);
        assertEquals("Ciwandan|Kubangsari", text(a, R.id.etKecamatan) + "|" + text(a, R.id.etKelurahan));
        saveAndConfirm(a, "Data berhasil disimpan");
        assertStartedMain(a);

        // The same NIK sent a second time is answered as already registered, and the form finishes
        // instead of starting MainActivity.
        ActivityTambahPendukung again = open(new Intent());
        fillForm(again, "Rina Wati", "3601010101010003", true);
        saveAndConfirm(again, "NIK sudah terdaftar");
        assertTrue(again.isFinishing());

        // Logged in as jaringan 1, the list shows the member already there plus the new relawan,
        // who joined through the first jaringan chosen in the picker.
        appData().edit().putBoolean("loggedin", true).putString("id_jaringan", "1").commit();
        assertEquals("Dewi Lestari|Rina Wati|", listed());
    }

    @Test
    public void tambahRelawanAsRelawanAndAsJaringanListsTheNewRelawan() throws IOException {
        // A UserID without an id_jaringan puts the form in Tambah Relawan mode, where the jaringan
        // picker is hidden.
        appData().edit().putBoolean("loggedin", true).putString("UserID", "1").commit();
        ActivityTambahPendukung a = open(new Intent());
        assertEquals("Tambah Relawan", a.getSupportActionBar().getTitle());
        assertEquals(View.GONE, a.findViewById(R.id.etJaringan).getVisibility());
        fillForm(a, "Andi Saputra", "3601010101010004", false);
        ((EditText) a.findViewById(R.id.etAlamat_sekarang)).setText("Jl. Veteran 5, Serang");
        ShadowToast.reset();
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("Data belum lengkap", ShadowToast.getTextOfLatestToast());
        takePlace(a); // had the first save been posted, this one would meet "NIK sudah terdaftar"
        saveAndConfirm(a, "Data berhasil disimpan");
        assertStartedMain(a);
        // Relawan 1's list now holds only the person just added.
        assertEquals("Andi Saputra|", listed());

        // clear() drops UserID, so the next open runs in jaringan mode.
        appData().edit().clear().putBoolean("loggedin", true).putString("id_jaringan", "1").commit();
        a = open(new Intent());
        fillForm(a, "Sari Dewi", "3601010101010005", true);
        saveAndConfirm(a, "Data berhasil disimpan");
        assertEquals("Dewi Lestari|Sari Dewi|", listed());

        // With update set, a jaringan login is still refused as incomplete, even with the whole
        // form filled.
        a = open(new Intent().putExtra("update", true)); // a jaringan has no relawan profile to complete
        fillForm(a, "Sari Dewi", "3601010101010005", true);
        ShadowToast.reset();
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("Data belum lengkap", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incompleteRelawanCompletesTheProfileAfterLogin() throws Exception {
        // Logging in as an account whose profile is incomplete starts the form with update=true.
        // The joined string checks loggedin, UserID, the api key and complete in one assertion.
        Intent update = LoginTest.started(LoginTest.login("relawanbaru", "rahasia", false));
        assertTrue(update.getBooleanExtra("update", false));
        assertEquals("true 2 key-2 false", appData().getBoolean("loggedin", false) + " " + appData().getString("UserID", null)
                + " " + appData().getString("api", null) + " " + appData().getBoolean("complete", true));
        ActivityTambahPendukung a = open(update);
        assertEquals("Update Data", a.getSupportActionBar().getTitle());
        fillForm(a, "Dewi Lestari", "3601010101010002", true);
        slowBackend(3000); // three photos on a slow connection
        saveAndConfirm(a, "Data berhasil diperbarui");
        // The local complete flag is set only after the answer dialog is confirmed.
        assertTrue(appData().getBoolean("complete", false));
        assertStartedMain(a);

        // After the preferences are wiped, a fresh login goes straight to MainActivity and reports
        // complete. That shows the backend, not only the device, recorded the update.
        appData().edit().clear().commit();
        assertStartedMain(LoginTest.login("relawanbaru", "rahasia", false));
        assertTrue(appData().getBoolean("complete", false));
    }

    /**
     * Fills username and a fixed password, taps next, and returns the intent that was started; the
     * tests hand it to open so the form runs in registration mode.
     */
    private static Intent registrasi(ActivityRegistrasi r, String username) {
        ((EditText) r.findViewById(R.id.etUsername)).setText(username);
        ((EditText) r.findViewById(R.id.etPassword)).setText("rahasia");
        r.findViewById(R.id.btnNext).performClick();
        return LoginTest.started(r);
    }

    @Test
    public void registrasiLogsTheNewCoordinatorInAndRefusesATakenUsername() throws IOException {
        ActivityRegistrasi r = Robolectric.buildActivity(ActivityRegistrasi.class).setup().get();
        // Next with empty fields is refused locally.
        r.findViewById(R.id.btnNext).performClick();
        assertEquals("Data belum lengkap", ShadowToast.getTextOfLatestToast());

        // The backend answers that the username is taken, and the form stays open so the user can
        // go back with another name.
        ActivityTambahPendukung a = open(registrasi(r, "koordinator"));
        fillForm(a, "Eko Prasetyo", "3601010101010006", true);
        saveAndConfirm(a, "Username sudah dipakai");
        assertFalse(a.isFinishing());

        a = open(registrasi(r, "eko"));
        // Back is swallowed in registration mode, so the form does not finish.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        fillForm(a, "Eko Prasetyo", "3601010101010006", true);
        saveAndConfirm(a, "Data berhasil disimpan");
        // A successful registration leaves the device logged in and complete under the new
        // account's id, 3.
        assertEquals("true true 3", appData().getBoolean("loggedin", false) + " "
                + appData().getBoolean("complete", false) + " " + appData().getString("UserID", null));
        assertStartedMain(a);
        // After registration the home menu shows Profil Saya as its second item, as it does for a
        // logged-in relawan.
        assertEquals("Profil Saya", LoginTest.secondMenuItem());

        appData().edit().clear().commit();
        // The new credentials log in again and map to the same id.
        assertStartedMain(LoginTest.login("eko", "rahasia", false));
        assertEquals("3", appData().getString("UserID", null));
    }
}
