/*
 * Takes a photo with the camera app and uploads it as Base64 for the report whose id is read from
 * the "saksi_luar" preferences under "id_laporan". One button does both jobs: while no bitmap is
 * held, getStringImage returns "0" and a click opens the camera; once onActivityResult has decoded
 * the captured file into bitmap, a click posts it via upload. Camera makes the target file through
 * getOutputMediaFile, which also sets the static PhotoPath. onActivityResult decodes from fileUri
 * below Android N and from PhotoPath from N on, and onSaveInstanceState and onActivityCreated
 * carry both across recreation. After a successful upload, a dialog either resets the screen for
 * another photo or deletes the file, clears the preferences and restarts MainActivity.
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
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanretia.hia.CustomVolleyRequest;
import com.lanretia.hia.MainActivity;
import com.lanretia.hia.R;
import com.lanretia.hia.Utils.ErrorHandler;
import com.lanretia.hia.Utils.Formater;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFotoLaporan extends Fragment {

    private Button btnUpload;
    private ImageView imgPreview;
    private View view;
    private Context context;
    private SharedPreferences sharedPreferences;
    private Bitmap bitmap;
    /**
     * img holds the Base64 text computed at the last click and is read when the POST body is
     * built; id_lap is read once, when the view is created.
     */
    private String url, img, id_lap;
    private ErrorHandler handler = new ErrorHandler();

    /**
     * These statics are set while building the output file and read back in onActivityResult. Of
     * them, fileUri and PhotoPath are also kept in the saved-state bundle.
     */
    private static String foldername;
    private static String image_name;
    private static final int CAMERA_REQUEST_CODE = 1;
    public static final int MEDIA_TYPE_IMAGE = 3;
    private Uri fileUri;
    private static String PhotoPath;
    private Formater formater = new Formater();
    /**
     * img_path is the decoded file's path, kept so the upload dialog can delete the file.
     */
    private static String img_path;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_foto_laporan, container, false);
        context = view.getContext();
        url = context.getString(R.string.domain) + context.getString(R.string.path) + context.getString(R.string.version) + context.getString(R.string.input_foto_lap_tps);
        foldername = context.getString(R.string.app_name);
        sharedPreferences = context.getSharedPreferences("saksi_luar", Context.MODE_PRIVATE);
        // A missing "id_laporan" is sent as "0".
        id_lap = sharedPreferences.getString("id_laporan", "0");

        imgPreview = (ImageView) view.findViewById(R.id.imgPreview);
        btnUpload = (Button) view.findViewById(R.id.btnUpload);

        btnUpload.setText("Aktifkan Kamera");

        // klik upload
        btnUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The bitmap is re-encoded on every click on the main thread; "0" is the sentinel
                // for "no photo yet", so that case opens the camera.
                img = getStringImage(bitmap);
                if(img.equalsIgnoreCase("0") || img.equalsIgnoreCase("")) {
                    Camera();
                } else {
                    upload(); // upload ke server
                }
            }
        });

        return view;
    }

    private void upload() {
        final ProgressDialog loading = new ProgressDialog(context);
        loading.setCancelable(false);
        loading.setMessage("Mengupload Data...");
        loading.show();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss(); // dismiss loading

                try {
                    JSONObject object = new JSONObject(response);
                    int id = object.getInt("id");

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setCancelable(false);

                    // On a refusal, bitmap is kept and the label still says Upload, so the next
                    // click re-sends the same photo.
                    if(id == 0) {
                        alertDialog.setMessage(object.getString("msg"));
                        alertDialog.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                    } else {
                        alertDialog.setMessage(object.getString("msg") + "\nAnda ingin mengambil foto lagi?");
                        alertDialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // delete image
                                formater.delete_img(img_path);

                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                // clear() wipes the whole "saksi_luar" file, including "id" and
                                // "id_laporan", not just this screen's entries.
                                edit.clear();
                                edit.commit();

                                dialogInterface.dismiss();

                                Intent intent = new Intent(context, MainActivity.class);
                                // NEW_TASK together with CLEAR_TASK drops the current back stack,
                                // so MainActivity starts as the only screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        });

                        alertDialog.setPositiveButton("Iya", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                btnUpload.setText("Aktifkan Kamera");
                                // Nulling bitmap makes the next getStringImage return "0", so the
                                // next click opens the camera again.
                                bitmap = null;
                                imgPreview.setImageDrawable(getResources().getDrawable(R.drawable.ic_gallery));

                                formater.delete_img(img_path);
                                dialogInterface.dismiss();
                            }
                        });

                    }

                    alertDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss(); // dismiss loading
                String msg = handler.Handle_Error(error, context); // catch error ke class handler
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show(); // toast
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("id_lap_tps", id_lap);
                map.put("foto", img);

                return map;
            }
        };

        // five minutes for the photo on a slow connection, no retry
        request.setRetryPolicy(new DefaultRetryPolicy(
                5*60*1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue queue = CustomVolleyRequest.getInstance(context).getRequestQueue();
        queue.add(request);
    }

    private void Camera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without the Pictures folder there is no file for the camera to write to.
        File photo = getOutputMediaFile(MEDIA_TYPE_IMAGE);
        if (photo == null) {
            Toast.makeText(context, "Folder foto tidak dapat dibuat", Toast.LENGTH_LONG).show();
            return;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            /* create a file to save the image */
            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        } else {
            fileUri = FileProvider.getUriForFile(context, "com.lanretia.hia.provider", photo);
        }
        /* set the image file name */
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        /* start the image capture Intent */
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /** Create a file Uri for saving an image */
    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /** Create a File for saving an image */
    private static File getOutputMediaFile(int type) {
        // The directory is always "RAN" under the public Pictures folder; foldername appears only
        // in the log message.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RAN");

        /* Create the storage directory if it does not exist */
        if (! mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("RAN", "Oops! Failed create " + foldername + " directory");
                return null;
            }
        }

        /* Create a media File */
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG" + timeStamp + ".jpg");
            // The "file:" prefix lets Uri.parse produce a file Uri whose getPath returns the
            // absolute path again, e.g. "file:/sdcard/Pictures/RAN/IMGx.jpg" gives
            // "/sdcard/Pictures/RAN/IMGx.jpg".
            PhotoPath = "file:"+ mediaFile.getAbsolutePath();
            image_name = mediaFile.getName();
        } else {
            // Any type other than MEDIA_TYPE_IMAGE yields null.
            return null;
        }
        return mediaFile;
    }

    /**
     * The bitmap is encoded as JPEG at quality 50. Base64.DEFAULT wraps lines every 76 characters,
     * so the encoded text sent to the server contains newlines.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        String encodedImage = "";

        if(bmp == null) {
            encodedImage = "0";
        } else {
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        }

        return encodedImage;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Keeps the capture Uri, and the static PhotoPath that a process ended meanwhile loses, if
        // the activity is recreated while the camera app is in front.
        outState.putParcelable("file_uri", fileUri);
        outState.putString("photo_path", PhotoPath);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The state is only restored on recreation; on a first start, fileUri and PhotoPath keep
        // whatever Camera set.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
            PhotoPath = savedInstanceState.getString("photo_path");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored. If the user cancels the capture, the preview, bitmap
        // and button label stay as they were.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                try {

                    // PhotoPath is restored with the saved state. Should it still be null, the
                    // NullPointerException is absorbed below, leaving the preview unchanged.
                    Uri PhotoUri = Uri.parse(PhotoPath);
                    /* the bitmap factory */
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    /* down sizing image as it throws OutOfMemory Exception for larger images */
                    bitmapOptions.inSampleSize = 7;
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        bitmap = BitmapFactory.decodeFile(fileUri.getPath(), bitmapOptions);
                        // This path is kept so the upload dialog can delete the captured file
                        // afterwards.
                        img_path = fileUri.getPath();
                    } else {
                        bitmap = BitmapFactory.decodeFile(PhotoUri.getPath(), bitmapOptions);
                        img_path = PhotoUri.getPath();
                    }

                    imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imgPreview.setImageBitmap(bitmap);

                    // From now on, getStringImage returns Base64 instead of "0", so the next click
                    // uploads.
                    btnUpload.setText("Upload Foto");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


            }
        }
    }

}
