/*
 * Runs a form screen that collects one person's record and posts it to a server. The record is
 * built from typed fields, two camera photos, a drawn signature, stored coordinates and values
 * picked from dialog lists. Intent extras pick one of three modes ("update", "daftar" or plain
 * add), and each mode has its own endpoint, title, credentials and response handling. Values
 * picked in show_list land in String fields at once, and typed text is copied into fields only
 * when Save is pressed. Save checks everything against the "0" sentinel, then goes to saveData
 * directly in update mode, or through cek_nik otherwise. LocationService is started and stopped
 * with the activity, and its GPS-state broadcasts can trigger a one-time settings prompt.
 */
package com.lanretia.hia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanretia.hia.Adapter.AdapterOption;
import com.lanretia.hia.Object.ItemOption;
import com.lanretia.hia.Service.LocationService;
import com.lanretia.hia.Utils.ErrorHandler;
import com.lanretia.hia.Utils.Formater;
import com.lanretia.hia.Utils.Helper;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners, Volley callbacks and dialogs all read and write the same instance fields, so a
 * field's value is whatever was last picked or saved. Volley calls getParams when it builds the
 * request body, not when saveData queues the request, so the body carries the fields as they are
 * at that moment.
 */
public class ActivityTambahPendukung extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, to
     * tell whether the imgPrev photo or the imgKTP photo just came back.
     */
    private static final int CAMERA_1_REQUEST_CODE = 1;
    private static final int CAMERA_2_REQUEST_CODE = 2;

    /**
     * Selectors for getOutputMediaFile that choose the file-name prefix and which static path
     * fields get set. Any other value makes that method return null.
     */
    public static final int MEDIA_TYPE_IMAGE_1 = 3;
    public static final int MEDIA_TYPE_IMAGE_2 = 5;

    /**
     * URI handed to the camera as EXTRA_OUTPUT for the latest capture. Both cameras share it, so
     * only the most recent request is remembered. It is saved and restored with the instance state
     * so onActivityResult can still read it after the activity is recreated.
     */
    private Uri fileUri;

    private File file1;

    /**
     * Set from the app_name resource in onCreate. getOutputMediaFile uses it only as the log tag
     * and in the log text, because that method is static and cannot call getString itself.
     */
    private static String foldername;

    /**
     * PhotoPath1 and PhotoPath2 hold "file:" plus an absolute path and are written as a side
     * effect of getOutputMediaFile. img_path_1 and img_path_2 hold the plain path that was
     * decoded, and they are later handed to formater.delete_img once the server has accepted or
     * already has the record.
     */
    private static String PhotoPath1,
            image_name1,
            img_path_1,
            PhotoPath2,
            image_name2,
            img_path_2;

    /**
     * bitmap1 and bitmap2 are the downsampled photos shown in imgPrev and imgKTP. bitmapSignature
     * is refreshed after each stroke and set back to null on clear. A null bitmap encodes to "0"
     * in getStringImage, which then fails the Save checks.
     */
    private Bitmap bitmap1, bitmap2, bitmapSignature;

    private ImageView imgPrev, imgKTP;

    /**
     * Most of these fields act as pickers rather than text boxes: their click listeners open
     * show_list, and the pick writes both the visible text and a matching String field.
     */
    private EditText etNama,
            etPhone,
            etEmail,
            etNoKTP,
            etPOB,
            etDOB,
            etAlamat,
            etRt,
            etRw,
            etKelurahan,
            etKecamatan,
            etKota,
            etAlamat_sekarang,
            etKategori,
            etPekerjaan,
            etPendidikan,
            etAgama,
            etSex,
            etStatus,
            etJaringan;

    /**
     * btnGetLokasi fills the current address from stored coordinates, and btnTerms opens the terms
     * page in a dialog.
     */
    private ImageButton btnGetLokasi, btnTerms;

    private Button btnSave, btnClearSign;

    private SignaturePad signaturePad;

    /**
     * "0" is the sentinel for "not chosen" throughout. Save rejects it for the picked values,
     * photos, signature and location, and the placeholder ids and credentials are sent as "0". dob
     * starts as "" and is tested with isEmpty instead. kota, kec and kel stay null until a list
     * item is picked.
     */
    private String nama,
            phone,
            email,
            nik,
            pob,
            dob = "",
            alamat_ktp,
            alamat_map,
            imgPerson,
            img_ktp,
            sign,
            lat,
            lon,
            id_user, id_jaringan,
            kec,
            kota,
            kel,
            url,
            rw = "0",
            rt = "0",
            kategori = "0",
            pendidikan = "0",
            pekerjaan = "0",
            age = "0",
            agama = "0",
            sex = "0",
            status = "0",
            username,
            password;

    /**
     * 0 means no location has been read yet. Save turns 0 into "0", which fails validation, so the
     * location button has to succeed before a record can be saved.
     */
    private double Latitude = 0, Longitude = 0;

    /**
     * Both values come from Intent extras. Every branch tests update before daftar, so if both are
     * true the screen behaves as update mode.
     */
    private boolean update = false, daftar = false;

    /**
     * The "AppData" preferences, read here for the login keys ("loggedin", "id_jaringan",
     * "UserID"), "api", "username", "password", "latitude" and "longitude", and written with
     * "loggedin", "complete" and "UserID" after a successful save.
     */
    private SharedPreferences sharedPreferences;

    private Helper helper = new Helper();

    private Formater formater = new Formater();

    /**
     * Rebuilt as empty lists on every show_list call. The item-click handler indexes into the list
     * that belongs to the current tag, so a position always refers to the list filled for the
     * dialog that is open.
     */
    private ArrayList<ItemOption> list_kota,
            list_kecamatan,
            list_kelurahan,
            list_jaringan,
            list_sex,
            list_status;

    /**
     * Hold the 01 to 20 strings for the RT and RW pickers, rebuilt each time one of those dialogs
     * opens.
     */
    private ArrayList<String> option_rw, option_rt;

    /**
     * Assigned only in alert_terms from the terms layout and used by myWebClient, so it refers to
     * the progress bar of the most recently opened terms dialog.
     */
    private ProgressBar progressBar;

    /**
     * Sets the mode, endpoint and ids, then wires every click listener. Nothing is sent until Save
     * is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or the lookups return null.
        setContentView(R.layout.activity_tambah_pendukung);

        // The service runs for the life of this screen and is stopped in onDestroy.
        startService(new Intent(this, LocationService.class));

        // Both extras default to false, so an Intent without them opens the plain add mode.
        update = getIntent().getBooleanExtra("update", false);
        daftar = getIntent().getBooleanExtra("daftar", false);

        // Shared by the whole app under the "AppData" name in private mode, so the login keys read
        // below are the ones stored elsewhere in the app.
        sharedPreferences = getSharedPreferences("AppData", Context.MODE_PRIVATE);

        // foldername is a static field, so this value also stays in place for later instances.
        foldername = getString(R.string.app_name);

        imgPrev = (ImageView) findViewById(R.id.imgPrev);
        imgKTP = (ImageView) findViewById(R.id.imgKTP);
        etNama = (EditText) findViewById(R.id.etNama);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etNoKTP = (EditText) findViewById(R.id.etNoKTP);
        etPOB = (EditText) findViewById(R.id.etPOB);
        etDOB = (EditText) findViewById(R.id.etDOB);
        etAlamat = (EditText) findViewById(R.id.etAlamat);
        etRt = (EditText) findViewById(R.id.etRT);
        etRw = (EditText) findViewById(R.id.etRW);
        etKota = (EditText) findViewById(R.id.etKota);
        etKecamatan = (EditText) findViewById(R.id.etKecamatan);
        etKelurahan = (EditText) findViewById(R.id.etKelurahan);
        etAlamat_sekarang = (EditText) findViewById(R.id.etAlamat_sekarang);
        etKategori = (EditText)findViewById(R.id.etKategori);
        etPendidikan = (EditText)findViewById(R.id.etPendidikan);
        etPekerjaan = (EditText)findViewById(R.id.etPekerjaan);
        etAgama = (EditText)findViewById(R.id.etAgama);
        etSex = (EditText)findViewById(R.id.etSex);
        etStatus = (EditText)findViewById(R.id.etStatus);
        btnGetLokasi = (ImageButton) findViewById(R.id.btnGetLokasi);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnClearSign = (Button) findViewById(R.id.btnClearSign);
        signaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        etJaringan = (EditText)findViewById(R.id.etJaringan);
        btnTerms = (ImageButton)findViewById(R.id.btnTerms);

        // The login state decides whose record this is. A stored network id sets id_user to "0"
        // and uses that id. A stored UserID uses the user id. A guest sees the network picker. If
        // loggedin is true but neither key exists, neither id is set here and etJaringan keeps the
        // visibility given by the layout.
        if (sharedPreferences.getBoolean("loggedin", false)){
            if (sharedPreferences.contains("id_jaringan")){
                this.id_user = "0";
                this.id_jaringan = sharedPreferences.getString("id_jaringan", "0");
                etJaringan.setVisibility(View.GONE);
            }else if (sharedPreferences.contains("UserID")){
                this.id_user = sharedPreferences.getString("UserID", "0");
                etJaringan.setVisibility(View.GONE);
            }
        }else{
            etJaringan.setVisibility(View.VISIBLE);
        }

        // Three modes are set up here. Update posts to update_user with username and password set
        // to "0". daftar posts to api_registrasi using the stored credentials and hides the
        // network picker. Plain add posts to api_add_pendukung, titled for a logged-in or guest
        // user.
        if (update) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Update Data");
            // The four string resources are joined as-is with no separators, so any slashes
            // between them have to be inside the resources themselves.
            url = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version) + getString(R.string.update_user);
            this.id_jaringan = "0";
            this.username = "0";
            this.password = "0";

        } else if (daftar){
            getSupportActionBar().setTitle("Upload Data");
            url = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version) + getString(R.string.api_registrasi);
            // In daftar mode the network picker is hidden whatever the login state, and both ids
            // are sent as "0".
            etJaringan.setVisibility(View.GONE);
            this.id_user = "0";
            this.id_jaringan = "0";
            this.username = sharedPreferences.getString("username", "0");
            this.password = sharedPreferences.getString("password", "0");
        }else{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (sharedPreferences.getBoolean("loggedin", false)){
                getSupportActionBar().setTitle("Tambah Relawan");
            }else{
                getSupportActionBar().setTitle("Jadi Relawan");
            }
            this.username = "0";
            this.password = "0";
            url = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version) + getString(R.string.api_add_pendukung);
        }

        // The terms dialog loads its page from the server every time it opens.
        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_terms();
            }
        });

        // Tapping a preview image starts the matching camera capture, and the result fills that
        // preview in onActivityResult.
        imgPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Camera1();
            }
        });

        imgKTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Camera2();
            }
        });

        // Fills the current-address field and the coordinates used on Save.
        btnGetLokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromGeocoder();
            }
        });

        // Keeps bitmapSignature in step with the pad, so Save always encodes what is drawn now.
        // The clear button is enabled only while there is something to clear.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                btnClearSign.setEnabled(true);
            }

            @Override
            public void onSigned() {
                // A fresh bitmap is taken after every stroke, so later strokes are included.
                bitmapSignature = signaturePad.getSignatureBitmap();
            }

            @Override
            public void onClear() {
                bitmapSignature = null;
                btnClearSign.setEnabled(false);
            }
        });

        btnClearSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the pad fires onClear above, which drops the bitmap and disables this
                // button.
                signaturePad.clear();
            }
        });

        // The date field opens a picker instead of accepting typing, so dob and age are always set
        // together.
        etDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calender();
            }
        });

        // City, district, village and network lists are fetched from the server (retrieve_data
        // true). The remaining pickers are built locally. The keyboard is closed first because
        // tapping the EditText can bring it up.
        etKota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(view);
                show_list("Kota", true);
            }
        });

        etKecamatan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(view);
                show_list("Kecamatan", true);
            }
        });

        etKelurahan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(view);
                show_list("Kelurahan", true);
            }
        });

        etJaringan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(view);
                show_list("Jaringan", true);
            }
        });

        // RT and RW are local lists from 01 to 20.
        etRt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(view);
                show_list("RT", false);
            }
        });

        etRw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(view);
                show_list("RW", false);
            }
        });

        etSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(view);
                show_list("Jenis Kelamin", false);
            }
        });

        etStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(view);
                show_list("Status", false);
            }
        });

        etAgama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(view);
                show_list("Agama", false);
            }
        });

        etPekerjaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(view);
                show_list("Pekerjaan", false);
            }
        });

        etPendidikan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(view);
                show_list("Pendidikan", false);
            }
        });

        etKategori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(view);
                show_list("Kategori", false);
            }
        });

        // Copies the typed text into fields and encodes the images and signature, then validates
        // in two stages. Update mode saves directly, and the other modes fill in ids and optional
        // values first and then check the NIK.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nama = etNama.getText().toString();
                phone = etPhone.getText().toString();
                email = etEmail.getText().toString();
                nik = etNoKTP.getText().toString();
                pob = etPOB.getText().toString();
                alamat_ktp = etAlamat.getText().toString();
                alamat_map = etAlamat_sekarang.getText().toString();
                // Each null bitmap becomes "0", so a missing photo or signature shows up in the
                // sentinel check below rather than failing later.
                imgPerson = getStringImage(bitmap1);
                img_ktp = getStringImage(bitmap2);
                sign = getStringImage(bitmapSignature);
                // Example: an unread location leaves Latitude at 0.0, so lat becomes "0" and the
                // check rejects it. A read value such as -6.2 is sent as "-6.2".
                lat = Latitude == 0 ? "0" : String.valueOf(Latitude);
                lon = Longitude == 0 ? "0" : String.valueOf(Longitude);

                // Update mode uses the same checks plus a non-"0" id_user, so an update can only
                // go through for a login that stored a UserID. It also skips the NIK check.
                if (update){
                    // The city, district and village are checked by their shown text, not by the
                    // stored ids.
                    if (!nama.isEmpty()
                            && !nik.isEmpty()
                            && !pob.isEmpty()
                            && !dob.isEmpty()
                            && !alamat_ktp.isEmpty()
                            && !alamat_map.isEmpty()
                            && !etKota.getText().toString().isEmpty()
                            && !etKecamatan.getText().toString().isEmpty()
                            && !etKelurahan.getText().toString().isEmpty()) {

                        // One test covers every picker, both photos, the signature, the location
                        // and age. age stays "0" until a birth date is picked. Example: with no
                        // signature drawn, sign is "0" and the toast shows instead of saving.
                        if (!kategori.equalsIgnoreCase("0")
                                && !pendidikan.equalsIgnoreCase("0")
                                && !pekerjaan.equalsIgnoreCase("0")
                                && !agama.equalsIgnoreCase("0")
                                && !sex.equalsIgnoreCase("0")
                                && !age.equalsIgnoreCase("0")
                                && !rt.equalsIgnoreCase("0")
                                && !rw.equalsIgnoreCase("0")
                                && !status.equalsIgnoreCase("0")
                                && !imgPerson.equalsIgnoreCase("0")
                                && !img_ktp.equalsIgnoreCase("0")
                                && !sign.equalsIgnoreCase("0")
                                && !lat.equalsIgnoreCase("0")
                                && !lon.equalsIgnoreCase("0")
                                && !id_user.equalsIgnoreCase("0")){

                            saveData();
                        } else {
                            Toast.makeText(ActivityTambahPendukung.this, "Data belum lengkap", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(ActivityTambahPendukung.this, "Data belum lengkap", Toast.LENGTH_LONG).show();
                    }
                } else {

                    // Same two-stage check as update mode, without the id_user condition.
                    if (!nama.isEmpty()
                            && !nik.isEmpty()
                            && !pob.isEmpty()
                            && !dob.isEmpty()
                            && !alamat_ktp.isEmpty()
                            && !alamat_map.isEmpty()
                            && !etKota.getText().toString().isEmpty()
                            && !etKecamatan.getText().toString().isEmpty()
                            && !etKelurahan.getText().toString().isEmpty()) {

                        if (!kategori.equalsIgnoreCase("0")
                                && !pendidikan.equalsIgnoreCase("0")
                                && !pekerjaan.equalsIgnoreCase("0")
                                && !agama.equalsIgnoreCase("0")
                                && !sex.equalsIgnoreCase("0")
                                && !age.equalsIgnoreCase("0")
                                && !rt.equalsIgnoreCase("0")
                                && !rw.equalsIgnoreCase("0")
                                && !status.equalsIgnoreCase("0")
                                && !imgPerson.equalsIgnoreCase("0")
                                && !img_ktp.equalsIgnoreCase("0")
                                && !sign.equalsIgnoreCase("0")
                                && !lat.equalsIgnoreCase("0")
                                && !lon.equalsIgnoreCase("0")){

                            // The ids are read again at save time so they match the current login.
                            // For a guest, id_jaringan is reset to "0" only when the network field
                            // is empty; otherwise the id picked in show_list is kept.
                            if (sharedPreferences.getBoolean("loggedin", false)){
                                if (sharedPreferences.contains("id_jaringan")){
                                    id_user = "0";
                                    id_jaringan = sharedPreferences.getString("id_jaringan", "0");
                                }else if (sharedPreferences.contains("UserID")){
                                    id_user = sharedPreferences.getString("UserID", "0");
                                    id_jaringan = "0";
                                }
                            }else {
                                id_user = "0";
                                if (etJaringan.getText().toString().isEmpty()) {
                                    id_jaringan = "0";
                                }
                            }

                            // Phone and email are optional. They are filled with "0" only after
                            // validation has passed, so blanks never block a save.
                            if (phone.isEmpty()){
                                phone = "0";
                            }

                            if (email.isEmpty()){
                                email = "0";
                            }

                            // Saving continues only if the server accepts the NIK; cek_nik calls
                            // saveData itself on success.
                            cek_nik();
                        } else {
                            Toast.makeText(ActivityTambahPendukung.this, "Data belum lengkap", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(ActivityTambahPendukung.this, "Data belum lengkap", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether the typed NIK can be used before saving. The API key and the nik
     * travel as request headers, not in the URL. On success it calls saveData. Otherwise it shows
     * the server's message, and its button calls onBackPressed, which does nothing in daftar mode.
     */
    private void cek_nik(){
        final ProgressDialog progressDialog = new ProgressDialog(ActivityTambahPendukung.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Mengecek NIK...");
        progressDialog.show();

        // Built from path_get_data rather than the path and version resources used by the other
        // endpoints.
        String url_get = getString(R.string.domain)+getString(R.string.path_get_data)+getString(R.string.cek_nik_global);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url_get,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // "Success" and "Info" must both be present. If either is missing, a
                            // JSONException is thrown and the parse-error toast is shown instead.
                            Boolean success = jsonObject.getBoolean("Success");
                            String message = jsonObject.getString("Info");

                            if (success){
                                saveData();
                            }else {
                                AlertDialog.Builder a_Builder = new AlertDialog.Builder(ActivityTambahPendukung.this);
                                a_Builder.setMessage(message);
                                a_Builder.setCancelable(false);
                                a_Builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        // Leaves the form after a rejected NIK, except in daftar
                                        // mode where onBackPressed is overridden to do nothing.
                                        onBackPressed();
                                    }
                                });

                                AlertDialog alert = a_Builder.create();
                                alert.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityTambahPendukung.this, getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();

                        ErrorHandler errorHandler = new ErrorHandler();
                        Toast.makeText(ActivityTambahPendukung.this, errorHandler.Handle_Error(error, ActivityTambahPendukung.this), Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("apikey", sharedPreferences.getString("api", "0"));
                params.put("nik", nik);

                return params;
            }
        };

        // 5 * 60 * 1000 = 300,000 ms. With 0 retries the request is sent once, and a timeout goes
        // straight to the error listener.
        int socketTimeout = 5*60*1000;// 5 menit
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);

        RequestQueue requestQueue = CustomVolleyRequest.getInstance(ActivityTambahPendukung.this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Pairs with the startService call in onCreate, so the location service runs only while this
     * screen exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, LocationService.class));
    }

    private void Camera1() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without the Pictures folder there is no file for the camera to write to.
        File photo = getOutputMediaFile(MEDIA_TYPE_IMAGE_1);
        // Returns before any Intent is sent, so the camera never opens without a target file.
        if (photo == null) {
            Toast.makeText(this, "Folder foto tidak dapat dibuat", Toast.LENGTH_LONG).show();
            return;
        }

        // Below N, getOutputMediaFileUri calls getOutputMediaFile again, so PhotoPath1 and fileUri
        // both name that second file, and photo is used only for the null check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE_1);
        } else {
            fileUri = FileProvider.getUriForFile(this, "com.lanretia.hia.provider", photo);
        }

        // With EXTRA_OUTPUT set the camera writes the full image to this file, which is why
        // onActivityResult reads the photo back from the path instead of from the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAMERA_1_REQUEST_CODE);
    }

    /**
     * Same steps as Camera1 for the imgKTP photo, with its own type and request code. It
     * overwrites the shared fileUri.
     */
    private void Camera2() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without the Pictures folder there is no file for the camera to write to.
        File photo = getOutputMediaFile(MEDIA_TYPE_IMAGE_2);
        if (photo == null) {
            Toast.makeText(this, "Folder foto tidak dapat dibuat", Toast.LENGTH_LONG).show();
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE_2);
        } else {
            fileUri = FileProvider.getUriForFile(this, "com.lanretia.hia.provider", photo);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAMERA_2_REQUEST_CODE);
    }

    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Makes sure the "RAN" folder exists under the public Pictures directory, then names a jpg by
     * prefix and a ddMMyyyy_HHmmss timestamp. Two captures of the same type in the same second get
     * the same name. As a side effect it records the path and name in the static fields for that
     * type.
     */
    private static File getOutputMediaFile(int type) {

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RAN");

        // mkdirs is attempted only when the folder is missing. If it fails, the method logs and
        // returns null, which the camera methods turn into a toast.
        if (!mediaStorageDir.exists()) {

            if (!mediaStorageDir.mkdirs()) {
                Log.d(foldername, "Oops! Failed create " + foldername + " directory");
                return null;
            }
        }

        // Uses the default locale, so the digits in the name follow the device's locale.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;

        if (type == MEDIA_TYPE_IMAGE_1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_FACE" + timeStamp + ".jpg");
            // The "file:" prefix lets Uri.parse in onActivityResult produce a URI whose getPath is
            // the plain absolute path.
            PhotoPath1 = "file:" + mediaFile.getAbsolutePath();
            image_name1 = mediaFile.getName();

        } else if (type == MEDIA_TYPE_IMAGE_2){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_KTP" + timeStamp + ".jpg");
            PhotoPath2 = "file:" + mediaFile.getAbsolutePath();
            image_name2 = mediaFile.getName();

        }else{
            return null;
        }
        return mediaFile;
    }

    /**
     * Compresses the bitmap to JPEG at quality 50 and Base64-encodes the bytes. Base64.DEFAULT
     * wraps the output with line breaks. A null bitmap yields the "0" sentinel that the Save
     * checks reject.
     */
    public String getStringImage(Bitmap bmp){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String encodedImage;

        if (bmp == null) {
            encodedImage = "0";

        } else {
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imageBytes = baos.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }

        return encodedImage;
    }

    /**
     * Takes the last coordinates stored under "latitude" and "longitude" and reverse-geocodes them
     * with an Indonesian locale into the current-address field. If the keys are missing it warns
     * but still geocodes whatever Latitude and Longitude already hold (0, 0 at first). The
     * coordinates kept here are the ones Save sends.
     */
    private void fromGeocoder(){
        if (sharedPreferences.contains("latitude") && sharedPreferences.contains("longitude")) {
            // The values are stored as strings and parsed here. The default "0" parses to 0.0.
            Latitude = Double.parseDouble(sharedPreferences.getString("latitude", "0"));
            Longitude = Double.parseDouble(sharedPreferences.getString("longitude","0"));
        }else {
            Toast.makeText(this, "Tidak ada lokasi", Toast.LENGTH_LONG).show();
        }

        String city = null, district =null, province=null, sub_city =null, jalan=null;
        Locale locale = new Locale("id");
        Geocoder geocoder = new Geocoder(this, locale);
        List<Address> addresses = null;

        try {
            // An IOException leaves addresses null, which falls through to the "no location" toast
            // below.
            addresses = geocoder.getFromLocation(Latitude, Longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() > 0) {

            Address address = addresses.get(0);
            jalan = address.getThoroughfare();
            city = address.getLocality();
            district = address.getSubLocality();
            sub_city = address.getSubAdminArea();
            province = address.getAdminArea();

            // Each missing part, whether null or the literal text "null", gets a placeholder, so
            // the built address always has five parts.
            if (jalan == null || jalan.equals("null")){
                jalan = "Unnamed Road";
            }
            if (district == null || district.equals("null")){
                district = "Unnamed Village";
            }
            if (city == null || city.equals("null")){
                city = "Unnamed District";
            }
            if (sub_city == null || sub_city.equals("null")){
                sub_city = "Unnamed City";
            }
            if (province == null || province.equals("null")){
                province = "Unnamed Province";
            }

            // Example: thoroughfare "Jl. A", sub-locality "B", locality "C", sub-admin area "D"
            // and admin area "E" give "Jl. A, Kel. B, Kec. C, D, E". The sub-locality is labelled
            // Kel. and the locality Kec.
            String finalAddress = jalan+", Kel. "+district+", Kec. "+city+", "+sub_city+", "+province;
            etAlamat_sekarang.setText(finalAddress);

        } else {
            Toast.makeText(this, "Tidak ada lokasi", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the whole record as a form to the url chosen in onCreate, behind a progress dialog
     * that cannot be cancelled. Update mode reads "complete" and "msg" from the response. The
     * other modes read "id_pendukung", "msg" and "exist" and branch on them when the dialog is
     * confirmed.
     */
    private void saveData(){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msgSaveing));
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is dismissed before parsing, so it also closes when
                        // the response is not valid JSON.
                        progressDialog.dismiss();

                        if (update){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                final boolean complete = jsonObject.getBoolean("complete");
                                final String message = jsonObject.getString("msg");

                                AlertDialog.Builder a_Builder = new AlertDialog.Builder(ActivityTambahPendukung.this, R.style.MyAlertDialogStyle);
                                a_Builder.setMessage(message);
                                a_Builder.setCancelable(false);
                                a_Builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        // A complete update records the flag and restarts
                                        // MainActivity in a cleared task. An incomplete one only
                                        // closes the dialog and leaves the form open for edits.
                                        if (complete) {
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putBoolean("complete", complete);
                                            // commit writes synchronously, so the flag is stored
                                            // before MainActivity is launched.
                                            editor.commit();

                                            startActivity(new Intent(ActivityTambahPendukung.this, MainActivity.class)
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                                        } else {
                                            dialogInterface.dismiss();
                                        }
                                    }
                                });

                                AlertDialog alert = a_Builder.create();
                                alert.show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ActivityTambahPendukung.this, getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
                            }
                        }else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                final int id_pendukung = jsonObject.getInt("id_pendukung");
                                final String message = jsonObject.getString("msg");
                                final boolean exist = jsonObject.getBoolean("exist");

                                AlertDialog.Builder a_Builder = new AlertDialog.Builder(ActivityTambahPendukung.this);
                                a_Builder.setCancelable(false);
                                a_Builder.setMessage(message);
                                a_Builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // An id of 0 means no record was created. With exist set,
                                        // the local photo files are deleted and the screen is
                                        // left; otherwise only the dialog closes so the user can
                                        // correct the form. A nonzero id means success, and every
                                        // success path deletes both photos and restarts
                                        // MainActivity in a cleared task.
                                        if (id_pendukung == 0){
                                            if (exist){
                                                formater.delete_img(img_path_1);
                                                formater.delete_img(img_path_2);
                                                dialogInterface.dismiss();
                                                onBackPressed();
                                            }else{
                                                dialogInterface.dismiss();
                                            }
                                        }else{
                                            dialogInterface.dismiss();
                                            // A successful daftar logs the app in as the new
                                            // record: it sets loggedin and complete and stores the
                                            // returned id as UserID, the key onCreate reads on the
                                            // next visit.
                                            if (daftar){
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putBoolean("loggedin", true);
                                                editor.putBoolean("complete", true);
                                                // Stored as a String because onCreate and the Save
                                                // click read UserID with getString.
                                                editor.putString("UserID", String.valueOf(id_pendukung));
                                                editor.commit();

                                                formater.delete_img(img_path_1);
                                                formater.delete_img(img_path_2);

                                                startActivity(new Intent(ActivityTambahPendukung.this, MainActivity.class)
                                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                                            }else{
                                                formater.delete_img(img_path_1);
                                                formater.delete_img(img_path_2);
                                                startActivity(new Intent(ActivityTambahPendukung.this, MainActivity.class)
                                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            }
                                        }
                                    }
                                });

                                AlertDialog alert = a_Builder.create();
                                alert.show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ActivityTambahPendukung.this, getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();

                        ErrorHandler errorHandler = new ErrorHandler();
                        Toast.makeText(ActivityTambahPendukung.this, errorHandler.Handle_Error(error, ActivityTambahPendukung.this), Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("username", username);
                parameters.put("password", password);
                parameters.put("namaUser", nama);
                parameters.put("phone", phone);
                parameters.put("email", email);
                parameters.put("noKTP", nik);
                parameters.put("tempatLahir", pob);
                parameters.put("tanggalLahir", dob);
                parameters.put("alamat", alamat_ktp);
                parameters.put("id_kota", kota);
                parameters.put("id_kecamatan", kec);
                parameters.put("id_kelurahan", kel);
                parameters.put("maps", alamat_map);
                parameters.put("kategori", kategori);
                parameters.put("pendidikan", pendidikan);
                parameters.put("pekerjaan", pekerjaan);
                parameters.put("agama", agama);
                parameters.put("jeniskelamin", sex);
                parameters.put("umur", age);
                parameters.put("rt", rt);
                parameters.put("rw", rw);
                parameters.put("status_nikah", status);
                parameters.put("gambar2", imgPerson);
                parameters.put("gambar1", img_ktp);
                parameters.put("signature", sign);
                parameters.put("latitude", lat);
                parameters.put("longitude", lon);
                parameters.put("UserID", id_user);
                parameters.put("id_jaringan", id_jaringan);
                return parameters;
            }
        };

        // Three photos go up in one post, so it gets as long as the NIK check.
        int socketTimeout = 5*60*1000;// 5 menit
        // The shared retry policy uses 0 retries, so the post is sent once and a timeout reaches
        // the error listener.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);

        //membuat request baru
        RequestQueue requestQueue = CustomVolleyRequest.getInstance(getApplicationContext()).getRequestQueue();
        //menambahkan request
        requestQueue.add(stringRequest);
    }

    /**
     * Opens a date picker that starts on today. The picked date is shown as dd-MM-yyyy and kept in
     * dob as yyyy-MM-dd, and age is recomputed from the year. Example: day 7 with monthOfYear 2
     * (zero-based, so March) shows "07-03-" followed by the year and sends the year followed by
     * "-03-07".
     */
    private void calender(){
        final Calendar myCalendar  = Calendar.getInstance();
        // Locale.US keeps the digits ASCII whatever the device locale, so the server format stays
        // fixed.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
        final SimpleDateFormat sdf_send = new SimpleDateFormat("yyyy-MM-dd",Locale.US);

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);

                etDOB.setText(sdf.format(calendar.getTime()));
                dob = sdf_send.format(calendar.getTime());

                // Only the birth year is passed to helper.getAge, so age ignores the month and
                // day.
                age = helper.getAge(calendar.get(Calendar.YEAR));
            }
        };

        new DatePickerDialog(ActivityTambahPendukung.this, dateSetListener, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Builds a list dialog titled for the tag. With retrieve_data true it fetches items from the
     * server while a spinner shows. Otherwise it fills the list from local arrays. The click
     * handler stores the picked id or text in the matching field and closes the dialog.
     */
    private void show_list(final String tags, boolean retrieve_data){
        final AlertDialog alert = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.list_alert, null);
        alert.setView(convertView);
        alert.setCancelable(true);
        alert.setTitle("Pilih "+ tags);

        final ListView listview = (ListView) convertView.findViewById(R.id.lvAlert);
        final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progressBar1);
        String string_url=null;

        // Every list is recreated on each call, so leftovers from an earlier dialog never shift
        // the positions used by the click handler.
        list_kota = new ArrayList<>();
        list_kecamatan =  new ArrayList<>();
        list_kelurahan = new ArrayList<>();
        list_jaringan = new ArrayList<>();
        option_rt = new ArrayList<>();
        option_rw = new ArrayList<>();
        list_sex = new ArrayList<>();
        list_status = new ArrayList<>();
        String[] agamas = {"Islam", "Kristen", "Katolik", "Hindu", "Budha", "Konghucu", "Kepercayaan"};
        String[] pekerjaans = {"Mahasiswa", "Swasta", "Ibu Rumah Tangga", "Karyawan", "Pelajar"};
        String[] pendidikans = {"SD", "SMP", "SMA", "S1", "S2", "S3"};
        String[] kategoris = {"Umum", "Pemilih Muda"};

        // The list stays hidden and the spinner shows until the response arrives, since the dialog
        // is shown before the request completes.
        if (retrieve_data) {
            listview.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);

            // Only the four tags tested here are passed with retrieve_data true from onCreate, so
            // string_url is set for every call that reaches the request.
            if (tags.equalsIgnoreCase("Kota")) {
                string_url = getString(R.string.domain)+getString(R.string.path)+getString(R.string.version)+getString(R.string.list_kota);
            }else if (tags.equalsIgnoreCase("Kecamatan")) {
                // Appends the chosen city id, so the district list depends on an earlier Kota
                // pick. The village list below depends on the district id in the same way.
                string_url = getString(R.string.domain)+getString(R.string.path)+getString(R.string.version)+getString(R.string.list_kecamatan)+kota;
            }else if (tags.equalsIgnoreCase("Kelurahan")){
                string_url = getString(R.string.domain)+getString(R.string.path)+getString(R.string.version)+getString(R.string.list_kelurahan)+kec;
            }else if (tags.equalsIgnoreCase("Jaringan")){
                string_url = getString(R.string.domain)+getString(R.string.path)+getString(R.string.version)+getString(R.string.list_jaringan);

            }

            StringRequest stringRequest = new StringRequest(Request.Method.GET, string_url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            listview.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);

                            try {
                                JSONArray jsonArray = new JSONArray(response);

                                // An empty array closes the dialog and shows a toast, so the user
                                // is never left with an empty list.
                                if (jsonArray.length() == 0) {
                                    alert.dismiss();
                                    Toast.makeText(ActivityTambahPendukung.this, "Tidak ada data " + tags, Toast.LENGTH_LONG).show();
                                } else {

                                    if (tags.equalsIgnoreCase("Kota")) {
                                        // Each element must carry the id and name keys for its
                                        // tag. A missing key throws a JSONException and the dialog
                                        // closes with the parse-error toast.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            ItemOption item = new ItemOption();
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            item.setId_option(jsonObject.getString("id_kota"));
                                            item.setName_option(jsonObject.getString("namaKota"));
                                            list_kota.add(item);
                                        }

                                        // The adapter shows the names, and list positions line up
                                        // with list_kota, which the click handler indexes by
                                        // position.
                                        AdapterOption adapterOption = new AdapterOption(ActivityTambahPendukung.this, R.layout.item_list_alert, list_kota);
                                        listview.setAdapter(adapterOption);

                                    }else if (tags.equalsIgnoreCase("Kecamatan")){
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            ItemOption item = new ItemOption();
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            item.setId_option(jsonObject.getString("id_kecamatan"));
                                            item.setName_option(jsonObject.getString("namaKecamatan"));
                                            list_kecamatan.add(item);
                                        }

                                        AdapterOption adapterOption = new AdapterOption(ActivityTambahPendukung.this, R.layout.item_list_alert, list_kecamatan);
                                        listview.setAdapter(adapterOption);

                                    }else if (tags.equalsIgnoreCase("Kelurahan")){
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            ItemOption item = new ItemOption();
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            item.setId_option(jsonObject.getString("id_kelurahan"));
                                            item.setName_option(jsonObject.getString("namaKelurahan"));
                                            list_kelurahan.add(item);
                                        }

                                        AdapterOption adapterOption = new AdapterOption(ActivityTambahPendukung.this, R.layout.item_list_alert, list_kelurahan);
                                        listview.setAdapter(adapterOption);

                                    } else if (tags.equalsIgnoreCase("Jaringan")) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            ItemOption item = new ItemOption();
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            item.setId_option(jsonObject.getString("id_jaringan"));
                                            item.setName_option(jsonObject.getString("namaJaringan"));
                                            list_jaringan.add(item);
                                        }

                                        AdapterOption adapterOption = new AdapterOption(ActivityTambahPendukung.this, R.layout.item_list_alert, list_jaringan);
                                        listview.setAdapter(adapterOption);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                alert.dismiss();
                                Toast.makeText(ActivityTambahPendukung.this, getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the dialog closes and ErrorHandler turns the Volley error
                            // into the toast text.
                            listview.setVisibility(View.GONE);
                            progress.setVisibility(View.GONE);
                            alert.dismiss();

                            ErrorHandler errorHandler = new ErrorHandler();
                            Toast.makeText(ActivityTambahPendukung.this, errorHandler.Handle_Error(error, ActivityTambahPendukung.this), Toast.LENGTH_LONG).show();
                        }
                    });

            RequestQueue requestQueue = CustomVolleyRequest.getInstance(ActivityTambahPendukung.this).getRequestQueue();
            requestQueue.add(stringRequest);

        } else {
            listview.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);

            if (tags.equalsIgnoreCase("RT")){
                // Zero-pads one-digit numbers. Example: i = 7 gives "07" and i = 12 gives "12", 20
                // entries in all.
                for (int i=1; i<=20; i++){
                    option_rt.add((i < 10 ? "0" : "") + String.valueOf(i));
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(ActivityTambahPendukung.this, android.R.layout.simple_list_item_1, option_rt);
                listview.setAdapter(adapter);

            }else if (tags.equalsIgnoreCase("RW")){
                for (int i=1; i<=20; i++){
                    option_rw.add((i < 10 ? "0" : "") + String.valueOf(i));
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(ActivityTambahPendukung.this, android.R.layout.simple_list_item_1, option_rw);
                listview.setAdapter(adapter);

            }else if (tags.equalsIgnoreCase("Jenis Kelamin")){
                // Parallel arrays: index i pairs the shown label with the one-letter code that is
                // stored and sent.
                String[] genders = {"Laki - laki", "Perempuan"};
                String[] gender_code = {"L", "P"};

                for(int i=0; i<gender_code.length; i++){
                    ItemOption item = new ItemOption();
                    item.setId_option(gender_code[i]);
                    item.setName_option(genders[i]);
                    list_sex.add(item);
                }
                AdapterOption adapterSex = new AdapterOption(this, R.layout.item_list_alert, list_sex);
                listview.setAdapter(adapterSex);

            }else if (tags.equalsIgnoreCase("Status")){
                String statuses[] = {"Belum Menikah", "Menikah"};
                String status_code[] = {"B", "S"};

                for (int i=0; i<status_code.length; i++){
                    ItemOption item = new ItemOption();
                    item.setId_option(status_code[i]);
                    item.setName_option(statuses[i]);
                    list_status.add(item);
                }
                AdapterOption adapterStatus = new AdapterOption(this, R.layout.item_list_alert, list_status);
                listview.setAdapter(adapterStatus);

            }else if (tags.equalsIgnoreCase("Agama")){
                // These four pickers store and send the shown label itself, unlike sex and status,
                // which send codes.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(ActivityTambahPendukung.this, android.R.layout.simple_list_item_1, agamas);
                listview.setAdapter(adapter);

            }else if (tags.equalsIgnoreCase("Pekerjaan")){
                ArrayAdapter<String> adapter = new ArrayAdapter<>(ActivityTambahPendukung.this, android.R.layout.simple_list_item_1, pekerjaans);
                listview.setAdapter(adapter);

            }else if (tags.equalsIgnoreCase("Pendidikan")){
                ArrayAdapter<String> adapter = new ArrayAdapter<>(ActivityTambahPendukung.this, android.R.layout.simple_list_item_1, pendidikans);
                listview.setAdapter(adapter);

            }else if (tags.equalsIgnoreCase("Kategori")){
                ArrayAdapter<String> adapter = new ArrayAdapter<>(ActivityTambahPendukung.this, android.R.layout.simple_list_item_1, kategoris);
                listview.setAdapter(adapter);

            }
        }

        // One handler serves every tag. Position i indexes the list filled in this call for that
        // tag.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a city stores its id and clears any shown district and village, since
                // those lists belong to the city.
                if (tags.equalsIgnoreCase("Kota")){
                    kota = list_kota.get(i).getId_option();
                    etKota.setText(list_kota.get(i).getName_option());
                    etKecamatan.setEnabled(true);

                    if (etKecamatan.getText().length() > 0 && etKelurahan.getText().length()>0){
                        etKecamatan.setText("");
                        etKelurahan.setText("");
                    }else if (etKecamatan.getText().length() > 0){
                        etKecamatan.setText("");
                    }

                }else if (tags.equalsIgnoreCase("Kecamatan")){
                    // Picking a district clears any shown village for the same reason.
                    kec = list_kecamatan.get(i).getId_option();
                    etKecamatan.setText(list_kecamatan.get(i).getName_option());
                    etKelurahan.setEnabled(true);
                    if (etKelurahan.getText().length() > 0){
                        etKelurahan.setText("");
                    }

                }else if (tags.equalsIgnoreCase("Kelurahan")){
                    kel = list_kelurahan.get(i).getId_option();
                    etKelurahan.setText(list_kelurahan.get(i).getName_option());

                }else if (tags.equalsIgnoreCase("Jaringan")){
                    id_jaringan = list_jaringan.get(i).getId_option();
                    etJaringan.setText(list_jaringan.get(i).getName_option());

                }else if (tags.equalsIgnoreCase("RT")){
                    rt = option_rt.get(i);
                    etRt.setText(rt);
                }else if (tags.equalsIgnoreCase("RW")){
                    rw = option_rw.get(i);
                    etRw.setText(rw);

                }else if (tags.equalsIgnoreCase("Jenis Kelamin")){
                    sex = list_sex.get(i).getId_option();
                    etSex.setText(list_sex.get(i).getName_option());

                }else if (tags.equalsIgnoreCase("Status")){
                    status = list_status.get(i).getId_option();
                    etStatus.setText(list_status.get(i).getName_option());

                }else if (tags.equalsIgnoreCase("Agama")){
                    // For plain string adapters the picked item is the label text itself.
                    agama = listview.getItemAtPosition(i).toString();
                    etAgama.setText(agama);

                }else if(tags.equalsIgnoreCase("Pekerjaan")){
                    pekerjaan = listview.getItemAtPosition(i).toString();
                    etPekerjaan.setText(pekerjaan);

                }else if(tags.equalsIgnoreCase("Pendidikan")){
                    pendidikan = listview.getItemAtPosition(i).toString();
                    etPendidikan.setText(pendidikan);

                }else if(tags.equalsIgnoreCase("Kategori")){
                    kategori = listview.getItemAtPosition(i).toString();
                    etKategori.setText(kategori);

                }
                alert.dismiss();
            }
        });

        // Shown at once. A network list fills in later from the response listener.
        alert.show();

    }

    /**
     * Hides the soft keyboard that focusing a picker field can open, using the tapped view's
     * window token.
     */
    public void closeKeyboard(View v) {
        InputMethodManager imm;
        imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Opens a dialog with a WebView on the server's terms page, with JavaScript on and caching
     * off, so it is always loaded fresh. It also sets the progressBar field that myWebClient
     * toggles.
     */
    private void alert_terms(){
        AlertDialog.Builder alert = new AlertDialog.Builder(ActivityTambahPendukung.this);
        View convertView = getLayoutInflater().inflate(R.layout.view_terms, null);
        alert.setView(convertView);

        String terms = getString(R.string.domain)+getString(R.string.path)+getString(R.string.version)+getString(R.string.terms);

        WebView webView = (WebView) convertView.findViewById(R.id.termsView);
        progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDefaultFontSize(13);
        webView.setWebViewClient(new myWebClient());
        // Loading starts before the dialog is shown, so onPageStarted may already have hidden the
        // WebView when the dialog appears.
        webView.loadUrl(terms);

        alert.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        alert.show();

    }

    /**
     * Hides the WebView and shows the dialog's spinner while a page loads, then reverses that when
     * loading ends. It keeps links inside the view and turns load errors into a toast.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            view.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in the same view and returning true keeps navigation inside the
            // dialog instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String errorMsg = null;
            // Replaces the error page with a blank page before showing the view again.
            view.loadUrl("about:blank");
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            // Maps each WebViewClient error code to a string resource. Codes not listed leave
            // errorMsg null.
            switch (errorCode){
                case ERROR_UNKNOWN:
                    errorMsg =  getString(R.string.msgErrorUnknown);
                    break;
                case ERROR_HOST_LOOKUP:
                    errorMsg =  getString(R.string.msgErrorHostLookup);
                    break;
                case ERROR_UNSUPPORTED_AUTH_SCHEME:
                    errorMsg =  getString(R.string.msgErrorUnsuportedAuth);
                    break;
                case ERROR_AUTHENTICATION:
                    errorMsg =  getString(R.string.msgErrorAutentication);
                    break;
                case ERROR_PROXY_AUTHENTICATION:
                    errorMsg =  getString(R.string.msgErrorProxyAuth);
                    break;
                case ERROR_CONNECT:
                    errorMsg =  getString(R.string.msgErrorConnect);
                    break;
                case ERROR_IO:
                    errorMsg =  getString(R.string.msgErrorIO);
                    break;
                case ERROR_TIMEOUT:
                    errorMsg =  getString(R.string.msgErrorTimeOut);
                    break;
                case ERROR_REDIRECT_LOOP:
                    errorMsg =  getString(R.string.msgErrorRedirectLoop);
                    break;
                case ERROR_UNSUPPORTED_SCHEME:
                    errorMsg =  getString(R.string.msgErrorUnsuportedScheme);
                    break;
                case ERROR_FAILED_SSL_HANDSHAKE:
                    errorMsg =  getString(R.string.msgErrorFailedSSL);
                    break;
                case ERROR_BAD_URL:
                    errorMsg =  getString(R.string.msgErrorBadUrl);
                    break;
                case ERROR_FILE:
                    errorMsg =  getString(R.string.msgErrorFile);
                    break;
                case ERROR_FILE_NOT_FOUND:
                    errorMsg =  getString(R.string.msgErrorFileNotFound);
                    break;
                case ERROR_TOO_MANY_REQUESTS:
                    errorMsg =  getString(R.string.msgErrorTooManyReq);
                    break;
            }

            Toast.makeText(ActivityTambahPendukung.this, errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives LocationService broadcasts with a "gps_aktif" flag. Each false counts up, and only
     * the first one offers to open the location settings, so the prompt appears at most once per
     * activity instance.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean gpsAktif = intent.getBooleanExtra("gps_aktif", false);
            // Broadcasts with GPS on are ignored and do not reset the count.
            if(!gpsAktif) {
                count++;

                if (count == 1) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ActivityTambahPendukung.this);
                    alert.setTitle("GPS tidak aktif");
                    alert.setMessage("Mohon aktifkan GPS. Apa anda ingin ke menu setting?");
                    alert.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent setting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(setting);
                        }
                    });

                    alert.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });

                    alert.create().show();
                }
            }
        }
    };

    /**
     * Pairs with the registration in onResume, so broadcasts are handled only while the screen is
     * in the foreground.
     */
    @Override
    protected void onPause(){
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }


    @Override
    public void onResume() {
        // The receiver is registered before super.onResume and listens for the action name
        // LocationService publishes.
        registerReceiver(broadcastReceiver, new IntentFilter(LocationService.str_receiver));
        super.onResume();
    }

    /**
     * Never reset, so later GPS-off broadcasts only raise it and no second prompt appears.
     */
    private int count = 0;

    /**
     * In daftar mode back does nothing, so the screen can only be left through a successful save.
     * This also applies to every call to onBackPressed in this class.
     */
    @Override
    public void onBackPressed() {
       if (!daftar){
           super.onBackPressed();
       }
    }

    /**
     * Android calls this only with a non-null bundle. It restores the camera target so
     * onActivityResult can still find the photo after the activity is recreated.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("file_uri");
        // The photo paths are static and would be gone if the process ended while the camera was open.
        PhotoPath1 = savedInstanceState.getString("photo_path_1");
        PhotoPath2 = savedInstanceState.getString("photo_path_2");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("file_uri", fileUri);
        savedInstanceState.putString("photo_path_1", PhotoPath1);
        savedInstanceState.putString("photo_path_2", PhotoPath2);
    }

    /**
     * Decodes the captured file for whichever camera returned with RESULT_OK into its bitmap and
     * preview, and records the path for later deletion. A cancelled capture changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERA_1_REQUEST_CODE &&  resultCode == Activity.RESULT_OK) {

            try {
                Uri uri = Uri.parse(PhotoPath1);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The decoder rounds 7 down to the power of two 4. Example: a 4000 x 3000 photo
                // decodes at 1000 x 750, which keeps memory and the encoded upload small.
                options.inSampleSize = 7;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    bitmap1 = BitmapFactory.decodeFile(fileUri.getPath(), options);
                    img_path_1 = fileUri.getPath();

                } else {
                    bitmap1 = BitmapFactory.decodeFile(uri.getPath(), options);
                    img_path_1 = uri.getPath();
                }

                imgPrev.setImageBitmap(bitmap1);
                imgPrev.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        } else if (requestCode == CAMERA_2_REQUEST_CODE &&  resultCode == Activity.RESULT_OK){

            try {

                Uri uri = Uri.parse(PhotoPath2);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 7;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    bitmap2 = BitmapFactory.decodeFile(fileUri.getPath(), options);
                    img_path_2 = fileUri.getPath();

                } else {
                    bitmap2 = BitmapFactory.decodeFile(uri.getPath(), options);
                    img_path_2 = uri.getPath();
                }

                imgKTP.setImageBitmap(bitmap2);
                imgKTP.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Installs MultiDex as soon as the base context is attached, before the activity's own code
     * runs.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }

    /**
     * The up button, enabled in update and plain add modes, goes through onBackPressed like the
     * system back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:

                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
