/*
 * Checks logging in as a relawan or as a jaringan against the test backend. The helpers fill the
 * login form, wait for the activity that login starts or the dialog it shows, and read the menu a
 * fresh home screen builds. A successful login must store the account in the shared app data and
 * open the home screen as a new task. Empty fields, an inactive jaringan and an unreachable server
 * must leave no login state behind.
 */
package com.lanretia.hia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.lanretia.hia.Object.ItemMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    static ActivityLogin login(String user, String pass, boolean jaringan) {
        ActivityLogin a = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) a.findViewById(R.id.etUsername)).setText(user);
        ((EditText) a.findViewById(R.id.etPassword)).setText(pass);
        // The radio button picks the account type; both fields are filled before the login button
        // is pressed.
        a.findViewById(jaringan ? R.id.rbJaringan : R.id.rbRelawan).performClick();
        a.findViewById(R.id.btnLogin).performClick();
        return a;
    }

    /** Waits for the next explicit activity start (skips implicit ones such as the permission request). */
    static Intent started(Activity a) {
        // A one-slot array lets the lambda keep the intent it pulled. Each getNextStartedActivity
        // call removes that intent, so implicit intents, which have no component, are dropped
        // while waiting.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Waits for a dialog showing msg. */
    static AlertDialog dialog(String msg) {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && msg.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String secondMenuItem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 1 is the item that differs between account types: "Profil Saya" for a relawan and
        // "Data Jaringan" for a jaringan.
        return ((ItemMenu) ((GridView) main.findViewById(R.id.gvMenu)).getAdapter().getItem(1)).getTitle();
    }

    @Test
    public void relawanAndJaringanReachTheirMenus() {
        Intent main = started(login("koordinator", "rahasia", false));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Both flags must be set, so pressing back from home cannot return to the login screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        // Checks four stored values in one string: loggedin, UserID, the api key and the complete
        // flag.
        assertEquals("true 1 key-1 true", appData().getBoolean("loggedin", false) + " " + appData().getString("UserID", null)
                + " " + appData().getString("api", null) + " " + appData().getBoolean("complete", false));
        assertEquals("Profil Saya", secondMenuItem());

        // Cleared so that the jaringan menu is not built from the relawan's UserID.
        appData().edit().clear().commit();
        main = started(login("jaringan1", "rahasia", true));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", appData().getString("id_jaringan", null));
        assertEquals("Data Jaringan", secondMenuItem());
    }

    @Test
    public void emptyFieldsRefusalsAndErrorsLeaveTheUserLoggedOut() {
        login("koordinator", "", false);
        assertEquals("Data belum lengkap", ShadowToast.getTextOfLatestToast());

        ActivityLogin a = login("jaringan2", "rahasia", true);
        dialog("Jaringan anda belum diaktifkan");

        // With the backend stopped, the next login can only end in the time-out toast.
        backend.stop();
        login("koordinator", "rahasia", false);
        String timeOut = RuntimeEnvironment.getApplication().getString(R.string.msgTimeOut);
        waitUntil(() -> timeOut.equals(ShadowToast.getTextOfLatestToast()));
        // The refused jaringan login above must not have opened any screen.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertFalse(appData().contains("loggedin"));
    }
}
