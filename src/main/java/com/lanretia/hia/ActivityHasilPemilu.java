/*
 * Fetches and shows two vote totals and a count of reports against witnesses, each from its own
 * GET endpoint on the app's shared Volley queue. onCreate binds the views, sets the starting
 * visibility and then fires both requests. Each response writes straight into its own text views,
 * and a missing or null value is shown as 0. The vote response also decides which of the two
 * winner icons is visible. A failed request offers a Reload button, and the refresh menu item does
 * the same thing: both rerun the two requests together.
 */
package com.lanretia.hia;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHasilPemilu extends AppCompatActivity {
    private TextView tvSuaraPaslon1,tvSuaraPaslon2,tvError,tvJmlLaporan;
    private ListView lvSuaraTps;
    private ProgressBar progressBar3;
    private EditText etKota,etKecamatan,etKelurahan;
    private Button btnCari;
    private LinearLayout filterLayout;
    private FloatingActionButton fabFilter;
    private String Kota,Kecamatan,Kelurahan;
    private ImageView iconwin1,iconwin2;
    /**
     * The last parsed vote totals, compared to pick the winner icon. They are set to 0 in onCreate
     * and whenever a response value is missing.
     */
    int paslon1,paslon2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hasil_pemilu);

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and goes back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setElevation(0);

        //Inisialisasi
        paslon1 = 0;
        paslon2 = 0;
        tvSuaraPaslon1 = (TextView)findViewById(R.id.tvSuaraPaslon1);
        tvSuaraPaslon2 = (TextView)findViewById(R.id.tvSuaraPaslon2);
        tvError = (TextView)findViewById(R.id.tvError);
        lvSuaraTps = (ListView)findViewById(R.id.lvSuaraTps);
        progressBar3 =(ProgressBar)findViewById(R.id.progressBar3);
        fabFilter = (FloatingActionButton)findViewById(R.id.fabFilter);
        etKota = (EditText)findViewById(R.id.etKota);
        etKecamatan = (EditText)findViewById(R.id.etKecamatan);
        etKelurahan = (EditText)findViewById(R.id.etKelurahan);
        btnCari = (Button)findViewById(R.id.btnCari);
        filterLayout = (LinearLayout)findViewById(R.id.filterLayout);
        tvJmlLaporan = (TextView)findViewById(R.id.tvJmlLaporan);
        iconwin1 = (ImageView)findViewById(R.id.iconwin1);
        iconwin2 = (ImageView)findViewById(R.id.iconwin2);


        // Starting state: list, spinner and filter FAB hidden, filter panel shown. This is the
        // same state reset() restores.
        lvSuaraTps.setVisibility(View.GONE);
        filterLayout.setVisibility(View.VISIBLE);
        progressBar3.setVisibility(View.GONE);
        fabFilter.setVisibility(View.GONE);

        // The FAB only returns the screen to the empty filter panel through reset().
        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        // The two requests are queued independently and each writes only its own views, so their
        // responses can arrive in either order.
        getSuaraPaslon();
        getJumlahSaksi();

    }
    public void getSuaraPaslon(){
        // A non-cancelable dialog is used only for the vote request. Both of its listeners dismiss
        // it, so the screen stays blocked until Volley reports a response or an error.
        final ProgressDialog Loading = new ProgressDialog(this);
        Loading.setMessage(getString(R.string.msgChecking));
        Loading.setCancelable(false);
        Loading.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://election.example/mobile/getHasilVoting.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both start as "", so if parsing throws below, the checks that follow
                        // display 0 instead of stale text.
                        String suara1 = "",suara2="";
                        Loading.dismiss();


                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only the first element of the "result" array is read. On Android,
                            // getString returns a JSON null as the text "null".
                            JSONObject obj = jsonObject.getJSONArray("result").getJSONObject(0);
                            suara1 = obj.getString("suara_paslon_1");
                            suara2 = obj.getString("suara_paslon_2");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A "null" or empty value becomes 0 votes. Otherwise the text is shown as
                        // is and parsed for the comparison. For example, "120" shows "120 Suara"
                        // and sets paslon1 to 120.
                        if (suara1.equals("null") || suara1.equals(""))
                        {
                            tvSuaraPaslon1.setText("0"+" Suara");
                            paslon1=0;

                        }
                        else if (suara1.isEmpty())
                        {
                            tvSuaraPaslon1.setText("0"+" Suara");
                            paslon1=0;

                        }
                        else
                        {
                            tvSuaraPaslon1.setText(suara1+" Suara");
                            paslon1= Integer.parseInt(suara1);
                        }
                        if (suara2.equals("null") || suara2.equals(""))
                        {
                            tvSuaraPaslon2.setText("0"+" Suara");
                            paslon2=0;
                        }
                        else if (suara2.isEmpty())
                        {
                            tvSuaraPaslon2.setText("0"+" Suara");
                            paslon2=0;
                        }
                        else
                        {
                            tvSuaraPaslon2.setText(suara2+" Suara");
                            paslon2= Integer.parseInt(suara2);
                        }

                        // Example: 120 against 95 shows only iconwin1, and 95 against 120 shows
                        // only iconwin2. A tie hides both icons, including the 0 against 0 case
                        // after a failed parse.
                        if (paslon1 > paslon2){
                            iconwin1.setVisibility(View.VISIBLE);
                            iconwin2.setVisibility(View.GONE);
                        }
                        else if(paslon1 < paslon2){
                            iconwin1.setVisibility(View.GONE);
                            iconwin2.setVisibility(View.VISIBLE);
                        }
                        else if (paslon1 == paslon2){
                            iconwin1.setVisibility(View.GONE);
                            iconwin2.setVisibility(View.GONE);
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is dismissed first so the error dialog isn't left stacked
                // under it.
                Loading.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHasilPemilu.this);
                builder.setMessage(getString(R.string.msgKoneksiError));
                builder.setCancelable(true);
                // Reload reruns both requests, not only the vote request that failed.
                builder.setPositiveButton(
                        "Reload",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getSuaraPaslon();
                                getJumlahSaksi();
                            }
                        }
                );
                builder.show();

            }
        });
        // Every reload goes through the app's one request queue.
        RequestQueue requestQueue = CustomVolleyRequest.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);


    }

    /**
     * Loads the report and witness counts without any progress dialog. The result is written into
     * tvJmlLaporan as "<reports> Laporan terkumpul  dari <witnesses> Saksi".
     */
    public void getJumlahSaksi(){
        //Jumlah laporan
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://election.example/mobile/getJumlahSaksi.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String jmlSaksi = "",jmlLaporan="";


                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject obj = jsonObject.getJSONArray("result").getJSONObject(0);
                            // As above, a JSON null comes back as the text "null".
                            jmlSaksi = obj.getString("jml_saksi");
                            jmlLaporan = obj.getString("jml_lap");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // If either value is "null" or empty, both numbers are shown as 0, even
                        // when the other count is known. For example, jml_saksi "40" with jml_lap
                        // "12" gives "12 Laporan terkumpul  dari 40 Saksi", with two spaces from
                        // the joined literals.
                        if (jmlSaksi.equals("null") || jmlSaksi.equals(""))
                        {
                            tvJmlLaporan.setText("0"+" Laporan terkumpul "+" dari "+"0"+ " Saksi");

                        }
                        else if (jmlSaksi.isEmpty())
                        {
                            tvJmlLaporan.setText("0"+" Laporan terkumpul "+" dari "+"0"+ " Saksi");

                        }
                        else if (jmlLaporan.equals("null") || jmlLaporan.equals("")) {
                            tvJmlLaporan.setText("0" + " Laporan terkumpul " + " dari " + "0" + " Saksi");
                        }
                        else if (jmlLaporan.isEmpty())
                        {
                            tvJmlLaporan.setText("0"+" Laporan terkumpul "+" dari "+"0"+ " Saksi");
                        }
                        else
                        {
                            tvJmlLaporan.setText(jmlLaporan+" Laporan terkumpul "+" dari "+jmlSaksi+ " Saksi");

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No progress dialog belongs to this request, so there is nothing to dismiss
                // before alerting.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHasilPemilu.this);
                builder.setMessage(getString(R.string.msgKoneksiError));
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Reload",
                        new DialogInterface.OnClickListener() {
                            // Like the vote error dialog, Reload reruns both requests.
                            public void onClick(DialogInterface dialog, int id) {
                                getSuaraPaslon();
                                getJumlahSaksi();
                            }
                        }
                );
                builder.show();

            }
        });
        RequestQueue requestQueue = CustomVolleyRequest.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Clears the stored filter strings and the three inputs, and disables the district and
     * sub-district fields so that only etKota can be edited again.
     */
    public void reset(){
        filterLayout.setVisibility(View.VISIBLE);
        lvSuaraTps.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);
        progressBar3.setVisibility(View.GONE);
        fabFilter.setVisibility(View.GONE);
        Kota = "";
        Kecamatan = "";
        Kelurahan = "";
        etKota.setText("");
        etKecamatan.setText("");
        etKecamatan.setEnabled(false);
        etKelurahan.setText("");
        etKelurahan.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hasil_pemilu, menu);
        // Returning true makes the inflated menu, with its refresh item, appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                return true;
            // Refresh reruns both requests. It uses break rather than return, so the result comes
            // from super.onOptionsItemSelected.
            case R.id.action_refresh:
                getSuaraPaslon();
                getJumlahSaksi();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
