/*
 * Checks the candidate profile screen: two tabs hold fragment_caleg and then fragment_partai, and
 * each is filled from the backend with a title, subtitle, body and picture. assertPage waits for a
 * page to show its title and a bitmap of the expected width. It then compares one pixel with the
 * same image fetched straight from the backend. The second test rebuilds the activity while
 * answers are held back. It then uses a canned server to get one unreadable body and 404s,
 * expecting toasts and no loading dialog left showing.
 */
package com.lanretia.hia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretia.hia.Fragment.fragment_caleg;
import com.lanretia.hia.Fragment.fragment_partai;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityProfilcalegTest extends AppTestBase {

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void assertPage(Fragment f, String judul, String sub, String isi, String img) throws Exception {
        View page = f.getView();
        ImageView image = page.findViewById(R.id.imgWHAA);
        // The image counts as loaded only once it is a bitmap of the expected width, so a
        // placeholder or an empty drawable does not end the wait.
        waitUntil(() -> text(page, R.id.tvJudul).equals(judul) && image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 120);
        assertEquals(sub, text(page, R.id.tvSubJudul));
        assertEquals(isi, text(page, R.id.tvIsi).trim());
        Bitmap served;
        // This URL goes through the per-test JVM proxy, so it reaches the same backend that served
        // the app.
        try (InputStream in = new URL("http://app.example/uploads/" + img).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        // A matching pixel shows that the page holds the served image, not just any bitmap of that
        // size.
        assertEquals(served.getPixel(5, 5), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void tabsShowTheCandidateThenTheParty() throws Exception {
        ActivityProfilcaleg activity = Robolectric.buildActivity(ActivityProfilcaleg.class).setup().get();
        assertEquals("Profil Caleg", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        // The two pages are read only after both fragments are attached to the manager.
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        Fragment first = activity.getSupportFragmentManager().getFragments().get(0);
        Fragment second = activity.getSupportFragmentManager().getFragments().get(1);
        assertEquals(fragment_caleg.class, first.getClass());
        assertEquals(fragment_partai.class, second.getClass());

        assertPage(first, "Hj. Siti Aminah, S.E.", "Calon Anggota DPRD Kota Serang, Dapil 1",
                "Lahir di Serang, aktif di kegiatan sosial sejak 2005.\nPendidikan gratis\nPasar rakyat", "caleg.png");
        tabs.getTabAt(1).select();
        assertPage(second, "Partai Harapan Rakyat", "Bersama membangun Banten",
                "Partai Harapan Rakyat berdiri untuk kesejahteraan warga.\nNomor urut 7.", "partai.png");
    }

    @Test
    public void rotatingBeforeTheAnswerAndBadAnswersLeaveNoLoadingShown() throws Exception {
        ActivityController<ActivityProfilcaleg> controller = Robolectric.buildActivity(ActivityProfilcaleg.class);
        // The test thread holds the backend's monitor while setup and recreate run, so the pages'
        // answers can only arrive on the rebuilt screen.
        synchronized (backend) { // the pages answer only after the screen is made again
            controller.setup();
            waitUntil(() -> controller.get().getSupportFragmentManager().getFragments().size() == 2);
            controller.recreate();
        }
        waitUntil(() -> controller.get().getSupportFragmentManager().getFragments().size() == 2);
        assertPage(controller.get().getSupportFragmentManager().getFragments().get(0), "Hj. Siti Aminah, S.E.",
                "Calon Anggota DPRD Kota Serang, Dapil 1",
                "Lahir di Serang, aktif di kegiatan sosial sejak 2005.\nPendidikan gratis\nPasar rakyat", "caleg.png");

        // From here the app talks to a server that answers only the paths put in answers; every
        // other path gets 404.
        useCanned();
        // A body with only a title, for the page whose answer cannot be read as a full profile.
        answers.put("profil_caleg", "{\"judul\":\"Profil\"}");
        String[] messages = {"Data dari server tidak dapat dibaca", "Server sedang bermasalah, coba lagi nanti"};
        // In the first pass one page gets the short body and the other a 404. After
        // answers.clear() both pages get 404 in the second pass, so each pass expects two toasts,
        // one of them its message.
        for (String message : messages) {
            ShadowToast.reset();
            ShadowDialog.reset();
            ActivityProfilcaleg activity = Robolectric.buildActivity(ActivityProfilcaleg.class).setup().get();
            waitUntil(() -> ShadowToast.shownToastCount() == 2);
            assertTrue(ShadowToast.showedToast(message));
            // Any loading dialog shown during the request must be dismissed again after the error.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            activity.finish();
            answers.clear();
        }
    }
}
