/*
 * Builds a violation report form. The user picks a violation type from a spinner, attaches a photo
 * from the camera or gallery, and fills the place by typing or from a reverse-geocoded address.
 * For the camera, the photo goes to a timestamped file whose location is kept in static fields and
 * the saved state, so onActivityResult can decode it after the camera returns. Saving checks the
 * fields, Base64-encodes the bitmap and posts everything with Volley; a reply with a nonzero id
 * deletes the camera file and returns to MainActivity. A location service runs from onCreate until
 * onDestroy.
 */
package com.lanretia.hia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.multidex.MultiDex;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanretia.hia.Adapter.AdapterSpinner;
import com.lanretia.hia.Service.LocationService;
import com.lanretia.hia.Utils.ErrorHandler;
import com.lanretia.hia.Utils.Formater;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTemuan extends AppCompatActivity {

    /**
     * These hold the values taken at save time. getParams reads them when Volley builds the
     * request body, so they must be set before send() runs.
     */
    private String jns_pelanggaran,tkp,image,keterangan,url_post,url_pelanggaran;
    private ImageView imgPreview;
    private Spinner spinJenisPelanggaran;
    private EditText etTKP,etKeterangan,etUrl;
    private Button btnSave;
    private ImageButton btnCamera, btnGallery, btnLokasi;
    /**
     * The two request codes tell the camera and gallery results apart in onActivityResult.
     */
    private static final int CAMERA_REQUEST_CODE = 200;
    private int PICK_IMAGE_REQUEST = 2;
    /**
     * Only Geocoder sets these, so they are posted as 0.0 if the location button was never
     * pressed.
     */
    private double Latitude ,Longitude;
    private String id_user,id_jaringan;
    private SharedPreferences sharedPreferences;
    /**
     * Static because the static getOutputMediaFile writes them. PhotoPath keeps a "file:" prefix,
     * as in "file:/…/Pictures/RAN/IMG<ddMMyyyy_HHmmss>.jpg".
     */
    private static String image_name;
    private static String foldername;
    private static String PhotoPath;
    /**
     * Only the camera branch of onActivityResult sets this. It is the path passed to
     * formater.delete_img after a successful post.
     */
    private static String img_path;
    private Uri fileUri;
    private Bitmap bitmap;
    /**
     * Order matters: index 0 is "Kecurangan" and index 1 is "Konten negatif sosmed". Index 1 is
     * the only type that shows the URL field and requires it.
     */
    private String[] jns ={"Kecurangan", "Konten negatif sosmed"};
    public static final int MEDIA_TYPE_IMAGE = 2;
    private Formater formater = new Formater();
    /**
     * Last position reported by the spinner. The save handler compares it with 1 to decide whether
     * a URL is required.
     */
    private int spinPos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temuan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Pelanggaran");

        // The service runs while this screen exists; onDestroy stops it.
        Intent locationService = new Intent(this, LocationService.class);
        startService(locationService);

        // The endpoint is assembled from string resources as domain, then path, then version, then
        // the violation resource.
        url_pelanggaran = getString(R.string.domain)+getString(R.string.path)+getString(R.string.version)+
                getString(R.string.pelanggaran);
        foldername = getString(R.string.app_name);

        sharedPreferences = getSharedPreferences("AppData",MODE_PRIVATE);

        // A stored UserID wins over id_jaringan, and the other id is sent as "0". If neither key
        // exists, both stay null.
        if(sharedPreferences.contains("UserID")){
            id_user = sharedPreferences.getString("UserID", "0");
            id_jaringan = "0";
        }else if(sharedPreferences.contains("id_jaringan")){
            id_user = "0";
            id_jaringan = sharedPreferences.getString("id_jaringan", "0");
        }

        imgPreview = (ImageView) findViewById(R.id.imgPreview);
        btnCamera = (ImageButton) findViewById(R.id.btnCamera);
        btnGallery = (ImageButton) findViewById(R.id.btnGallery);
        btnLokasi = (ImageButton) findViewById(R.id.btnLokasi);
        spinJenisPelanggaran = (Spinner) findViewById(R.id.spinJenisPelanggaran);
        etTKP = (EditText) findViewById(R.id.etTKP);
        etKeterangan = (EditText) findViewById(R.id.etKeterangan);
        etUrl = (EditText) findViewById(R.id.etUrl);
        btnSave = (Button) findViewById(R.id.btnSave);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Camera();
            }
        });

        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Galery();
            }
        });

        btnLokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Geocoder();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard(v);

                // Fields are read at click time and stored in the members that getParams later
                // posts.
                tkp = etTKP.getText().toString();
                image = getStringImage(bitmap);
                keterangan = etKeterangan.getText().toString();
                url_post = etUrl.getText().toString();

                // getStringImage returns "0" when no bitmap was picked, so "0" here means there is
                // no photo. A type of "0" is the prompt, no type chosen.
                if (tkp.isEmpty() || keterangan.isEmpty() || image.equalsIgnoreCase("0") || "0".equals(jns_pelanggaran)) {
                    Toast.makeText(ActivityTemuan.this, "Data belum lengkap", Toast.LENGTH_LONG).show();
                }else {
                    // Position 1 (social media content) needs a posting URL. Every other type
                    // sends "0" as the URL.
                    if (spinPos == 1) {
                        if (url_post.isEmpty()) {
                            Toast.makeText(ActivityTemuan.this, "Data belum lengkap", Toast.LENGTH_LONG).show();
                        } else {
                            send();
                        }
                    }else{
                        url_post = "0";
                        send();
                    }
                }
            }
        });

        AdapterSpinner adapter = new AdapterSpinner(this,
                android.R.layout.simple_list_item_1);
        adapter.addAll(jns);

        // The prompt is added after the two types so they keep positions 0 and 1. The prompt is
        // then selected as the starting item.
        adapter.add("Pilih Jenis Pelanggaran");
        spinJenisPelanggaran.setAdapter(adapter);
        spinJenisPelanggaran.setSelection(adapter.getCount());


        spinJenisPelanggaran.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                spinPos = position;
                // The prompt maps to "0", which the save check treats as no type chosen, and it
                // hides the URL field.
                if (spinJenisPelanggaran.getSelectedItem() == "Pilih Jenis Pelanggaran") {
                    jns_pelanggaran = "0";
                    etUrl.setVisibility(View.GONE);
                } else {
                    jns_pelanggaran = spinJenisPelanggaran.getSelectedItem().toString();
                    // Only position 1 shows the URL field, which matches the URL rule in the save
                    // handler.
                    if (position == 0) {
                        etUrl.setVisibility(View.GONE);
                    } else {
                        etUrl.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
    }

    /**
     * Asks the camera to write the full-size photo into a new file in Pictures/RAN instead of
     * returning a thumbnail.
     */
    private void Camera() {
        //buat objek intent
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Without the Pictures folder there is no file for the camera to write to.
        File photo = getOutputMediaFile(MEDIA_TYPE_IMAGE);
        if (photo == null) {
            Toast.makeText(this, "Folder foto tidak dapat dibuat", Toast.LENGTH_LONG).show();
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // This calls getOutputMediaFile a second time, which makes a new name and overwrites
            // PhotoPath. On this branch onActivityResult reads the file from fileUri.
            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        } else {
            fileUri = FileProvider.getUriForFile(
                    this,
                    "com.lanretia.hia.provider",
                    photo);
        }

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
    }



    /**
     * Opens a chooser for any app that provides images. The picked content URI comes back under
     * PICK_IMAGE_REQUEST.
     */
    private void Galery() {
        //membuat objek intent
        Intent intent = new Intent();
        //menentukan tipe intent gambar
        intent.setType("image/*");
        //membuat aksi untuk membuka galery
        intent.setAction(Intent.ACTION_GET_CONTENT);
        //membuat intent chooser yang bisa dibuka di aplikasi
        startActivityForResult(Intent.createChooser(intent,"Pilih Foto"),PICK_IMAGE_REQUEST);
    }

    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }


    /**
     * Creates Pictures/RAN when it is absent and returns a new, still unwritten file named "IMG"
     * plus a ddMMyyyy_HHmmss timestamp plus ".jpg". As side effects it records PhotoPath and
     * image_name.
     */
    private static File getOutputMediaFile(int type) {


        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "RAN");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                // foldername only serves as the log tag; the folder created is always RAN.
                Log.d(foldername, "Oops! Failed create "
                        + foldername + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;

        // Any other type returns null without recording a path.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG" + timeStamp + ".jpg");
            PhotoPath = "file:" + mediaFile.getAbsolutePath();
            image_name = mediaFile.getName();
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Returns "0" for a null bitmap, which is the marker the save check looks for. Otherwise it
     * returns JPEG data at quality 50, encoded with Base64.DEFAULT, which inserts a line break
     * every 76 characters.
     */
    public String getStringImage(Bitmap bmp){
        String encodedImage;
        if(bmp == null){
            encodedImage = "0";
        }else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imageBytes = baos.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }
        return encodedImage;
    }

    /**
     * Hides the soft keyboard using the clicked view's window token.
     */
    public void closeKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Fills the place field from the last coordinates stored in the AppData preferences rather
     * than asking the service directly.
     */
    private void Geocoder(){

        // The coordinates are stored as strings and parsed here. When they are missing, a toast is
        // shown but the lookup still runs with the current field values.
        if(sharedPreferences.contains("latitude") && sharedPreferences.contains("longitude")){
            Latitude = Double.parseDouble(sharedPreferences.getString("latitude", "0"));
            Longitude = Double.parseDouble(sharedPreferences.getString("longitude", "0"));
        }else{
            Toast.makeText(this, "Tidak ada lokasi", Toast.LENGTH_LONG).show();
        }

        // The Indonesian locale asks for address parts with local names.
        Locale locale = new Locale("id");
        android.location.Geocoder geocoder = new android.location.Geocoder(this, locale);

        List<Address> addresses = null;
        try {
            // Asks for at most one result. An IOException leaves addresses null, which ends in the
            // "Tidak ada lokasi" toast.
            addresses = geocoder.getFromLocation(Latitude,Longitude,1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addresses != null && addresses.size() > 0){

            Address address = addresses.get(0);

            // Mapping to the form's labels: sub-locality becomes Kel., locality becomes Kec.,
            // sub-admin area is the city and admin area is the province.
            String jalan = address.getThoroughfare();
            String kec = address.getLocality();
            String desa = address.getSubLocality();
            String kota = address.getSubAdminArea();
            String prov = address.getAdminArea();

            // Each missing part gets a placeholder. With nothing known, the field reads "Unnamed
            // Road, Kel. Unnamed Village, Kec. Unnamed District, Unnamed City, Unnamed Province".
            if (jalan == null || jalan.equals("null")) {
                jalan = "Unnamed Road";
            }
            if (desa == null || desa.equals("null")) {
                desa = "Unnamed Village";
            }
            if (kec == null || kec.equals("null")) {
                kec = "Unnamed District";
            }
            if (kota == null || kota.equals("null")) {
                kota = "Unnamed City";
            }
            if (prov == null || prov.equals("null")) {
                prov = "Unnamed Province";
            }

            etTKP.setText(jalan+", Kel. "+desa+", Kec. "+kec+", "+kota+", "+prov);
        }else {
            Toast.makeText(this, "Tidak ada lokasi", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the collected fields once. The five-minute timeout with 0 retries means a reply that
     * never comes ends in onErrorResponse and the POST is not resent.
     */
    private void send() {
        // Created first so both listeners can dismiss it; it is shown only after the request is
        // configured.
        final ProgressDialog loading = new ProgressDialog(this);

        StringRequest myReq = new StringRequest(Request.Method.POST, url_pelanggaran,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        try {
                            // The reply must be a JSON object with an int "id" and a string "msg".
                            // A missing key or a non-JSON body leads to the parse-error toast.
                            JSONObject objects = new JSONObject(response);
                            final int id = objects.getInt("id");
                            String msg = objects.getString("msg");

                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTemuan.this);
                            builder.setCancelable(false);
                            builder.setMessage(msg);
                            builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An id of 0 keeps the user on the filled form so they can try
                                    // again. Any other id counts as saved.
                                    if (id == 0){
                                        dialog.dismiss();
                                    } else {
                                        // Deletes the camera file, then opens MainActivity as a
                                        // new task with the back stack cleared, so Back does not
                                        // return to this form.
                                        formater.delete_img(img_path);
                                        dialog.dismiss();
                                        Intent intent = new Intent(ActivityTemuan.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityTemuan.this, getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                ErrorHandler handler_error = new ErrorHandler();
                // ErrorHandler turns the Volley error into the message shown to the user.
                String error_msg = handler_error.Handle_Error(error , ActivityTemuan.this);
                Toast.makeText(ActivityTemuan.this, error_msg, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // All values are strings; coordinates go through String.valueOf, so -6.2 is sent
                // as "-6.2".
                Map<String, String> params = new HashMap<>();

                params.put("tempat_kejadian", tkp);
                params.put("id_pendukung", id_user);
                params.put("id_jaringan", id_jaringan);
                params.put("image_pelanggaran", image);
                params.put("isi_laporan", keterangan);
                params.put("posting_url", url_post);
                params.put("jenis_temuan",jns_pelanggaran);
                params.put("latitude", String.valueOf(Latitude));
                params.put("longitude", String.valueOf(Longitude));

                return params;
            }
        };
        loading.setCancelable(false);
        loading.setMessage("Loading...");
        loading.show();

        // The photo goes up in this post, so a slow connection gets five minutes.
        int socketTimeout = 5*60*1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        myReq.setRetryPolicy(policy);

        // Uses the shared queue from CustomVolleyRequest rather than a new queue for each request.
        RequestQueue requestQueue = CustomVolleyRequest.getInstance(this).getRequestQueue();
        requestQueue.add(myReq);

    }

    /**
     * The camera app can cause this activity to be recreated, and fileUri is needed afterwards
     * below API 24. PhotoPath is static, so it is saved too, for a process ended meanwhile.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // get the file url
        fileUri = savedInstanceState.getParcelable("file_uri");
        PhotoPath = savedInstanceState.getString("photo_path");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("file_uri", fileUri);
        outState.putString("photo_path", PhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The photo is read from the file given as EXTRA_OUTPUT, not from the returned intent.
        if (requestCode==CAMERA_REQUEST_CODE && resultCode==RESULT_OK ) {

            try {
                Uri pic = Uri.parse(PhotoPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The decoder rounds inSampleSize down to a power of two, so 7 acts as 4: a
                // 4000×3000 photo decodes to 1000×750.
                options.inSampleSize = 7; // Perkecil ukuran gambar

                // Same API split as in Camera(). Below 24 the path comes from fileUri. From 24 it
                // comes from the PhotoPath recorded when the file was named, and Uri.parse with
                // getPath strips its "file:" scheme.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    bitmap = BitmapFactory.decodeFile(fileUri.getPath(),options);
                    img_path = fileUri.getPath();
                }else{
                    bitmap = BitmapFactory.decodeFile(pic.getPath(),options);
                    img_path = pic.getPath();
                }

                imgPreview.setImageBitmap(bitmap);
                imgPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (requestCode == PICK_IMAGE_REQUEST  && resultCode == RESULT_OK && data != null && data.getData() != null){
            Uri pic = data.getData();
            try {
                // Gallery images are decoded at full size without sampling, and img_path keeps its
                // previous value.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),pic);
                imgPreview.setImageBitmap(bitmap);
                imgPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before any code in them runs on devices without native
        // multidex.
        MultiDex.install(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the service started in onCreate.
        Intent intent = new Intent(this, LocationService.class);
        stopService(intent);
        super.onDestroy();
    }

    /**
     * The up arrow enabled in onCreate acts as Back.
     */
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
