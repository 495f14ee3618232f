/*
 * Shows a paged list of entries fetched from the server and lets the user open one or start
 * writing a new one. getData builds the page URL from string resources plus RequestCount, and its
 * response parses the entries into listBerita, raises RequestCount and refreshes the adapter. The
 * scroll listeners call getData for the next page while RequestCount has not passed total_page,
 * and pull-to-refresh calls it after resetting to page 1. Tapping a row opens ActivityDetailBerita
 * with that entry's id and title. The floating button opens a category grid, and the chosen title
 * is passed to ActivityFormBeritaPilleg.
 */
package com.lanretia.hia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.multidex.MultiDex;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanretia.hia.Adapter.AdapterBeritaPilleg;
import com.lanretia.hia.Adapter.adapterKategori;
import com.lanretia.hia.Object.ItemBeritaPilleg;
import com.lanretia.hia.Object.ItemMenu;
import com.lanretia.hia.Utils.ErrorHandler;
import com.lanretia.hia.Utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBeritaPilleg extends AppCompatActivity {
    private SwipeRefreshLayout refresh_layout;

    private RecyclerView recyclerView;
    private AdapterBeritaPilleg adapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * url is rebuilt on every getData call. data keeps the raw "data" string from the last
     * successful response.
     */
    private String url,data;
    /**
     * The one backing list, shared by reference with the adapter and read by position in the row
     * click listener. Responses only append to it, and pull-to-refresh clears it.
     */
    private List<ItemBeritaPilleg> listBerita = new ArrayList<ItemBeritaPilleg>();

    private FloatingActionButton add_berita;

    //Request Count
    private int RequestCount = 1;
    /**
     * Stays 0 until the first response arrives. Before that, an end-of-list check finds
     * RequestCount 1 > 0 and shows the "all loaded" toast instead of fetching.
     */
    private int total_page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_berita_pilleg);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Berita Pil-Leg");

        // getData rebuilds this value before any request is made. Page 1 is appended here because
        // RequestCount starts at 1.
        url = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version)
                + getString(R.string.list_berita_pilleg)+String.valueOf(RequestCount);

        refresh_layout   = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView     = (RecyclerView) findViewById(R.id.recyclerView);
        add_berita       = (FloatingActionButton) findViewById(R.id.add_berita);

        // Tells the RecyclerView that its own size does not change with its content, so adding
        // rows does not force a full relayout.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        refresh_layout.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);

        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared and the counter reset before fetching, so the reload
                // replaces the list instead of appending page 1 a second time. The adapter is told
                // at once, so no row of the old list stays tappable.
                listBerita.clear();
                if(adapter != null) adapter.notifyDataSetChanged();
                RequestCount = 1;
                getData();
            }
        });

        // On API 23 and up the View scroll callback fires on every scroll step. Older devices use
        // the RecyclerView state callback instead, which fires only when scrolling starts, settles
        // or stops, so the end check runs less often there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // While a page is loading the refresh indicator shows, and no page is asked
                    // for again.
                    if(isLastItemDisplaying(recyclerView) && !refresh_layout.isRefreshing()){
                        // Example: with 3 pages, loading page 3 raises RequestCount to 4. Since 4
                        // > 3, reaching the end shows the toast instead of asking for a page 4.
                        if(RequestCount > total_page) {
                            Toast.makeText(ActivityBeritaPilleg.this, "Semua data sudah termuat", Toast.LENGTH_LONG).show();
                        }else{
                            getData();
                        }
                    }
                }
            });
        }else{
            //Fall back scroll listener for device with api level < 23
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Same test as the newer-API branch, but here recyclerView is the callback's
                    // own parameter rather than the field.
                    if(isLastItemDisplaying(recyclerView) && !refresh_layout.isRefreshing()){
                        if(RequestCount > total_page) {
                            Toast.makeText(ActivityBeritaPilleg.this, "Semua data sudah termuat", Toast.LENGTH_LONG).show();
                        }else{
                            getData();
                        }
                    }
                }
            });
        }

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The adapter was built over listBerita, so a row position is a direct
                        // index into it.
                        String id = listBerita.get(position).getId();
                        String judul = listBerita.get(position).getJudul();
                        Intent detail = new Intent(ActivityBeritaPilleg.this, ActivityDetailBerita.class);
                        detail.putExtra("id_berita", id);
                        detail.putExtra("judul", judul);
                        startActivity(detail);
                    }
                }));

        add_berita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pilihKategori();
            }
        });
        // The first load asks for page 1, because RequestCount is still 1.
        getData();
    }

    /**
     * Fetches the page numbered RequestCount and appends its entries. RequestCount is raised after
     * the try block, so it goes up even when the page is empty or its JSON throws, but it stays
     * the same when the request itself fails.
     */
    private void getData(){
        // Besides showing progress, this state stops both scroll listeners from asking again,
        // because they check isRefreshing.
        refresh_layout.setRefreshing(true);
        Toast.makeText(ActivityBeritaPilleg.this, "Loading data",
                Toast.LENGTH_SHORT).show();
        // request the page given by the current RequestCount
        url = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version)
                + getString(R.string.list_berita_pilleg)+String.valueOf(RequestCount);
        final StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The indicator is cleared before parsing, so it stops even when the JSON
                        // below throws.
                        refresh_layout.setRefreshing(false);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // total_page is taken from every response, so the end-of-list check
                            // always uses the latest count.
                            total_page = jsonObject.getInt("total_page");
                            // The "data" member is read as a string and then parsed a second time
                            // as an array.
                            data = jsonObject.getString("data");
                            JSONArray ja_data = new JSONArray(data);
                            // An empty page adds nothing and shows a toast, but RequestCount is
                            // still raised below.
                            if(ja_data.length() == 0) {
                                Toast.makeText(ActivityBeritaPilleg.this, "Tidak ada data", Toast.LENGTH_LONG).show();
                            }else {
                                for (int i = 0; i < ja_data.length(); i++) {
                                    ItemBeritaPilleg item = new ItemBeritaPilleg();
                                    JSONObject json = ja_data.getJSONObject(i);
                                    item.setId(json.getString("id"));
                                    item.setJudul(json.getString("judul"));
                                    item.setNama(json.getString("nama"));
                                    item.setNamaUser(json.getString("namaUser"));
                                    item.setNamaJaringan(json.getString("namaJaringan"));
                                    item.setImageUrl(json.getString("image"));
                                    item.setDateCreate(json.getString("date_create"));
                                    // Entries are appended in the server's order after the rows
                                    // already loaded.
                                    listBerita.add(item);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        RequestCount ++;
                        // The adapter is set once, over listBerita, and later pages only notify it,
                        // so the list keeps its scroll position.
                        if(adapter == null) {
                            adapter = new AdapterBeritaPilleg(listBerita, ActivityBeritaPilleg.this);
                            recyclerView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // RequestCount is not changed here, so the next scroll to the end or the next
                // refresh asks for the same page again.
                refresh_layout.setRefreshing(false);
                ErrorHandler handle = new ErrorHandler();
                String errorMsg = handle.Handle_Error(error,ActivityBeritaPilleg.this);
                Toast.makeText(ActivityBeritaPilleg.this,errorMsg,
                        Toast.LENGTH_LONG).show();
            }
        });
        // The request goes to the shared queue held by CustomVolleyRequest, not to a queue owned
        // by this screen.
        RequestQueue rq = CustomVolleyRequest.getInstance(this).getRequestQueue();
        rq.add(request);
    }

    /**
     * The up arrow in the action bar behaves like the back key. Any other item goes to the
     * superclass.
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

    /**
     * True only when the adapter has rows and the last row is fully visible. Example: with 10
     * rows, a last completely visible position of 9 gives true and 8 gives false. NO_POSITION,
     * meaning no row is fully shown, gives false.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition ==
                    recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }

    /**
     * Builds a dialog around a category grid. Tapping a cell closes the dialog and starts the
     * form, passing the category's title, not its tag, as "kat".
     */
    public void pilihKategori(){
        //Pilih Kategori
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewdialog = inflater.inflate(R.layout.pilih_kategori, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.alertTitleKategori));

        GridView gvKategori = (GridView) viewdialog.findViewById(R.id.gvKategori);
        // Declared final so the grid's click listener can read it by position.
        final ArrayList<ItemMenu> Kategori = generate_cat();
        gvKategori.setAdapter(new adapterKategori(this,R.layout.item_menu,Kategori));
        gvKategori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                String kat = Kategori.get(position).getTitle();
                startActivity(new Intent(ActivityBeritaPilleg.this, ActivityFormBeritaPilleg.class)
                        .putExtra("kat", kat));
            }
        });
        dialog.setView(viewdialog);
        dialog.show();
    }

    /**
     * Builds the category items from three arrays matched by index. The loop bound is
     * icons.length, so cat and tags must hold at least as many entries. Example: index 6 yields
     * the title "Lalu Lintas", the tag "lalin" and the traffic-light icon.
     */
    private ArrayList<ItemMenu> generate_cat() {
        ArrayList<ItemMenu> listKategori = new ArrayList<ItemMenu>();
        String[] cat = {
                "Sosial",
                "Keagamaan",
                "Ekonomi",
                "Kesehatan",
                "Pendidikan",
                "Perbaikan Sarana",
                "Lalu Lintas"
        };
        String[] tags = {
                "sos",
                "agama",
                "ekonomi",
                "kesehatan",
                "pendidikan",
                "sarana",
                "lalin"
        };
        int[] icons = {
                R.drawable.ic_social,
                R.drawable.ic_keagamaan,
                R.drawable.ic_ekonomi,
                R.drawable.ic_kesehatan,
                R.drawable.ic_pendidikan,
                R.drawable.ic_sarana,
                R.drawable.ic_trafficlight
        };
        ItemMenu item;
        for(int i = 0; i < icons.length; i++){
            item = new ItemMenu();
            item.setTitle(cat[i]);
            item.setIcon(getDrawable(icons[i]));
            item.setTag(tags[i]);
            listKategori.add(item);
        }
        return listKategori;
    }

    /**
     * MultiDex.install runs after the base context is attached, because it needs that context to
     * load the extra dex files.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }
}
