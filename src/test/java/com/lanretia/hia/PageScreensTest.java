/*
 * Exercises screens one at a time against the test backend. Canned answers are swapped in where a
 * case needs an empty, refusing or failed reply. Most checks poll with waitUntil because the
 * screens fill in after their requests return. Dialogs are read through the Robolectric shadows,
 * and the WebView callbacks are driven by hand. The two helpers read a TextView's text and a
 * view's visibility by id.
 */
package com.lanretia.hia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanretia.hia.Adapter.CardInfoAdapter;
import com.lanretia.hia.Adapter.adapterMenuQuickcount;
import com.lanretia.hia.Object.DataInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home banners and logout, Program Kerja, Cek DPT and the screens no menu reaches. */
@RunWith(RobolectricTestRunner.class)
public class PageScreensTest extends AppTestBase {
    /**
     * The address the Cek DPT screen must load first and load again after an error; every client
     * callback below is passed this same value.
     */
    private static final String DPT = "https://pilkada2017.kpu.go.id/pemilih/dpt/BANTEN";
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeWithEmptyBannerListSaysSo() throws Exception {
        // Canned answers replace the backend for this screen; an empty JSON array stands for a
        // list with no banners.
        useCanned();
        answers.put("list_banner", "[]");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> "Tidak ada banner".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ViewFlipper) home.findViewById(R.id.myViewFlipper)).getChildCount());
    }

    @Test
    public void logoutAsksThenClearsAppDataAndShowsTheHomeMenu() {
        appData().edit().putBoolean("loggedin", true).putString("UserID", "1").putString("api", "key-1").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gvMenu);
        // Position 7 of the logged-in relawan menu is Logout.
        grid.performItemClick(null, 7, 7);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kamu yakin mau keluar?", shadowOf(confirm).getMessage().toString());
        // Declining closes the dialog and keeps the stored account.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !confirm.isShowing());
        assertEquals("1", appData().getString("UserID", null));

        grid.performItemClick(null, 7, 7);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(home::isFinishing);
        // After confirming, every stored key is removed and only loggedin=false is written back.
        assertEquals("{loggedin=false}", appData().getAll().toString());
        Intent again = shadowOf(home).getNextStartedActivity();
        // The intent that logout starts is rebuilt into a fresh home screen, which must show the
        // ten-entry logged-out menu.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertEquals(10, ((GridView) fresh.findViewById(R.id.gvMenu)).getAdapter().getCount());
    }

    @Test
    public void prokerShowsImageAndTextAndLeavesWhenThereIsNone() throws Exception {
        ActivityProker proker = Robolectric.buildActivity(ActivityProker.class).setup().get();
        // Both parts must arrive: the text from the backend, and an image whose drawable class
        // name shows it was set through Picasso.
        waitUntil(() -> text(proker, R.id.text_proker).startsWith("Program kerja: perbaikan jalan")
                && ((ImageView) proker.findViewById(R.id.imgProker)).getDrawable().getClass().getSimpleName()
                        .equals("PicassoDrawable"));

        useCanned();
        // An id_agenda of 0 means there is no program; the msg is shown in a dialog, and pressing
        // OK closes the screen.
        answers.put("proker", "{\"id_agenda\":0,\"msg\":\"Belum ada program kerja\"}");
        ActivityProker none = Robolectric.buildActivity(ActivityProker.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Belum ada program kerja", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(none::isFinishing);
    }

    @Test
    public void cekDptLoadsTheVoterListAndOffersReloadOrBackOnError() {
        ActivityCekDPT dpt = Robolectric.buildActivity(ActivityCekDPT.class).setup().get();
        WebView web = dpt.findViewById(R.id.webview1);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals(DPT, shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, DPT, null);
        // The first loading dialog is kept so the test can check that it is gone after the second
        // start.
        Dialog redirected = ShadowDialog.getLatestDialog();
        client.onPageStarted(web, DPT, null); // a redirect starts the next page before the first finishes
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Memuat halaman\u2026", shadowOf((ProgressDialog) loading).getMessage().toString());
        client.onPageFinished(web, DPT);
        // A single finish must close both dialogs; a second start that replaced the first dialog
        // without closing it would leave that one showing.
        assertFalse(loading.isShowing() || redirected.isShowing());

        client.onPageStarted(web, DPT, null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", DPT);
        // On an error the web view switches to a blank page, and a dialog names the error.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Alamat server tidak ditemukan",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // button1 is the positive button, which loads the address again.
        error.findViewById(android.R.id.button1).performClick();
        waitUntil(() -> DPT.equals(shadowOf(web).getLastLoadedUrl()));

        client.onPageStarted(web, DPT, null);
        client.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", DPT);
        // button2 is the negative button, which returns to the home screen as a new task.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        // peek leaves the intent in place, so getNextStartedActivity can still read it.
        waitUntil(() -> shadowOf(dpt).peekNextStartedActivity() != null);
        Intent back = shadowOf(dpt).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
    }

    @Test
    public void hasilPemiluShowsTotalsLeaderAndReportCountAndRefreshes() throws Exception {
        // One report from pendukung 1 with 120 votes for the caleg and 80 for the party; the
        // screen must show these as the two totals, with one report from one saksi.
        post("input_lap_tps", "id_pendukung=1&suara_caleg=120&suara_partai=80");
        ActivityHasilPemilu hasil = Robolectric.buildActivity(ActivityHasilPemilu.class).setup().get();
        waitUntil(() -> text(hasil, R.id.tvSuaraPaslon1).equals("120 Suara")
                && text(hasil, R.id.tvJmlLaporan).equals("1 Laporan terkumpul  dari 1 Saksi"));
        assertEquals("80 Suara", text(hasil, R.id.tvSuaraPaslon2));
        assertTrue(shown(hasil, R.id.iconwin1) && !shown(hasil, R.id.iconwin2));

        // A second report adds 0 and 60, so the totals become 120 against 140, the count rises to
        // two, and the win icon moves to paslon 2.
        post("input_lap_tps", "id_pendukung=2&suara_caleg=0&suara_partai=60");
        shadowOf(hasil).clickMenuItem(R.id.action_refresh);
        waitUntil(() -> text(hasil, R.id.tvSuaraPaslon2).equals("140 Suara")
                && text(hasil, R.id.tvJmlLaporan).equals("2 Laporan terkumpul  dari 2 Saksi"));
        assertTrue(!shown(hasil, R.id.iconwin1) && shown(hasil, R.id.iconwin2));
    }

    @Test
    public void hasilPemiluOffersReloadOnErrorAndShowsNullAsZero() throws Exception {
        useCanned();
        ActivityHasilPemilu hasil = Robolectric.buildActivity(ActivityHasilPemilu.class).setup().get();
        // Canned mode is on and no answers are set for these requests, so the screen ends in an
        // error dialog. The test waits until three dialogs have been shown and takes the newest as
        // that error.
        waitUntil(() -> ShadowDialog.getShownDialogs().size() == 3);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Gagal terhubung ke server",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());

        // Null vote counts must show as 0. With jml_saksi null, the report line shows 0 for both
        // numbers, even though jml_lap is "4".
        answers.put("getHasilVoting.php", "{\"result\":[{\"suara_paslon_1\":null,\"suara_paslon_2\":null}]}");
        answers.put("getJumlahSaksi.php", "{\"result\":[{\"jml_saksi\":null,\"jml_lap\":\"4\"}]}");
        // button1 sends the requests again, now receiving the new answers.
        error.findViewById(android.R.id.button1).performClick();
        waitUntil(() -> text(hasil, R.id.tvSuaraPaslon1).equals("0 Suara")
                && text(hasil, R.id.tvJmlLaporan).equals("0 Laporan terkumpul  dari 0 Saksi"));
        assertEquals("0 Suara", text(hasil, R.id.tvSuaraPaslon2));
        // A 0 to 0 tie shows neither win icon.
        assertTrue(!shown(hasil, R.id.iconwin1) && !shown(hasil, R.id.iconwin2));
    }

    @Test
    public void panduanShowsThePageOfItsId() {
        // The id extra picks which guide page loads; "2" must give the page titled "Panduan Saksi
        // TPS".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanduanAplikasiActivity.class)
                .putExtra("id", "2");
        PanduanAplikasiActivity panduan = Robolectric.buildActivity(PanduanAplikasiActivity.class, intent)
                .setup().get();
        waitUntil(() -> text(panduan, R.id.tvJudul).equals("Panduan Saksi TPS"));
        assertTrue(text(panduan, R.id.tvIsi).startsWith("Saksi mencatat hasil suara"));
    }

    @Test
    public void youTubePlaysTheVideoOfItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityYouTube.class)
                .putExtra("url", "dQw4w9WgXcQ");
        // The player screen is checked by the text it shows for the url extra.
        ActivityYouTube player = Robolectric.buildActivity(ActivityYouTube.class, intent).setup().get();
        assertEquals("Memutar video YouTube: dQw4w9WgXcQ", text(player, R.id.youtube_player));
    }

    @Test
    public void cardInfoAndQuickcountAdaptersBindTheirRows() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        DataInfo info = new DataInfo();
        info.setTgl("2024-01-05 09:00:00");
        info.setSubject("Rapat koordinasi relawan");
        android.support.v7.widget.RecyclerView.Adapter cards = new CardInfoAdapter(Arrays.asList(info), ctx);
        FrameLayout parent = new FrameLayout(ctx);
        // createViewHolder and bindViewHolder run the adapter's create and bind steps for row 0
        // without a RecyclerView.
        android.support.v7.widget.RecyclerView.ViewHolder row = cards.createViewHolder(parent, 0);
        cards.bindViewHolder(row, 0);
        assertEquals("2024-01-05 09:00:00", ((TextView) row.itemView.findViewById(R.id.tvTgl)).getText().toString());
        assertEquals("Rapat koordinasi relawan",
                ((TextView) row.itemView.findViewById(R.id.tvSubject)).getText().toString());

        ArrayList<menuItemQuickcount> items = new ArrayList<>();
        items.add(new menuItemQuickcount("Hasil Pemilu", ctx.getDrawable(R.drawable.ic_cek_dpt)));
        adapterMenuQuickcount menu = new adapterMenuQuickcount(ctx, R.layout.item_menu_quickcount, items);
        // A null convertView makes the adapter inflate a new row.
        View item = menu.getView(0, null, parent);
        assertEquals("Hasil Pemilu", ((TextView) item.findViewById(R.id.namaMenuQuickcount)).getText().toString());
        assertTrue(((ImageView) item.findViewById(R.id.iconQuickcount)).getDrawable() != null);
        // Passing that row back must return the same view, so a recycled row is reused instead of
        // inflated again.
        assertTrue(menu.getView(0, item, parent) == item);
    }
}
