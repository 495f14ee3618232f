/*
 * Collects a TPS report (number, address, RT/RW, a three-level region choice, two vote counts, the
 * stored GPS position and a camera photo) and sends it as one form-encoded Volley POST. The region
 * fields form a chain: each opens a dialog that loads its options over HTTP, and the picked id is
 * used in the next list's URL and in the upload. The camera writes to a file under Pictures, and
 * onActivityResult decodes that file into the shared bitmap, which getStringImage turns into
 * Base64 when Next is tapped. A nonzero report id from the server is saved in preferences, and
 * then FragmentFotoLaporan replaces this screen.
 */
package com.lanretia.hia.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanretia.hia.CustomVolleyRequest;
import com.lanretia.hia.Adapter.AdapterOption;
import com.lanretia.hia.Object.ItemOption;
import com.lanretia.hia.R;
import com.lanretia.hia.Utils.ErrorHandler;
import com.lanretia.hia.Utils.Formater;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLapTps extends Fragment {


    private EditText etNoTPS, etAlamatTps, etRt, etRw, etKota, etKecamatan, etKelurahan, etSuaraPartai, etSuaraCaleg;
    private ImageView imgPreview;
    /**
     * Rebuilt empty on every show_list call, so an item click indexes only the list loaded for the
     * dialog that is open.
     */
    private ArrayList<ItemOption> list_kota,list_kecamatan,list_kelurahan;
    private View view;
    private Button btnNext, btnCamera;
    private Context context;
    private SharedPreferences location_pref, saksi_pref;
    private Formater formater = new Formater();
    /**
     * Filled from the form when Next is tapped and read later by getParams when Volley builds the
     * POST body. idkota, idkec and idkel are set only by picking from the region dialogs.
     */
    private String no_tps, alamat_tps, rt, rw, suara_caleg, suara_partai,latitude, longitude, foto, url,id_pendukung,idkota,idkec,idkel;
    private ErrorHandler errorHandler = new ErrorHandler();

    /**
     * Target of the camera intent, kept across recreation by onSaveInstanceState and read on older
     * SDKs to find the photo.
     */
    private Uri fileUri;
    /**
     * Decoded preview of the last photo; it stays null until a capture succeeds, and
     * getStringImage maps null to "0".
     */
    private Bitmap bitmap;

    //camera
    public static final int MEDIA_TYPE_IMAGE = 3;
    /**
     * Must match the check in onActivityResult, or the camera result is ignored.
     */
    private final static int CAMERA_REQUEST_CODE = 1;
    /**
     * Static, so these values are shared by every instance and survive a new fragment in the same
     * process; getOutputMediaFile sets PhotoPath and image_name, and onActivityResult sets
     * img_path.
     */
    private static String PhotoPath,image_name,img_path, foldername;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_lap_tps, container, false);
        context = view.getContext();
        saksi_pref = context.getSharedPreferences("saksi_luar", Context.MODE_PRIVATE);
        location_pref = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
        // "0" is sent as id_pendukung when no id has been saved in the saksi_luar preferences.
        id_pendukung = saksi_pref.getString("id", "0");
        foldername = context.getString(R.string.app_name);
        // The upload endpoint is built by concatenating four string resources with no separator
        // added, so each resource must carry its own slashes.
        url = context.getString(R.string.domain) + context.getString(R.string.path) + context.getString(R.string.version) + context.getString(R.string.input_lap_tps);

        etNoTPS = view.findViewById(R.id.etNoTPS);
        etAlamatTps = view.findViewById(R.id.etAlamatTps);
        etRt = view.findViewById(R.id.etRt);
        etRw = view.findViewById(R.id.etRw);
        etKota = view.findViewById(R.id.etKota);
        etKecamatan = view.findViewById(R.id.etKecamatan);
        etKelurahan = view.findViewById(R.id.etKelurahan);
        etSuaraPartai = view.findViewById(R.id.etSuaraPartai);
        etSuaraCaleg = view.findViewById(R.id.etSuaraCaleg);
        btnNext = view.findViewById(R.id.btnNext);
        imgPreview = (ImageView) view.findViewById(R.id.imgPreview);
        btnCamera = (Button) view.findViewById(R.id.btnCamera);

        etKota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_list("Kota");
            }
        });

        etKecamatan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_list("Kecamatan");
            }
        });

        etKelurahan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_list("Kelurahan");
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position is read from the AppData preferences at tap time, not watched here; "0"
                // is sent if nothing has been stored.
                latitude = location_pref.getString("latitude", "0");
                longitude = location_pref.getString("longitude", "0");

                final String kota = etKota.getText().toString();
                String kecamatan = etKecamatan.getText().toString();
                String kelurahan = etKelurahan.getText().toString();
                no_tps = etNoTPS.getText().toString();
                alamat_tps = etAlamatTps.getText().toString();
                rt = etRt.getText().toString();
                rw = etRw.getText().toString();
                suara_caleg = etSuaraCaleg.getText().toString();
                suara_partai = etSuaraPartai.getText().toString();
                // A missing photo yields "0", which the check below treats as incomplete.
                foto = getStringImage(bitmap);

                // Each text field must be non-empty and a photo must exist. Region text is checked
                // but not the ids behind it, which only a pick from the dialog sets.
                if (!kota.isEmpty() && !kecamatan.isEmpty() && !kelurahan.isEmpty() && !no_tps.isEmpty() && !rt.isEmpty() && !rw.isEmpty() && !suara_caleg.isEmpty() && !suara_partai.isEmpty() && !alamat_tps.isEmpty() && !foto.equalsIgnoreCase("0")) {
                    // TPS number, RT and RW are each passed to Formater.check_zero, and if any
                    // returns true the request is not sent and a toast is shown.
                    if (!formater.check_zero(no_tps) && !formater.check_zero(rt) && !formater.check_zero(rw)) {
                        send();
                    } else {
                        Toast.makeText(context, "Angka 0 tidak boleh di depan", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "Data Belum lengkap", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Camera();
            }
        });

        return view;
    }


    //Bagian Kamera
    private void Camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without the Pictures folder there is no file for the camera to write to.
        File photo = getOutputMediaFile(MEDIA_TYPE_IMAGE);
        if (photo == null) {
            Toast.makeText(context, "Folder foto tidak dapat dibuat", Toast.LENGTH_LONG).show();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // On this path getOutputMediaFile runs a second time, so PhotoPath and image_name are
            // taken from the newly built name.
            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        } else {
            fileUri = FileProvider.getUriForFile(context, "com.lanretia.hia.provider", photo);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    public Uri getOutputMediaFileUri(int type) {
        // Passes the result of getOutputMediaFile straight to Uri.fromFile, so a null file (folder
        // not created) is not checked here.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Returns null if the folder cannot be created or the type is not MEDIA_TYPE_IMAGE. As a side
     * effect, it stores the chosen path in the static PhotoPath and image_name.
     */
    private static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "RAN");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(foldername, "Oops! Failed create " + foldername + " directory");
                return null;
            }
        }

        File mediaFile = null;
        // Second-level timestamp, e.g. "IMG25122023_143005.jpg"; two calls in the same second give
        // the same name.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG" + timeStamp + ".jpg");
            // The "file:" prefix lets Uri.parse in onActivityResult turn this back into a Uri
            // whose getPath() is the absolute file path.
            PhotoPath = "file:" + mediaFile.getAbsolutePath();
            image_name = mediaFile.getName();
        } else {
            return null;
        }

        return mediaFile;
    }
    //End Camera

    //Bagian Image
    public String getStringImage(Bitmap bmp) {
        // Returns "0" for a null bitmap, the marker btnNext checks; otherwise a JPEG at quality
        // 50, Base64 encoded with DEFAULT flags, which insert line breaks into the output.
        String encodedImage;
        if (bmp == null) {
            encodedImage = "0";
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imageBytes = baos.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }
        return encodedImage;
    }
    //End Image

    private void send() {
        final ProgressDialog loading = new ProgressDialog(context);
        loading.setMessage("Sedang Mengirim...");
        loading.setCancelable(false);
        loading.show();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before parsing so that a parse failure still
                        // releases the screen.
                        loading.dismiss();
                        try {
                            JSONObject json = new JSONObject(response);
                            // A missing id_laporan or msg, or a non-JSON body, lands in the catch
                            // after the dialog is gone, which says the answer could not be read.
                            int id_laporan = json.getInt("id_laporan");
                            String pesan = json.getString("msg");
                            // An id of 0 is shown with req_error true, so Oke only closes the
                            // alert and the form stays filled for another attempt.
                            if (id_laporan == 0) {
                                show_alert(String.valueOf(id_laporan), pesan, true);
                            } else {
                                // The local photo file is deleted only after the server returns a
                                // nonzero id, using the path recorded in onActivityResult.
                                formater.delete_img(img_path);
                                show_alert(String.valueOf(id_laporan), pesan, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                String message = errorHandler.Handle_Error(error, context);
                // Network failures go through the same alert with id "0" and req_error true, so
                // nothing is saved and the screen stays.
                show_alert("0", message, true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Every value is read from the fields captured at tap time, so later edits to the
                // form do not change a request already queued.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_pendukung", id_pendukung);
                params.put("no_tps", no_tps);
                params.put("alamattps", alamat_tps);
                params.put("rt", rt);
                params.put("rw", rw);
                params.put("id_kota", idkota);
                params.put("id_kecamatan", idkec);
                params.put("id_kelurahan", idkel);
                params.put("latitude", latitude);
                params.put("longitude", longitude);
                params.put("suara_caleg", suara_caleg);
                params.put("suara_partai", suara_partai);
                params.put("foto", foto);
                return params;
            }
        };
        // Five minutes for the photo on a slow connection. Zero retries, so a timed-out POST is
        // never sent a second time and one tap makes at most one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(5*60*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared CustomVolleyRequest queue; the response arrives on the main thread,
        // where the dialogs are updated.
        CustomVolleyRequest.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * On success the id is committed synchronously to saksi_pref before the fragment swap, so
     * FragmentFotoLaporan can read id_laporan as soon as it starts.
     */
    private void show_alert(final String id,String message, final boolean req_error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Oke",new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Error alerts only close; no state changes and the user stays on the form.
                if (req_error == true){
                    dialogInterface.dismiss();
                }else{
                    SharedPreferences.Editor prefEditor = saksi_pref.edit();
                    prefEditor.putString("id_laporan", id);
                    prefEditor.commit();

                    // Replaces the content without adding to the back stack, so Back does not
                    // return to this form.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame,new FragmentFotoLaporan());
                    ft.commit();
                }
            }
        });


        builder.show();
    }

    /**
     * One dialog per region level: it shows a spinner, fetches the list for tags, fills the
     * ListView, and on a pick stores the id, sets the text and closes.
     */
    private void show_list(final String tags){
        final AlertDialog alert = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.list_alert, null);
        alert.setView(dialoglayout);
        alert.setCancelable(true);
        alert.setTitle("Pilih "+tags);
        final ListView listview = (ListView) dialoglayout.findViewById(R.id.lvAlert);
        final ProgressBar progress = (ProgressBar) dialoglayout.findViewById(R.id.progressBar1);
        listview.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        list_kota = new ArrayList<>();
        list_kecamatan = new ArrayList<>();
        list_kelurahan = new ArrayList<>();

        // Kecamatan and Kelurahan append the parent id to the URL, so Kota must be picked before
        // Kecamatan, and Kecamatan before Kelurahan. String concatenation turns an unset id into
        // the text "null".
        String url = null;
        if (tags.equalsIgnoreCase("Kota")){
            url = context.getString(R.string.domain) + context.getString(R.string.path) + context.getString(R.string.version) + context.getString(R.string.list_kota);
        }else if(tags.equalsIgnoreCase("Kecamatan")){
            url = context.getString(R.string.domain) + context.getString(R.string.path) + context.getString(R.string.version) + context.getString(R.string.list_kecamatan) + idkota;
        }else if(tags.equalsIgnoreCase("Kelurahan")){
            url = context.getString(R.string.domain) + context.getString(R.string.path) + context.getString(R.string.version) + context.getString(R.string.list_kelurahan) + idkec;
        }
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listview.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                try {
                    JSONArray json = new JSONArray(response);
                    // An empty array closes the dialog at once, so nothing can be picked at that
                    // level.
                    if (json.length() == 0) {
                        alert.dismiss();
                        Toast.makeText(context, "Tidak ada data", Toast.LENGTH_LONG).show();
                    } else {
                        if (tags.equalsIgnoreCase("Kota")){
                            for (int i = 0; i < json.length(); i++) {
                                ItemOption itemKota = new ItemOption();
                                JSONObject object = json.getJSONObject(i);
                                // Each level reads its own key pair, e.g. id_kota/namaKota; a
                                // missing key throws JSONException and the dialog closes with the
                                // parse-error toast.
                                itemKota.setId_option(object.getString("id_kota"));
                                itemKota.setName_option(object.getString("namaKota"));

                                list_kota.add(itemKota);
                            }

                            AdapterOption adapterOption = new AdapterOption(context,R.layout.item_list_alert,list_kota);
                            listview.setAdapter(adapterOption);
                        }else if(tags.equalsIgnoreCase("Kecamatan")){
                            for (int i = 0; i < json.length(); i++) {
                                ItemOption itemKecamatan = new ItemOption();
                                JSONObject object = json.getJSONObject(i);
                                itemKecamatan.setId_option(object.getString("id_kecamatan"));
                                itemKecamatan.setName_option(object.getString("namaKecamatan"));

                                list_kecamatan.add(itemKecamatan);
                            }

                            AdapterOption adapterOption = new AdapterOption(context,R.layout.item_list_alert,list_kecamatan);
                            listview.setAdapter(adapterOption);
                        }else if(tags.equalsIgnoreCase("Kelurahan")){
                            for (int i = 0; i < json.length(); i++) {
                                ItemOption itemKelurahan = new ItemOption();
                                JSONObject object = json.getJSONObject(i);
                                itemKelurahan.setId_option(object.getString("id_kelurahan"));
                                itemKelurahan.setName_option(object.getString("namaKelurahan"));

                                list_kelurahan.add(itemKelurahan);
                            }

                            AdapterOption adapterOption = new AdapterOption(context,R.layout.item_list_alert,list_kelurahan);
                            listview.setAdapter(adapterOption);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors close the dialog as well, so the user never sees an empty list
                    // with no message.
                    alert.dismiss();
                    Toast.makeText(context, context.getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listview.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                alert.dismiss();
                String message = errorHandler.Handle_Error(error, context);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
        CustomVolleyRequest.getInstance(context).getRequestQueue().add(sr);

        // The listener is set before any data arrives; clicks can only come after an adapter is
        // set, and the index i matches the list filled for this tag.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (tags.equalsIgnoreCase("Kota")){
                    idkota = list_kota.get(i).getId_option();
                    etKota.setText(list_kota.get(i).getName_option());
                    // Choosing a city unlocks the next level and clears a filled Kecamatan, and
                    // Kelurahan too if both are filled. Only the text is cleared, not idkec or
                    // idkel.
                    etKecamatan.setEnabled(true);
                    if (etKecamatan.getText().length() > 0 && etKelurahan.getText().length() > 0) {
                        etKecamatan.setText("");
                        etKelurahan.setText("");
                    } else if (etKecamatan.getText().length() > 0) {
                        etKecamatan.setText("");
                    }
                }else if(tags.equalsIgnoreCase("Kecamatan")){
                    idkec = list_kecamatan.get(i).getId_option();
                    etKecamatan.setText(list_kecamatan.get(i).getName_option());
                    // Choosing a Kecamatan unlocks Kelurahan and clears any Kelurahan text chosen
                    // under the previous one.
                    etKelurahan.setEnabled(true);
                    if (etKelurahan.getText().length() > 0) {
                        etKelurahan.setText("");
                    }
                }else if(tags.equalsIgnoreCase("Kelurahan")){
                    idkel = list_kelurahan.get(i).getId_option();
                    etKelurahan.setText(list_kelurahan.get(i).getName_option());
                }
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * The camera app may cause this activity to be recreated, so the target Uri and the static
     * PhotoPath, gone if the process ended meanwhile, are saved to match the photo on return.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", fileUri);
        outState.putString("photo_path", PhotoPath);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores what onSaveInstanceState stored, so a photo taken while the activity was
            // recreated can still be found in onActivityResult.
            fileUri = savedInstanceState.getParcelable("file_uri");
            PhotoPath = savedInstanceState.getString("photo_path");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                Uri imageUri = Uri.parse(PhotoPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // BitmapFactory rounds inSampleSize down to a power of two, so 7 acts as 4: a
                // 4000x3000 photo decodes to 1000x750, cutting memory use sixteenfold.
                options.inSampleSize = 7;

                // Older SDKs read the file through fileUri; newer ones read it through PhotoPath,
                // because fileUri is then a content Uri whose getPath() is not a file path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);//kalau di api <24 pakai ini
                    // Recorded so that send can delete this file once the server accepts the
                    // report.
                    img_path = fileUri.getPath();
                } else {
                    bitmap = BitmapFactory.decodeFile(imageUri.getPath(), options);
                    img_path = imageUri.getPath();
                }

                imgPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgPreview.setImageBitmap(bitmap);

            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

}
