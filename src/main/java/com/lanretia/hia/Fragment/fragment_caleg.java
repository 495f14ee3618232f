/*
 * Shows one profile page: on creation it fetches a JSON object by GET, fills the title, subtitle
 * and body views, and loads the image with Picasso. A modal progress dialog blocks the screen
 * until the response or error arrives. Both callbacks return early once the fragment is no longer
 * added.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanretia.hia.CustomVolleyRequest;
import com.lanretia.hia.R;
import com.lanretia.hia.Utils.ErrorHandler;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class fragment_caleg extends Fragment {
    /**
     * Written by the response callback and read straight after it in the same call; they hold no
     * state beyond that.
     */
    private String judul, subJudul, isi, linkImg, imgPath, url;
    private TextView tvJudul, tvSubJudul, tvIsi;
    private ImageView imgWHAA;
    private ProgressDialog loading;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_wh_aa, container, false);
        imgWHAA = (ImageView) view.findViewById(R.id.imgWHAA);
        tvJudul = (TextView) view.findViewById(R.id.tvJudul);
        tvIsi = (TextView) view.findViewById(R.id.tvIsi);
        tvSubJudul = (TextView) view.findViewById(R.id.tvSubJudul);

        // The request URL is four string resources plus a fixed "2", joined with no separator
        // added.
        url = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version) + getString(R.string.profil_caleg) + "2";
        // Image URLs are built by joining this base with the file name from the response.
        imgPath = getString(R.string.domain) + getString(R.string.path_image);


        // Not cancelable, so the screen stays blocked until a callback runs and dismisses it while
        // the fragment is added.
        loading = new ProgressDialog(getContext());
        loading.setMessage(getString(R.string.labelLoad));
        loading.setCancelable(false);
        loading.show();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A screen already left has no views or resources to fill.
                if (!isAdded()) return;
                loading.dismiss();
                try {
                    JSONObject jsonO = new JSONObject(response);
                    judul = jsonO.getString("judul");
                    subJudul = jsonO.getString("sub_judul");
                    isi = jsonO.getString("isi_halaman");
                    linkImg = jsonO.getString("gambar");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), getString(R.string.msgParseError), Toast.LENGTH_LONG).show();
                    // On a parse failure the views keep their layout defaults and no image load
                    // starts.
                    return;
                }

                tvJudul.setText(judul);
                tvSubJudul.setText(subJudul);
                tvIsi.setText(convert_html(isi));

                String img = "";
                // org.json's getString returns the text "null" for a JSON null, so this catches an
                // absent image and loads the not_avail resource name instead.
                if (linkImg.equalsIgnoreCase("null")) {
                    img = imgPath + getString(R.string.not_avail);
                } else {
                    img = imgPath + linkImg;
                }
                // Shows ic_gallery while loading and ic_error if the URL cannot be loaded.
                Picasso.with(getContext()).load(img).placeholder(R.drawable.ic_gallery).error(R.drawable.ic_error).into(imgWHAA);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                loading.dismiss();
                String message = new ErrorHandler().Handle_Error(error, getContext());
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
        CustomVolleyRequest.getInstance(getContext()).getRequestQueue().add(request);

        return view;
    }

    @SuppressWarnings("deprecation")
    private String convert_html(String htmlView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return String.valueOf(Html.fromHtml(htmlView, Html.FROM_HTML_MODE_COMPACT));
        } else {
            return String.valueOf(Html.fromHtml(htmlView));
        }
    }
}
