/*
 * Covers the list screens and what they open: the paged news list with its detail, the volunteer
 * and member lists, ActivityProfile in its own, network and volunteer modes, and the announcement
 * list with its detail dialog. Helpers join view texts with '|', bind adapter rows directly, tap
 * laid-out rows with touch events and fire pull-to-refresh. Tests use the backend's data or, after
 * useCanned(), hand-written bodies with nulls. They check that missing values show as NA and that
 * empty lists and error answers end in a toast or a dialog. They also check that refreshing starts
 * no extra Volley network threads.
 */
package com.lanretia.hia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Berita Pil-Leg with its detail, Daftar Relawan / List Anggota, ActivityProfile's three modes and Info. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends AppTestBase {
    /**
     * The text a missing value shows, with the '|' that texts() adds after each value.
     */
    private static final String NA = "Tidak tersedia|";
    /**
     * The view ids of a list card, in the order the expected strings give them.
     */
    private static final int[] CARD = {R.id.tvNama, R.id.tvPhone, R.id.tvAlamat, R.id.tvNoKTP};
    /**
     * Person profile fields in expected-string order; RT/RW and birthplace with date are each one
     * view built from two values.
     */
    private static final int[] PERSON = {R.id.tvNama, R.id.tvPhone, R.id.tvAlamat, R.id.tvRTRW, R.id.tvKelurahan,
        R.id.tvKecamatan, R.id.tvKota, R.id.tvTTL, R.id.tvKTP, R.id.tvKelamin, R.id.tvStatusKawin};
    /**
     * Network profile fields, in the same order as the expected strings.
     */
    private static final int[] NETWORK = {R.id.nama_jaringan, R.id.nama_pimpinan, R.id.tvHanphone, R.id.tvEmail,
        R.id.tvKeterangan};
    /**
     * Setting the class lets both blank intents and intents captured from another screen start
     * exactly this screen.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The texts of the views ids under root, each followed by '|'. */
    private static String texts(View root, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) all.append(text(root, id)).append('|');
        return all.toString();
    }

    private static boolean loaded(View root, int id) {
        ImageView image = root.findViewById(id);
        // Images set by Picasso show up in its own drawable class, matched here by simple name; a
        // null or other drawable counts as not loaded.
        return image.getDrawable() != null
                && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    private static int count(RecyclerView list) {
        // A list without an adapter yet counts as empty instead of failing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row the list's adapter binds for a position. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is bound for the position, so rows off screen can be read without
        // scrolling; the holder is never attached to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A finger down and up on the laid-out row at position. */
    private static void tap(RecyclerView list, int position) {
        // Only a laid-out row can be touched, so the wait ends once the row has a view.
        waitUntil(() -> list.getLayoutManager().findViewByPosition(position) != null);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch lands at the centre of the row, in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart make a tap, not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void pullToRefresh(Activity screen) throws Exception {
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called the way a finished pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.refresh_layout))).onRefresh();
    }

    @Test
    public void beritaPagesOnScrollRefreshesAndOpensTheDetail() throws Exception {
        // Three plain posts, then one tied to jaringan 1; the list is newest first, so the last
        // post is row 0 and Warga 3 is row 1.
        for (int i = 1; i <= 3; i++) post("tambah_berita", "kategori=Sosial&judul=Warga " + i + "&nama=Warga " + i);
        post("tambah_berita", "kategori=Sosial&judul=Posko baru&isi=Posko dibuka.&lokasi=Serang&id_jaringan=1");
        ActivityBeritaPilleg berita = start(ActivityBeritaPilleg.class, new Intent());
        RecyclerView list = berita.findViewById(R.id.recyclerView);
        // Page one holds five items, the four posts plus the backend's own Budi Santoso entry,
        // while only three rows are laid out.
        waitUntil(() -> count(list) == 5 && list.getChildCount() == 3);
        assertEquals("Pengirim : Jaringan Jaringan Pemuda Serang", text(row(list, 0), R.id.tvNama));
        assertEquals("Pengirim : Warga 3", text(row(list, 1), R.id.tvNama));
        assertEquals("Pengirim : Budi Santoso", text(row(list, 4), R.id.tvNama));
        // The stored date appears as day-month-year with a 12-hour clock.
        assertEquals("14-Jan-2024 03:40 PM", text(row(list, 4), R.id.tvDate));

        // Reaching the bottom a second time while page 2 is in flight must still load it only
        // once.
        list.scrollBy(0, 10000);
        list.scrollBy(0, -1);
        list.scrollBy(0, 1); // at the bottom again while page 2 loads
        waitUntil(() -> count(list) == 6);
        // After the pause the count is still 6, so page 2 was not appended twice, and the list
        // kept its scroll position instead of jumping to the top.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(6, count(list));
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        assertEquals("Pengirim : Pak Rahmat", text(row(list, 5), R.id.tvNama));
        // Page 2 is the last page, so one more bottom hit only shows the toast.
        list.scrollBy(0, 10000);
        waitUntil(() -> "Semua data sudah termuat".equals(ShadowToast.getTextOfLatestToast()));

        // Counting Volley network threads around the refresh shows that it started no new request
        // queue.
        long dispatchers = dispatchers();
        pullToRefresh(berita);
        assertEquals(dispatchers, dispatchers());
        // The refresh reloads page one, which brings the list back to five items.
        waitUntil(() -> count(list) == 5 && list.getChildCount() > 0);
        // Row 0 is the newest post, Posko baru, so the detail it opens must show that post.
        tap(list, 0);
        Intent open = shadowOf(berita).getNextStartedActivity();
        assertEquals(ActivityDetailBerita.class.getName(), open.getComponent().getClassName());
        ActivityDetailBerita detail = start(ActivityDetailBerita.class, open);
        View page = detail.findViewById(R.id.refresh_layout);
        waitUntil(() -> text(page, R.id.tvJudul).equals("Posko baru"));
        assertEquals("Pengirim : Jaringan Jaringan Pemuda Serang|Kategori Sosial|Lokasi Serang|Posko dibuka.|",
                texts(page, R.id.tvNama, R.id.tvKategori, R.id.tvLokasi, R.id.tvIsi));
        // The exact time depends on when the post was made, so only the format is checked.
        assertTrue(text(page, R.id.tvTgl).matches("\\d\\d-\\w{3}-\\d{4} \\d\\d:\\d\\d [AP]M"));
        waitUntil(() -> loaded(page, R.id.imageBerita));
    }

    @Test
    public void beritaEmptyPageAndMissingDetailValues() throws Exception {
        useCanned();
        // total_page 0 with an empty data array is the answer that gives the no-data toast.
        answers.put("list_berita_pilleg", "{\"total_page\":0,\"data\":[]}");
        start(ActivityBeritaPilleg.class, new Intent());
        waitUntil(() -> "Tidak ada data".equals(ShadowToast.getTextOfLatestToast()));

        // Every field the detail shows is null; the sender line is expected as NA even though nama
        // and namaUser are set.
        answers.put("detail_berita", "{\"nama\":\"Warga\",\"namaUser\":\"Budi\",\"namaJaringan\":null,"
                + "\"kategori\":null,\"judul\":null,\"isi\":null,\"lokasi\":null,\"latitude\":null,"
                + "\"longitude\":null,\"image\":null,\"date_create\":null}");
        View page = start(ActivityDetailBerita.class, new Intent().putExtra("id_berita", "9"))
                .findViewById(R.id.refresh_layout);
        // texts() appends '|', so a single field equals NA exactly.
        waitUntil(() -> texts(page, R.id.tvJudul).equals(NA));
        assertEquals(NA + NA + NA + NA + NA,
                texts(page, R.id.tvNama, R.id.tvKategori, R.id.tvIsi, R.id.tvLokasi, R.id.tvTgl));
    }

    @Test
    public void listUserShowsMaskedCardsOpeningProfilesOrSaysThereAreNone() throws Exception {
        appData().edit().putBoolean("loggedin", true).putString("UserID", "1").commit();
        // User 1 has no volunteers yet, so the first visit only shows a toast.
        start(ActivityListUser.class, new Intent());
        waitUntil(() -> "Tidak ada data".equals(ShadowToast.getTextOfLatestToast()));

        // Adds a volunteer under user 1, which the second visit lists.
        post("api_add_pendukung", "UserID=1&namaUser=Siti Rahma&phone=081355556666&alamat=Jl. Kenari 5"
                + "&noKTP=3601020304050607");
        ActivityListUser relawan = start(ActivityListUser.class, new Intent());
        RecyclerView list = relawan.findViewById(R.id.recyclerViewUser);
        waitUntil(() -> count(list) == 1);
        View card = row(list, 0);
        // The NIK keeps its first twelve digits and the last four become xxxx: 3601020304050607
        // gives 360102030405xxxx.
        assertEquals("Siti Rahma|081355556666|Jl. Kenari 5|360102030405xxxx|", texts(card, CARD));
        assertEquals("List Relawan", relawan.getSupportActionBar().getTitle());
        card.performClick();
        Intent profile = shadowOf(relawan).getNextStartedActivity();
        assertEquals(ActivityProfile.class.getName(), profile.getComponent().getClassName());
        // The card passes its record's id, here 3, and opens the profile with myProfile false.
        assertEquals("3", profile.getStringExtra("UserID"));
        assertEquals(false, profile.getBooleanExtra("myProfile", true));

        // A jaringan's member Dewi Lestari has no phone, address or NIK: each comes back as "null".
        appData().edit().clear().putBoolean("loggedin", true).putString("id_jaringan", "1").commit();
        ActivityListUser anggota = start(ActivityListUser.class, new Intent());
        RecyclerView members = anggota.findViewById(R.id.recyclerViewUser);
        waitUntil(() -> count(members) == 1);
        assertEquals("Dewi Lestari|" + NA + NA + NA, texts(row(members, 0), CARD));
        assertEquals("List Anggota", anggota.getSupportActionBar().getTitle());
    }

    @Test
    public void listUserErrorAnswerOffersOkeThatLeaves() throws Exception {
        // No answers are registered, so every request gets 404.
        useCanned();
        appData().edit().putBoolean("loggedin", true).putString("UserID", "1").commit();
        ActivityListUser screen = start(ActivityListUser.class, new Intent());
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server sedang bermasalah, coba lagi nanti", shadowOf(error).getMessage().toString());
        // The error dialog's positive button finishes the screen.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen::isFinishing);
    }

    /** The list item of the profile menu, after the menu is created and prepared. */
    private static MenuItem listItem(ActivityProfile profile) {
        // The menu is created and then prepared, as the framework does, so visibility set while
        // preparing takes effect.
        RoboMenu menu = new RoboMenu(profile);
        profile.onCreateOptionsMenu(menu);
        profile.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_list_pendukung);
    }

    @Test
    public void ownProfileShowsAllFieldsAndItsMenuOpensTheList() {
        appData().edit().putBoolean("loggedin", true).putString("UserID", "1").commit();
        // The UserID extra is 0, yet Budi Santoso's data is expected, so own-profile mode must
        // load the user stored in preferences.
        ActivityProfile profile = start(ActivityProfile.class,
                new Intent().putExtra("myProfile", true).putExtra("UserID", "0"));
        View page = profile.findViewById(android.R.id.content);
        // The three images must also have loaded before the fields are compared.
        waitUntil(() -> text(page, R.id.tvNama).equals("Budi Santoso")
                && loaded(page, R.id.img1) && loaded(page, R.id.img2) && loaded(page, R.id.img3));
        // RT and RW share one view as 001 / 002, birthplace and date share one as Serang,
        // 1985-04-12, and the NIK is masked.
        assertEquals("Budi Santoso|081234567890|Jl. Ahmad Yani No. 10|001 / 002|Cimuncang|Serang|Kota Serang|"
                + "Serang, 1985-04-12|360101010101xxxx|Laki - laki|Sudah Menikah|", texts(page, PERSON));
        assertEquals("Profile Saya", profile.getSupportActionBar().getTitle());

        MenuItem list = listItem(profile);
        assertTrue(list.isVisible());
        profile.onOptionsItemSelected(list);
        assertEquals(ActivityListUser.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkAndVolunteerProfilesShowTheirDataWithoutTheListItem() {
        appData().edit().putBoolean("loggedin", true).putString("id_jaringan", "1").commit();
        ActivityProfile jaringan = start(ActivityProfile.class, new Intent().putExtra("jaringan", true));
        View page = jaringan.findViewById(android.R.id.content);
        waitUntil(() -> text(page, R.id.nama_jaringan).equals("Jaringan Pemuda Serang"));
        assertEquals("Jaringan Pemuda Serang|Ahmad Fauzi|081298765432|pemuda@contoh.id|Jaringan pemuda se-Kota Serang|",
                texts(page, NETWORK));
        // The person block is hidden in network mode.
        assertEquals(View.GONE, page.findViewById(R.id.layout_profil).getVisibility());
        assertFalse(listItem(jaringan).isVisible());

        // Dewi Lestari's record has only a name: every missing value comes back as the text "null".
        ActivityProfile relawan = start(ActivityProfile.class,
                new Intent().putExtra("myProfile", false).putExtra("UserID", "2"));
        View dewi = relawan.findViewById(android.R.id.content);
        waitUntil(() -> text(dewi, R.id.tvNama).equals("Dewi Lestari"));
        // Single fields show NA, while the joined RT/RW and birth views show only their
        // separators, ' / ' and ', '.
        assertEquals("Dewi Lestari|" + NA + NA + " / |" + NA + NA + NA + ", |" + NA + NA + NA, texts(dewi, PERSON));
        assertEquals("Profile Relawan", relawan.getSupportActionBar().getTitle());
        assertFalse(listItem(relawan).isVisible());
    }

    @Test
    public void profileMissingNetworkValuesAndAnErrorAnswer() throws Exception {
        useCanned();
        // Every network field is null, and each is expected as NA.
        answers.put("data_jaringan", "{\"namaJaringan\":null,\"pimpinan\":null,\"handphone\":null,"
                + "\"keterangan\":null,\"email\":null}");
        appData().edit().putBoolean("loggedin", true).putString("id_jaringan", "1").commit();
        View page = start(ActivityProfile.class, new Intent().putExtra("jaringan", true))
                .findViewById(android.R.id.content);
        waitUntil(() -> texts(page, R.id.nama_jaringan).equals(NA));
        assertEquals(NA + NA + NA + NA + NA, texts(page, NETWORK));

        // There is no answer for the person request, so the 404 shows as a toast here rather than
        // as a dialog.
        start(ActivityProfile.class, new Intent().putExtra("UserID", "1"));
        waitUntil(() -> "Server sedang bermasalah, coba lagi nanti".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void infoListsAnnouncementsAndTapOpensTheDetail() throws Exception {
        ActivityInfo info = start(ActivityInfo.class, new Intent());
        RecyclerView list = info.findViewById(R.id.recyclerView);
        waitUntil(() -> count(list) == 2);
        assertEquals("Perihal : Rapat koordinasi relawan", text(row(list, 0), R.id.tvSubject));
        // The list shows dates reformatted; the detail below shows the same time as stored.
        assertEquals("05-Jan-2024 09:00 AM", text(row(list, 0), R.id.tvTgl));
        assertEquals("10-Jan-2024 12:30 PM", text(row(list, 1), R.id.tvTgl));
        long dispatchers = dispatchers();
        synchronized (backend) { // the reload cannot answer yet, and the rows shown stay tappable
            pullToRefresh(info);
            tap(list, 1);
        }
        // The refresh that ran while rows were shown still started no new Volley thread.
        assertEquals(dispatchers, dispatchers());
        // The tap opened the detail dialog at once; its content fills in once the backend answers.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pengumuman", shadowOf(dialog).getTitle().toString());
        View detail = dialog.getWindow().getDecorView();
        waitUntil(() -> text(detail, R.id.tvSubject).equals("Perihal : Pembagian kaos kampanye"));
        // The detail shows the stored date and time unchanged, unlike the list row.
        assertEquals("2024-01-10 12:30:00", text(detail, R.id.tvTgl));
        assertTrue(text(detail, R.id.tvIsi).startsWith("Kaos kampanye dapat diambil"));
    }

    @Test
    public void infoMissingValuesIdZeroAndEmptyList() throws Exception {
        useCanned();
        // One row has a null subject and date, and the other has a date with no time.
        answers.put("list_info", "[{\"id\":\"9\",\"subject\":null,\"date_create\":null},"
                + "{\"id\":\"8\",\"subject\":\"Rapat\",\"date_create\":\"2024-01-05\"}]");
        // An id of 0 in the detail answer is expected to be shown as no data.
        answers.put("detail_info", "{\"id\":\"0\"}");
        ActivityInfo info = start(ActivityInfo.class, new Intent());
        RecyclerView list = info.findViewById(R.id.recyclerView);
        waitUntil(() -> count(list) == 2);
        // A null subject and a null date both show NA.
        assertEquals(NA + NA, texts(row(list, 0), R.id.tvSubject, R.id.tvTgl));
        // A date without a time is shown unchanged.
        assertEquals("2024-01-05", text(row(list, 1), R.id.tvTgl));
        tap(list, 0);
        LinearLayout detail = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.layout_info);
        // The detail layout gains a fourth child holding the no-data text, and the subject view is
        // hidden.
        waitUntil(() -> detail.getChildCount() == 4);
        assertEquals("Tidak ada data", ((TextView) detail.getChildAt(3)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.tvSubject).getVisibility());

        // An empty array opens a no-data dialog, and its positive button finishes the screen.
        answers.put("list_info", "[]");
        ActivityInfo empty = start(ActivityInfo.class, new Intent());
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Tidak ada data".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(empty::isFinishing);
    }
}
