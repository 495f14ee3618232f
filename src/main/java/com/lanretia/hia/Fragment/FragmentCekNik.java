/*
 * Looks up a witness by the NIK typed into the field, then either shows the server's message or
 * fills a card with name, photo and address, and on Next saves the last lookup's id to the
 * "saksi_luar" preferences before swapping in FragmentLapTps. onCreateView binds the views and
 * wires both buttons. The search button checks the input and calls search_nik, which sends a GET
 * through the shared Volley queue and updates the views in its callbacks. The id field is the only
 * state linking a search's response to the Next button. Next is not gated on a match and writes
 * whatever id holds at the moment it is pressed.
 */
package com.lanretia.hia.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.lanretia.hia.Utils.Formater;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCekNik extends Fragment {

    private Button btnNext;
    private ImageButton btnSearch;
    private ProgressBar progressBar;
    private CardView data_saksi;
    private EditText etNik;
    private ImageView img_pendukung;
    private TextView tvNama, tvAlamat;
    private View view;
    private Context context;
    /**
     * nik is set on each search click and read by search_nik when it builds the URL; url is
     * rebuilt on every search.
     */
    private String url, nik;
    /**
     * Cleared by every search and written by its response, a zero response included. Next stores
     * it as it stands, so it is "0" when nothing has matched.
     */
    private int id;
    private SharedPreferences sharedPreferences;
    private ErrorHandler errorHandler = new ErrorHandler();
    private Formater formater = new Formater();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_cek_nik, container, false);

        context = view.getContext();
        sharedPreferences = context.getSharedPreferences("saksi_luar", Context.MODE_PRIVATE);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        etNik = (EditText) view.findViewById(R.id.etNik);
        btnSearch = (ImageButton) view.findViewById(R.id.btnSearch);
        data_saksi = (CardView) view.findViewById(R.id.data_saksi);
        img_pendukung = (ImageView) view.findViewById(R.id.img_pendukung);
        tvNama = (TextView) view.findViewById(R.id.tvNama);
        tvAlamat = (TextView) view.findViewById(R.id.tvAlamat);
        btnNext = (Button) view.findViewById(R.id.btnNext);

        // search button click
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                nik = etNik.getText().toString();

                // Only an empty string or exactly one space is refused; two spaces, or a NIK with
                // surrounding spaces, is sent as typed and URL-encoded.
                if(nik.isEmpty() || nik.equalsIgnoreCase("") || nik.equalsIgnoreCase(" ")) {
                    Toast.makeText(context, "NIK tidak ada", Toast.LENGTH_LONG).show();
                } else {
                    search_nik(); // cek nik
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // commit() writes synchronously, so the value is already stored when the
                // transaction below brings in the next fragment.
                edit.putString("id", String.valueOf(id));
                edit.commit();

                // fragment laporan tps
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment fragmentLapTps = new FragmentLapTps();
                // The transaction is not added to the back stack, so Back does not pop this
                // replacement to return to the search screen.
                fragmentTransaction.replace(R.id.content_frame, fragmentLapTps);
                fragmentTransaction.commit();
            }
        });

        return view;
    }

    private void search_nik() {
        // The card is hidden and id is reset before the request goes out, so an earlier match
        // cannot be saved by Next while this search is pending or after it fails.
        progressBar.setVisibility(View.VISIBLE);
        data_saksi.setVisibility(View.GONE);
        id = 0;

        // The NIK is URL-encoded and appended to the cek_nik path, e.g. domain + path + version +
        // cek_nik + "123".
        url = context.getString(R.string.domain) + context.getString(R.string.path) + context.getString(R.string.version) + getString(R.string.cek_nik) + Uri.encode(nik);

        // Volley delivers both callbacks on the main thread, which is why they can touch the views
        // directly.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);

                try {
                    JSONObject object = new JSONObject(response);
                    // If "id" is missing or not numeric, getInt throws and the catch below only
                    // logs it, so the card stays hidden (from the reset above) and id stays 0.
                    id = object.getInt("id");
                    // An id of 0 is the server's "no match" answer, and its "msg" is shown in a
                    // dialog that can only be closed with Oke.
                    if(id == 0)
                    {
                        data_saksi.setVisibility(View.GONE);

                        // show server message
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setMessage(object.getString("msg"));
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        alertDialog.show();
                    } else {
                        // tampilkan card saksi
                        data_saksi.setVisibility(View.VISIBLE);
                        // image pendukung
                        String path_img = "";
                        // For a JSON null, getString returns the text "null", which each field
                        // check here maps to a fallback. A key that is entirely absent throws
                        // instead, and because the card is already visible, it is left partly
                        // filled.
                        if(object.getString("gambar").equalsIgnoreCase("null")) {
                            path_img = context.getString(R.string.domain) + context.getString(R.string.path_image) + context.getString(R.string.not_avail);
                        } else {
                            path_img = context.getString(R.string.domain) + context.getString(R.string.path_image) + object.getString("gambar");
                        }
                        formater.load_image(path_img, img_pendukung, context);

                        // cek nama saksi
                        String nama = "";
                        if(object.getString("namaUser").equalsIgnoreCase("null")) {
                            nama = context.getString(R.string.text_not_avail);
                        } else {
                            nama = object.getString("namaUser");
                        }
                        tvNama.setText(nama);
                        // cek alamat
                        String alamat = "";
                        if(object.getString("alamat").equalsIgnoreCase("null")) {
                            alamat = context.getString(R.string.text_not_avail);
                        } else {
                            alamat = object.getString("alamat");
                        }
                        // cek rtrw
                        String rt = "";
                        if(object.getString("rt").equalsIgnoreCase("null")) {
                            rt = context.getString(R.string.text_not_avail);
                        } else {
                            rt = object.getString("rt");
                        }
                        String rw = "";
                        if(object.getString("rw").equalsIgnoreCase("null")) {
                            rw = context.getString(R.string.text_not_avail);
                        } else {
                            rw = object.getString("rw");
                        }
                        // cek kelurahan
                        String kelurahan = "";
                        if(object.getString("nama_kelurahan").equalsIgnoreCase("null")) {
                            kelurahan = context.getString(R.string.text_not_avail);
                        } else {
                            kelurahan = object.getString("nama_kelurahan");
                        }
                        // cek kecamatan
                        String kecamatan = "";
                        if(object.getString("nama_kecamatan").equalsIgnoreCase("null")) {
                            kecamatan = context.getString(R.string.text_not_avail);
                        } else {
                            kecamatan = object.getString("nama_kecamatan");
                        }
                        // cek kota
                        String kota = "";
                        if(object.getString("nama_kota").equalsIgnoreCase("null")) {
                            kota = context.getString(R.string.text_not_avail);
                        } else {
                            kota = object.getString("nama_kota");
                        }
                        // For example, alamat "Jl. A", rt "01", rw "02", kelurahan "X", kecamatan
                        // "Y" and kota "Z" produce "Jl. A, RT 01, RW 02, Kel.X, Kec.Y, Z", with no
                        // space after "Kel." or "Kec.".
                        tvAlamat.setText(alamat + ", RT " + rt + ", RW " + rw + ", Kel." + kelurahan + ", Kec." + kecamatan + ", " + kota);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // After a network or server error, id keeps the 0 set when the search began, so
                // Next would store "0".
                data_saksi.setVisibility(View.GONE);
                String msg = errorHandler.Handle_Error(error, context); // catch error ke class handler
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show(); // toast
            }
        });

        // Every search goes through the app's one queue.
        RequestQueue queue = CustomVolleyRequest.getInstance(context).getRequestQueue();
        // The call returns at once; the spinner stays up until one of the two callbacks above
        // runs.
        queue.add(request);

    }

}
