/*
 * Walks the witness report screen, ActivityLapSaksi, through its steps: a NIK search, a TPS form
 * in FragmentLapTps, then photo uploads in FragmentFotoLaporan. Progress is kept in the saksi_luar
 * preferences: id is written when the search step is left, and id_laporan when the TPS report is
 * accepted. The screen reopens at the step these keys point to. Helpers type into fields, pick the
 * first entry of region pickers and answer dialogs. The tests cover the full path, messages for
 * empty, unknown and unreachable searches, and refusals that keep the stored step.
 */
package com.lanretia.hia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretia.hia.Fragment.FragmentFotoLaporan;
import com.lanretia.hia.Fragment.FragmentLapTps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LapSaksiTest extends AppTestBase {
    /**
     * The preferences the screen keeps its progress in; the tests seed them and read them
     * directly.
     */
    private static SharedPreferences saksi() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("saksi_luar", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first, so a fragment swap that was posted has run before the content frame is read.
     */
    private static Object step(ActivityLapSaksi a) {
        idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for the answer dialog (app or support AlertDialog), taps a button, returns the message. */
    private static String answer(int button) {
        // The wait needs a showing dialog that is not the ProgressDialog, which is the latest one
        // while a request runs.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog d = ShadowDialog.getLatestDialog();
        String msg = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        // button1 is an alert dialog's positive button and button2 its negative one.
        d.findViewById(button).performClick();
        idle();
        return msg;
    }

    /** Picks the first entry of a region picker. */
    private static void pick(ActivityLapSaksi a, int field) {
        a.findViewById(field).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvAlert);
        // The picker's list is filled by a request, so the item click waits until the list has an
        // adapter.
        waitUntil(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        idle();
    }

    private static void fillTps(ActivityLapSaksi a, String noTps) throws Exception {
        type(a, R.id.etNoTPS, noTps);
        type(a, R.id.etAlamatTps, "Jl. Masjid Agung");
        type(a, R.id.etRt, "3");
        type(a, R.id.etRw, "4");
        type(a, R.id.etSuaraCaleg, "120");
        type(a, R.id.etSuaraPartai, "80");
        // The three pickers are used in the form's order, city first; the check below confirms
        // which kelurahan ended up chosen.
        pick(a, R.id.etKota);
        pick(a, R.id.etKecamatan);
        pick(a, R.id.etKelurahan);
        assertEquals("Cimuncang", ((EditText) a.findViewById(R.id.etKelurahan)).getText().toString());
        // The form also needs a photo, written where the camera intent asked for it.
        takePhoto(a, R.id.btnCamera);
    }

    @Test
    public void witnessChecksNikReportsTpsAndUploadsPhotos() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CALL_PHONE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridView) main.findViewById(R.id.gvMenu)).performItemClick(null, 9, 9);
        // The intent started by grid position 9 is the one the report screen is built with.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityLapSaksi a = Robolectric.buildActivity(ActivityLapSaksi.class, intent).setup().get();

        type(a, R.id.etNik, "3601010101010001");
        a.findViewById(R.id.btnSearch).performClick();
        waitUntil(() -> a.findViewById(R.id.data_saksi).getVisibility() == View.VISIBLE);
        assertEquals("Budi Santoso", ((TextView) a.findViewById(R.id.tvNama)).getText().toString());
        assertEquals("Jl. Ahmad Yani No. 10, RT 001, RW 002, Kel.Cimuncang, Kec.Serang, Kota Serang",
                ((TextView) a.findViewById(R.id.tvAlamat)).getText().toString());
        // Next stores the found witness's id, 1, before the TPS step is shown.
        a.findViewById(R.id.btnNext).performClick();
        assertEquals("1", saksi().getString("id", null));
        assertTrue(step(a) instanceof FragmentLapTps);

        fillTps(a, "12");
        a.findViewById(R.id.btnNext).performClick();
        // An accepted report stores its id as id_laporan and swaps in the photo step.
        assertEquals("Laporan TPS berhasil dikirim", answer(android.R.id.button1));
        assertEquals("1", saksi().getString("id_laporan", null));
        assertTrue(step(a) instanceof FragmentFotoLaporan);

        Button upload = a.findViewById(R.id.btnUpload);
        // There are two rounds: the positive button asks for another photo and keeps the step, and
        // the negative one ends the report.
        for (int button : new int[] {android.R.id.button1, android.R.id.button2}) {
            // Each round starts from the camera label, which turns into Upload Foto once a photo
            // is held.
            assertEquals("Aktifkan Kamera", upload.getText().toString());
            takePhoto(a, R.id.btnUpload);
            assertEquals("Upload Foto", upload.getText().toString());
            upload.performClick();
            assertEquals("Foto berhasil diupload\nAnda ingin mengambil foto lagi?", answer(button));
        }
        // Declining another photo clears every stored key and goes back to MainActivity.
        assertTrue(saksi().getAll().isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyAndUnknownNikShowMessages() {
        // Built without the grid's intent; the search checks behave the same.
        ActivityLapSaksi a = Robolectric.buildActivity(ActivityLapSaksi.class).setup().get();
        // An empty NIK is refused with a toast before any request is sent.
        a.findViewById(R.id.btnSearch).performClick();
        assertEquals("NIK tidak ada", ShadowToast.getTextOfLatestToast());

        type(a, R.id.etNik, "3601999999999999");
        a.findViewById(R.id.btnSearch).performClick();
        // An unknown NIK gets a dialog, and the witness block stays hidden.
        assertEquals("NIK tidak terdaftar", answer(android.R.id.button1));
        assertEquals(View.GONE, a.findViewById(R.id.data_saksi).getVisibility());

        type(a, R.id.etNik, "3601010101010001");
        a.findViewById(R.id.btnSearch).performClick();
        waitUntil(() -> a.findViewById(R.id.data_saksi).getVisibility() == View.VISIBLE);
        System.setProperty("http.proxyPort", "1"); // the next search cannot reach the server
        // This search fails after a good one: the toast follows, and Next then stores 0 as id.
        a.findViewById(R.id.btnSearch).performClick();
        waitUntil(() -> "Koneksi terputus atau waktu habis, coba lagi".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.btnNext).performClick();
        assertEquals("0", saksi().getString("id", null));
    }

    @Test
    public void reopeningResumesAtTheStoredStepAndRefusalsStay() throws Exception {
        // A stored id without id_laporan makes the screen open straight at the TPS step.
        saksi().edit().putString("id", "99").commit();
        ActivityLapSaksi a = Robolectric.buildActivity(ActivityLapSaksi.class).setup().get();
        assertTrue(step(a) instanceof FragmentLapTps);
        a.findViewById(R.id.btnNext).performClick();
        assertEquals("Data Belum lengkap", ShadowToast.getTextOfLatestToast());
        // cameraWithoutPictures makes the photo folder impossible to create, so the camera button
        // only shows this toast.
        assertEquals("Folder foto tidak dapat dibuat", cameraWithoutPictures(a, R.id.btnCamera));
        fillTps(a, "012");
        a.findViewById(R.id.btnNext).performClick();
        // A TPS number with a leading zero is refused by a toast, with no dialog.
        assertEquals("Angka 0 tidak boleh di depan", ShadowToast.getTextOfLatestToast());
        type(a, R.id.etNoTPS, "12");
        a.findViewById(R.id.btnNext).performClick();
        // The backend does not know witness 99: the report is refused, the step stays, and no
        // id_laporan is written.
        assertEquals("Saksi tidak terdaftar", answer(android.R.id.button1));
        assertTrue(step(a) instanceof FragmentLapTps);
        assertFalse(saksi().contains("id_laporan"));

        // With both keys set, the screen opens at the photo step for report 99.
        saksi().edit().putString("id", "1").putString("id_laporan", "99").commit();
        ActivityController<ActivityLapSaksi> photo = Robolectric.buildActivity(ActivityLapSaksi.class).setup();
        assertTrue(step(photo.get()) instanceof FragmentFotoLaporan);
        assertEquals("Folder foto tidak dapat dibuat", cameraWithoutPictures(photo.get(), R.id.btnUpload));
        // The upload that follows shows that the rebuilt screen still has the photo taken before
        // the process ended.
        ActivityLapSaksi b = takePhotoAfterRestart(photo, R.id.btnUpload, FragmentFotoLaporan.class, "PhotoPath");
        assertTrue(step(b) instanceof FragmentFotoLaporan);
        b.findViewById(R.id.btnUpload).performClick();
        // The backend does not know report 99, so the upload is refused; the button keeps its
        // upload label and id_laporan stays 99.
        assertEquals("Laporan tidak ditemukan", answer(android.R.id.button1));
        assertEquals("Upload Foto", ((Button) b.findViewById(R.id.btnUpload)).getText().toString());
        assertEquals("99", saksi().getString("id_laporan", null));
    }
}
