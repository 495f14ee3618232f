/*
 * Tests the Buat Jaringan form, reached from the home grid. Seven fields are filled and submitted,
 * and the dialog the answer brings is read. A new username gets a success dialog whose button
 * restarts MainActivity as a fresh task. An empty field is refused with a toast before any dialog
 * opens, and a taken username shows a dialog that leaves the form open.
 */
package com.lanretia.hia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuatJaringanTest extends AppTestBase {

    /** Opens Buat Jaringan from the home grid, as a new user does. */
    private static ActivityBuatJaringan open() {
        // Grants the storage, camera, location and phone permissions beforehand, so the screens
        // run as if the user had already allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CALL_PHONE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridView) main.findViewById(R.id.gvMenu)).performItemClick(null, 3, 3);
        // The intent started from the grid, with no login stored, is used to build the form, so
        // any extras it carries reach the screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityBuatJaringan.class, intent).setup().get();
    }

    private static void fill(ActivityBuatJaringan a, String username) {
        // ids and values pair by index, so both arrays must keep the same length and order.
        int[] ids = {R.id.etNamaJaringan, R.id.etKetua, R.id.etTelp, R.id.etKeterangan, R.id.etEmail,
                R.id.etUsername, R.id.etPassword};
        String[] values = {"Jaringan Nelayan", "Pak Karta", "0812", "Nelayan Karangantu", "n@contoh.id",
                username, "rahasia"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** Submits and waits for the answer dialog (the progress dialog is an AlertDialog too). */
    private static AlertDialog submit(ActivityBuatJaringan a) {
        a.findViewById(R.id.btnSubmit).performClick();
        // The loading dialog is a ProgressDialog, which is also an AlertDialog, so the wait passes
        // over it and stops at the answer dialog.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newJaringanIsCreatedInactiveAndReturnsHome() {
        ActivityBuatJaringan activity = open();
        fill(activity, "nelayan");
        AlertDialog dialog = submit(activity);
        String msg = shadowOf(dialog).getMessage().toString();
        // Only the start of the message is checked; the text after it is not fixed by this test.
        assertTrue(msg, msg.startsWith("Jaringan berhasil dibuat.\nSaat ini jaringan anda belum diaktifkan."));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The two flags together clear the task, so the form is not left under the home screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
    }

    @Test
    public void incompleteFormAndTakenUsernameStayOnTheForm() {
        ActivityBuatJaringan activity = open();
        fill(activity, "jaringan1");
        ((EditText) activity.findViewById(R.id.etEmail)).setText("");
        // With the email empty, the click must stop at a toast and open no dialog at all, not even
        // the loading one.
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Data belum lengkap", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((EditText) activity.findViewById(R.id.etEmail)).setText("n@contoh.id");
        // The backend already has the username jaringan1, so the completed form is refused by the
        // server.
        AlertDialog dialog = submit(activity);
        assertEquals("Username sudah dipakai", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the refusal starts nothing and keeps the form open, so the user can pick another
        // username.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!dialog.isShowing() && !activity.isFinishing());
    }
}
