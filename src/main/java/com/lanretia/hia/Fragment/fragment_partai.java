/*
 * Shows a single profile page fetched from the server. onCreateView inflates the layout and builds
 * the request URL and image base path from string resources. It shows a blocking progress dialog
 * and queues a Volley GET request. The response listener parses four JSON fields, fills the three
 * text views and loads the picture with Picasso. The error listener shows a message chosen by
 * ErrorHandler. Both listeners dismiss the dialog first and do nothing once the fragment is
 * detached.
 */
package com.lanretia.hia.Fragment;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanretia.hia.CustomVolleyRequest;
import com.lanretia.hia.R;
import com.lanretia.hia.Utils.ErrorHandler;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class fragment_partai extends Fragment {
    private ImageView imgWHAA;
    private TextView tvJudul, tvIsi, tvSubJudul;

    /**
     * Built on every view creation and fixed to record "1", so this screen always asks for the
     * same entry.
     */
    private String url;
    private ProgressDialog loading;
    private String imgPath;
    /**
     * Filled only inside onResponse; they hold the last parsed reply and are read straight after
     * parsing.
     */
    private String judul, isi, subJudul, linkImg;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_wh_aa, container, false);

        // Plain concatenation: domain, path, version and the profil_caleg segment must already
        // carry their own separators, because none are added here.
        url = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version) + getString(R.string.profil_caleg) + "1";

        // init path image
        imgPath = getString(R.string.domain) + getString(R.string.path_image);


        // inisialisasi
        imgWHAA = (ImageView) root.findViewById(R.id.imgWHAA);
        tvJudul = (TextView) root.findViewById(R.id.tvJudul);
        tvIsi = (TextView) root.findViewById(R.id.tvIsi);
        tvSubJudul = (TextView) root.findViewById(R.id.tvSubJudul);

        // setting loading
        loading = new ProgressDialog(getContext());
        loading.setMessage(getString(R.string.labelLoad));
        // Not cancelable, so the user cannot dismiss it by tapping or pressing back; the response
        // and the error callback dismiss it.
        loading.setCancelable(false);

        // jalankan proses load
        loading.show();

        // load data
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A screen already left has no views or resources to fill.
                if (!isAdded()) return;

                // hilangkan loading
                loading.dismiss();

                JSONObject jsonObject = null;

                try {
                    // getString throws for any missing key, so a reply lacking any of the four
                    // fields falls into the catch and leaves the views untouched.
                    jsonObject = new JSONObject(response);
                    judul = jsonObject.getString("judul");
                    subJudul = jsonObject.getString("sub_judul");
                    isi = jsonObject.getString("isi_halaman");
                    linkImg = jsonObject.getString("gambar");

                } catch (JSONException e) {
                    // kalau error maka eksekusi kode dibawah ini
                    e.printStackTrace();
                    // The dialog was already dismissed above, so on a parse failure this toast is
                    // the only feedback.
                    Toast.makeText(getContext(), getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
                    return;
                }

                // set teks label ke masing-masing komponen
                tvJudul.setText(judul);
                tvSubJudul.setText(subJudul);
                // The body arrives as HTML; convert_html turns it into plain text before display.
                tvIsi.setText(convert_html(isi));

                // load image
                String imageUrl;
                // A JSON null read through getString comes back as the text "null", so that case
                // is swapped for the not_avail image name on the same base path.
                if (linkImg.equalsIgnoreCase("null")){
                    imageUrl = imgPath + getString(R.string.not_avail);
                } else {
                    imageUrl = imgPath + linkImg;
                }
                Picasso.with(getContext())
                        .load(imageUrl)
                        .placeholder(R.drawable.ic_gallery)
                        .error(R.drawable.ic_error)
                        .into(imgWHAA);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                loading.dismiss();
                // The message depends on the error class; ErrorHandler returns null for classes it
                // does not list.
                String handleError = new ErrorHandler().Handle_Error(error, getContext());
                Toast.makeText(getContext(), handleError, Toast.LENGTH_LONG).show();
            }
        });

        // jalankan request
        RequestQueue queue = CustomVolleyRequest.getInstance(getContext()).getRequestQueue();
        // The request runs in the background and the listeners run later, so the method returns
        // the view before any data is shown.
        queue.add(strReq);

        return root;
    }

    /**
     * String.valueOf flattens the Spanned to plain text, so tags are removed and their styling is
     * lost, e.g. "<b>Hi</b>" becomes "Hi". From API 24 the mode-taking overload with compact
     * spacing is used, and the one-argument form is used below that.
     */
    private String convert_html(String param) {
        String result = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = String.valueOf(Html.fromHtml(param, Html.FROM_HTML_MODE_COMPACT));
        } else {
            result = String.valueOf(Html.fromHtml(param));
        }
        return result;
    }
}
