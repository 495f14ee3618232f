/*
 * Shows one person's or one network's details, fetched from the server as JSON. onCreate reads two
 * intent flags, myProfile and jaringan, and uses them to pick the id to look up, taken from the
 * "AppData" preferences or from the intent. It then builds url_profile and calls getDetail, which
 * shows a blocking progress dialog and sends one GET through the shared Volley queue. The response
 * listener reads the same two flags to choose which of two layouts to show and which JSON keys to
 * copy into its text and image views. The flags also drive the options menu, where the
 * supporter-list action is shown only on the user's own profile.
 */
package com.lanretia.hia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanretia.hia.Utils.ErrorHandler;
import com.lanretia.hia.Utils.Formater;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityProfile extends AppCompatActivity {

    /**
     * A new dialog is created on every getDetail call. It is dismissed by both Volley listeners
     * and by onDestroy, so onDestroy relies on getDetail having run once in onCreate.
     */
    private ProgressDialog loading;
    /**
     * Photo, second photo and signature views, each filled by Picasso from a URL built in the
     * response handler.
     */
    private ImageView img1,img2,img3;

    private SharedPreferences sharedPreferences;
    /**
     * url_profile is fixed once in onCreate from userid; getDetail reads it and never changes it.
     */
    private String url_profile, userid;
    private TextView tvNama, tvKelamin, tvStatusKawin, tvPhone,tvAlamat, tvRTRW, tvKelurahan, tvKecamatan,
            tvKota, tvTTL, tvKTP;

    private TextView nama_jaringan, nama_pimpinan, tvHanphone, tvEmail,tvKeterangan;

    /**
     * Both flags are set once from the intent. myProfile is checked before jaringan everywhere, so
     * if both extras are true the own-profile behaviour wins.
     */
    private boolean myProfile = false, jaringan = false;

    /**
     * After a successful response, exactly one of these is visible: layout_jaringan in the network
     * view, layout_profil otherwise.
     */
    private LinearLayout layout_jaringan, layout_profil;

    /**
     * Used only to format the KTP number before it is displayed.
     */
    private Formater formater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Both extras default to false, which selects the volunteer-profile mode that takes its id
        // from the intent.
        myProfile = getIntent().getBooleanExtra("myProfile",false);
        jaringan = getIntent().getBooleanExtra("jaringan", false);
        formater = new Formater();


        // "AppData" must match the preference file where UserID and id_jaringan are saved. A
        // missing key yields the id "0", and the request is still sent with it.
        sharedPreferences = getSharedPreferences("AppData", Context.MODE_PRIVATE);
        if (myProfile) {
            userid = sharedPreferences.getString("UserID","0");
            getSupportActionBar().setTitle("Profile Saya");
        }else if(jaringan){
            userid = sharedPreferences.getString("id_jaringan","0");
            getSupportActionBar().setTitle("Data Jaringan");
        }else {
            // If the caller passes no UserID extra, this is null, and the string concatenation
            // below appends the text null to the URL.
            userid = getIntent().getStringExtra("UserID");
            getSupportActionBar().setTitle("Profile Relawan");
        }


        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);

        tvNama = (TextView) findViewById(R.id.tvNama);
        tvKelamin = (TextView) findViewById(R.id.tvKelamin);
        tvStatusKawin = (TextView) findViewById(R.id.tvStatusKawin);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvAlamat = (TextView) findViewById(R.id.tvAlamat);
        tvRTRW = (TextView) findViewById(R.id.tvRTRW);
        tvKelurahan = (TextView) findViewById(R.id.tvKelurahan);
        tvKecamatan = (TextView) findViewById(R.id.tvKecamatan);
        tvKota = (TextView) findViewById(R.id.tvKota);
        tvTTL = (TextView) findViewById(R.id.tvTTL);
        tvKTP = (TextView) findViewById(R.id.tvKTP);

        nama_jaringan = (TextView) findViewById(R.id.nama_jaringan);
        nama_pimpinan = (TextView) findViewById(R.id.nama_pimpinan);
        tvHanphone = (TextView) findViewById(R.id.tvHanphone);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvKeterangan = (TextView) findViewById(R.id.tvKeterangan);

        layout_jaringan = (LinearLayout) findViewById(R.id.layout_jaringan);
        layout_profil = (LinearLayout) findViewById(R.id.layout_profil);

        // The own-profile and volunteer cases build the same URL from the profil resource and
        // differ only in where userid came from. The network case uses the data_jaringan resource
        // instead. For example, userid "42" gives domain + path + version + profil + "42".
        if(myProfile){
            url_profile = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version)
                    + getString(R.string.profil) + userid;
        }else if(jaringan){
            url_profile = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version)
                    + getString(R.string.data_jaringan) + userid;
        }else {
            url_profile = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version)
                    + getString(R.string.profil) + userid;
        }



        // The views above must be bound before this call, because the response handler writes into
        // them.
        getDetail();
    }

    /**
     * Sends the detail request. Both listeners run on the main thread, so they can touch views
     * directly. The success listener fills one of three displays according to the mode flags. A
     * JSONException stops the rest of that display and shows a toast.
     */
    private void getDetail() {


        loading = new ProgressDialog(ActivityProfile.this);
        loading.setMessage("Loading...");
        // The dialog is not cancelable, so Back and outside taps cannot close it; only a response,
        // an error or onDestroy does.
        loading.setCancelable(false);
        loading.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url_profile, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed first, so the dialog closes even if the parsing below throws.
                loading.dismiss();

                // Own-profile branch; it parses the same keys in the same way as the volunteer
                // branch below.
                if(myProfile){
                    layout_profil.setVisibility(View.VISIBLE);
                    layout_jaringan.setVisibility(View.GONE);
                    try {
                        JSONObject data = new JSONObject(response);
                        // Images and signatures live under different paths on the same domain.
                        String path = getString(R.string.domain) + getString(R.string.path_image);
                        String path_signature = getString(R.string.domain) + getString(R.string.path_sign);

                        String url_img1 = path;
                        String url_img2 = path;
                        String url_img3 = path_signature;
                        // org.json's getString turns a JSON null into the text "null", and the
                        // comparison ignores case. So a null value or a literal "null" string both
                        // fall back to the not_avail image, while a missing key throws instead.
                        if (data.getString("gambar1").equalsIgnoreCase("null")) {
                            url_img1 = path + getString(R.string.not_avail);
                        } else {
                            url_img1 = path + data.getString("gambar1");
                        }
                        if (data.getString("gambar2").equalsIgnoreCase("null")) {
                            url_img2 = path + getString(R.string.not_avail);
                        } else {
                            url_img2 = path + data.getString("gambar2");
                        }
                        // A missing signature uses the not_avail file under the image path, not
                        // the signature path, so one placeholder file serves all three views.
                        if (data.getString("signature").equalsIgnoreCase("null")) {
                            url_img3 = path + getString(R.string.not_avail);
                        } else {
                            url_img3 = path_signature + data.getString("signature");
                        }

                        // Picasso loads asynchronously: ic_gallery shows while loading and
                        // ic_error shows if the URL fails. The text fields set next do not wait
                        // for the images.
                        Picasso.with(ActivityProfile.this).load(url_img1).placeholder(R.drawable.ic_gallery).error(R.drawable.ic_error).
                                into(img1);
                        Picasso.with(ActivityProfile.this).load(url_img2).placeholder(R.drawable.ic_gallery).error(R.drawable.ic_error).
                                into(img2);
                        Picasso.with(ActivityProfile.this).load(url_img3).placeholder(R.drawable.ic_gallery).error(R.drawable.ic_error).
                                into(img3);



                        // Each text field follows the same rule: a null value shows the
                        // text_not_avail resource, and any other value is shown as received.
                        if (data.getString("namaUser").equalsIgnoreCase("null")){
                            tvNama.setText(getString(R.string.text_not_avail));
                        }else {
                            tvNama.setText(data.getString("namaUser"));
                        }

                        if (data.getString("phone").equalsIgnoreCase("null")){
                            tvPhone.setText(getString(R.string.text_not_avail));
                        }else {
                            tvPhone.setText(data.getString("phone"));
                        }

                        if (data.getString("alamat").equalsIgnoreCase("null")){
                            tvAlamat.setText(getString(R.string.text_not_avail));
                        }else {
                            tvAlamat.setText(data.getString("alamat"));
                        }

                        // RT and RW become blank instead of using text_not_avail so they can share
                        // one view. For example, rt "5" with rw null shows "5 / ", and both null
                        // shows " / ".
                        String rt,rw;
                        if (data.getString("rt").equalsIgnoreCase("null")){
                            rt = "";
                        }else {
                            rt = data.getString("rt");
                        }

                        if (data.getString("rw").equalsIgnoreCase("null")){
                            rw = "";
                        }else {
                            rw = data.getString("rw");
                        }

                        tvRTRW.setText(rt+" / "+rw);

                        if (data.getString("namaKelurahan").equalsIgnoreCase("null")){
                            tvKelurahan.setText(getString(R.string.text_not_avail));
                        }else {
                            tvKelurahan.setText(data.getString("namaKelurahan"));
                        }

                        if (data.getString("namaKecamatan").equalsIgnoreCase("null")){
                            tvKecamatan.setText(getString(R.string.text_not_avail));
                        }else {
                            tvKecamatan.setText(data.getString("namaKecamatan"));
                        }

                        if (data.getString("namaKota").equalsIgnoreCase("null")){
                            tvKota.setText(getString(R.string.text_not_avail));
                        }else {
                            tvKota.setText(data.getString("namaKota"));
                        }

                        // Place and date of birth are joined the same way. A null place with the
                        // date "D" shows ", D", and both null shows ", ".
                        String tmp_lahir, tgl_lahir;

                        if (data.getString("tempatLahir").equalsIgnoreCase("null")){
                            tmp_lahir = "";
                        }else {
                            tmp_lahir = data.getString("tempatLahir");
                        }

                        if (data.getString("tanggalLahir").equalsIgnoreCase("null")){
                            tgl_lahir = "";
                        }else {
                            tgl_lahir = data.getString("tanggalLahir");
                        }

                        tvTTL.setText(tmp_lahir+", "+tgl_lahir);

                        if (data.getString("noKTP").equalsIgnoreCase("null")){
                            tvKTP.setText(getString(R.string.text_not_avail));
                        }else {
                            // The raw KTP value passes through Formater.replace_string before
                            // display, unlike the other fields.
                            tvKTP.setText(formater.replace_string(data.getString("noKTP")));
                        }


                        // Only "L", "P" and null are mapped, ignoring case. Any other code leaves
                        // the view with whatever text it already had.
                        if (data.getString("jeniskelamin").equalsIgnoreCase("L")){
                            tvKelamin.setText("Laki - laki");
                        }else if (data.getString("jeniskelamin").equalsIgnoreCase("P")){
                            tvKelamin.setText("Perempuan");
                        }else if (data.getString("jeniskelamin").equalsIgnoreCase("null")){
                            tvKelamin.setText(getString(R.string.text_not_avail));
                        }

                        // Marital status follows the same rule: "S" and "B" are mapped and null
                        // shows text_not_avail. Any other value leaves the view unchanged.
                        if (data.getString("status_nikah").equalsIgnoreCase("S")){
                            tvStatusKawin.setText("Sudah Menikah");
                        }else if (data.getString("status_nikah").equalsIgnoreCase("B")){
                            tvStatusKawin.setText("Belum Menikah");
                        }else if (data.getString("status_nikah").equalsIgnoreCase("null")){
                            tvStatusKawin.setText(getString(R.string.text_not_avail));
                        }

                    } catch (JSONException e) {
                        // Fields written before the failing key keep their new values, and the
                        // rest keep their previous text.
                        e.printStackTrace();
                        Toast.makeText(ActivityProfile.this, getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
                    }
                }else if(jaringan){
                    // Network view: only layout_jaringan is shown, and only text fields are read,
                    // with no images.
                    layout_profil.setVisibility(View.GONE);
                    layout_jaringan.setVisibility(View.VISIBLE);
                    try {
                        JSONObject data = new JSONObject(response);


                        // These fields use the same null rule as the profile fields: a null value
                        // shows text_not_avail.
                        if (data.getString("namaJaringan").equalsIgnoreCase("null")){
                            nama_jaringan.setText(getString(R.string.text_not_avail));
                        }else {
                            nama_jaringan.setText(data.getString("namaJaringan"));
                        }

                        if (data.getString("pimpinan").equalsIgnoreCase("null")){
                            nama_pimpinan.setText(getString(R.string.text_not_avail));
                        }else {
                            nama_pimpinan.setText(data.getString("pimpinan"));
                        }

                        if (data.getString("handphone").equalsIgnoreCase("null")){
                            tvHanphone.setText(getString(R.string.text_not_avail));
                        }else {
                            tvHanphone.setText(data.getString("handphone"));
                        }

                        if (data.getString("keterangan").equalsIgnoreCase("null")){
                            tvKeterangan.setText(getString(R.string.text_not_avail));
                        }else {
                            tvKeterangan.setText(data.getString("keterangan"));
                        }

                        if (data.getString("email").equalsIgnoreCase("null")){
                            tvEmail.setText(getString(R.string.text_not_avail));
                        }else {
                            tvEmail.setText(data.getString("email"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ActivityProfile.this, getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
                    }
                }else {

                    // Volunteer view, reached when neither flag is set. It fills the same views
                    // from the same keys as the own-profile branch.
                    layout_profil.setVisibility(View.VISIBLE);
                    layout_jaringan.setVisibility(View.GONE);

                    try {
                        JSONObject data = new JSONObject(response);
                        String path = getString(R.string.domain) + getString(R.string.path_image);
                        String path_signature = getString(R.string.domain) + getString(R.string.path_sign);

                        String url_img1 = path;
                        String url_img2 = path;
                        String url_img3 = path + getString(R.string.not_avail);
                        if (data.getString("gambar1").equalsIgnoreCase("null")) {
                            url_img1 = path + getString(R.string.not_avail);
                        } else {
                            url_img1 = path + data.getString("gambar1");
                        }
                        if (data.getString("gambar2").equalsIgnoreCase("null")) {
                            url_img2 = path + getString(R.string.not_avail);
                        } else {
                            url_img2 = path + data.getString("gambar2");
                        }
                        // As above, a null signature falls back to the not_avail file under the
                        // image path.
                        if (data.getString("signature").equalsIgnoreCase("null")) {
                            url_img3 = path + getString(R.string.not_avail);
                        } else {
                            url_img3 = path_signature + data.getString("signature");
                        }

                        Picasso.with(ActivityProfile.this).load(url_img1).placeholder(R.drawable.ic_gallery).error(R.drawable.ic_error).
                                into(img1);
                        Picasso.with(ActivityProfile.this).load(url_img2).placeholder(R.drawable.ic_gallery).error(R.drawable.ic_error).
                                into(img2);
                        Picasso.with(ActivityProfile.this).load(url_img3).placeholder(R.drawable.ic_gallery).error(R.drawable.ic_error).
                                into(img3);



                        if (data.getString("namaUser").equalsIgnoreCase("null")){
                            tvNama.setText(getString(R.string.text_not_avail));
                        }else {
                            tvNama.setText(data.getString("namaUser"));
                        }

                        if (data.getString("phone").equalsIgnoreCase("null")){
                            tvPhone.setText(getString(R.string.text_not_avail));
                        }else {
                            tvPhone.setText(data.getString("phone"));
                        }

                        if (data.getString("alamat").equalsIgnoreCase("null")){
                            tvAlamat.setText(getString(R.string.text_not_avail));
                        }else {
                            tvAlamat.setText(data.getString("alamat"));
                        }

                        String rt,rw;
                        if (data.getString("rt").equalsIgnoreCase("null")){
                            rt = "";
                        }else {
                            rt = data.getString("rt");
                        }

                        if (data.getString("rw").equalsIgnoreCase("null")){
                            rw = "";
                        }else {
                            rw = data.getString("rw");
                        }

                        tvRTRW.setText(rt+" / "+rw);

                        if (data.getString("namaKelurahan").equalsIgnoreCase("null")){
                            tvKelurahan.setText(getString(R.string.text_not_avail));
                        }else {
                            tvKelurahan.setText(data.getString("namaKelurahan"));
                        }

                        if (data.getString("namaKecamatan").equalsIgnoreCase("null")){
                            tvKecamatan.setText(getString(R.string.text_not_avail));
                        }else {
                            tvKecamatan.setText(data.getString("namaKecamatan"));
                        }

                        if (data.getString("namaKota").equalsIgnoreCase("null")){
                            tvKota.setText(getString(R.string.text_not_avail));
                        }else {
                            tvKota.setText(data.getString("namaKota"));
                        }

                        String tmp_lahir, tgl_lahir;

                        if (data.getString("tempatLahir").equalsIgnoreCase("null")){
                            tmp_lahir = "";
                        }else {
                            tmp_lahir = data.getString("tempatLahir");
                        }

                        if (data.getString("tanggalLahir").equalsIgnoreCase("null")){
                            tgl_lahir = "";
                        }else {
                            tgl_lahir = data.getString("tanggalLahir");
                        }

                        tvTTL.setText(tmp_lahir+", "+tgl_lahir);

                        if (data.getString("noKTP").equalsIgnoreCase("null")){
                            tvKTP.setText(getString(R.string.text_not_avail));
                        }else {
                            // Formats the KTP number the same way as the own-profile branch.
                            tvKTP.setText(formater.replace_string(data.getString("noKTP")));
                        }


                        if (data.getString("jeniskelamin").equalsIgnoreCase("L")){
                            tvKelamin.setText("Laki - laki");
                        }else if (data.getString("jeniskelamin").equalsIgnoreCase("P")){
                            tvKelamin.setText("Perempuan");
                        }else if (data.getString("jeniskelamin").equalsIgnoreCase("null")){
                            tvKelamin.setText(getString(R.string.text_not_avail));
                        }

                        if (data.getString("status_nikah").equalsIgnoreCase("S")){
                            tvStatusKawin.setText("Sudah Menikah");
                        }else if (data.getString("status_nikah").equalsIgnoreCase("B")){
                            tvStatusKawin.setText("Belum Menikah");
                        }else if (data.getString("status_nikah").equalsIgnoreCase("null")){
                            tvStatusKawin.setText(getString(R.string.text_not_avail));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ActivityProfile.this, getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the blocking dialog so the screen can be used again after a network or
                // server error.
                loading.dismiss();
                ErrorHandler errorHandler = new ErrorHandler();
                // ErrorHandler turns the Volley error into the message shown. The views keep their
                // layout defaults, and nothing retries the request.
                String msg = errorHandler.Handle_Error(error, ActivityProfile.this);
                Toast.makeText(ActivityProfile.this, msg, Toast.LENGTH_LONG).show();
            }
        });
        // Each call sends one GET request through the app's one Volley queue.
        CustomVolleyRequest.getInstance(ActivityProfile.this).getRequestQueue().add(stringRequest);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen goes must not leave its dialog's window behind.
        loading.dismiss();
    }

    /**
     * The framework calls this after onCreateOptionsMenu has inflated menu_profile, so findItem
     * finds the supporter-list item. The item stays visible only on the own profile.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_list_pendukung);
        if (myProfile) {
            item.setVisible(true);
        }else {
            item.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens ActivityListUser without extras. The item can only be tapped while it is visible,
        // which happens only in own-profile mode.
        if( id == R.id.action_list_pendukung){
            Intent intent =  new Intent(getApplicationContext(),ActivityListUser.class);
            startActivity(intent);

        }else if (id == android.R.id.home){
            // The Up arrow acts as Back, so this screen closes instead of starting a parent
            // activity.
            onBackPressed();
        }
        // Every item falls through to the superclass, including the two handled above, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }


}
