/*
 * Home screen that reads the login state from the "AppData" preferences, asks for six runtime
 * permissions when any is missing, and fills a grid with one of three menus chosen by that state.
 * A tap on a grid cell looks up the cell's tag in the same list and hands it to click_menu, which
 * starts the matching activity or opens the logout dialog. Separately, getBanner downloads a JSON
 * list of banner file names, and each image is loaded by Picasso into a ViewFlipper that fades
 * every three seconds and also follows horizontal flings. Logging out clears the preferences and
 * restarts this activity, so onCreate rebuilds the guest menu.
 */
package com.lanretia.hia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanretia.hia.Adapter.AdapterMenu;
import com.lanretia.hia.Object.ItemMenu;
import com.lanretia.hia.Utils.ErrorHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private GridView gvMenu;
    /**
     * The list shown by the grid. The click listener indexes into it by position, so it must stay
     * the same list object that was given to the adapter.
     */
    ArrayList<ItemMenu> Menu;
    private AdapterMenu gridviewAdapter;
    private SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate and never updated afterwards, so a login made in another activity is
     * only reflected once this activity is created again.
     */
    private boolean loggedIn = false;

    private ErrorHandler errorHandler;

    private GestureDetector myGestureDetector;
    private ViewFlipper myViewFlipper;
    /**
     * Banner file names from the server response; getBanner only appends to it.
     */
    private List<String> resources;
    private String url_banner;
    /**
     * Prefix that each banner "url" value is appended to before Picasso loads it.
     */
    private String path_banner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        errorHandler = new ErrorHandler();

        // The same preferences name is used in doLogout, which is what lets logout reset the state
        // read here.
        sharedPreferences = getSharedPreferences("AppData", Context.MODE_PRIVATE);
        loggedIn = sharedPreferences.getBoolean("loggedin", false);

        String[] PERMISSIONS = {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.CAMERA",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CALL_PHONE",};


        // hasPermissions fails if any single one of the six is not granted, and then the whole
        // array is requested again with request code 1.
        if (!hasPermissions(MainActivity.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, 1);
        }

        url_banner = getString(R.string.domain) + getString(R.string.path) + getString(R.string.version)+getString(R.string.list_banner);
        path_banner = getString(R.string.domain) + getString(R.string.path_banner);

        myViewFlipper = (ViewFlipper) findViewById(R.id.myViewFlipper);

        gvMenu = (GridView) findViewById(R.id.gvMenu);

        Menu = new ArrayList<ItemMenu>();

        resources = new ArrayList<String>();

        // "UserID" wins over "id_jaringan". A logged-in state with neither key leaves Menu as the
        // empty list created above, so the grid shows no cells.
        if (loggedIn) {
            if (sharedPreferences.contains("UserID")){
                Menu = Generate_loggedin_menu();
            }else if (sharedPreferences.contains("id_jaringan")){
                Menu = Generate_jaringan_menu();
            }
        } else {
            Menu = Generate_home_menu();
        }

        gridviewAdapter = new AdapterMenu(this, R.layout.item_menu, Menu);
        gvMenu.setAdapter(gridviewAdapter);

        gvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tag, not the title, drives navigation, so titles can change freely while
                // tags must match the strings in click_menu.
                String tag = Menu.get(position).getTag();
                click_menu(tag);

            }
        });

        // The request only queues here. Volley delivers the response on the main thread after
        // onCreate returns, so the flipper settings below are already in place when the images are
        // added.
        getBanner();

        myViewFlipper.setInAnimation(this, android.R.anim.fade_in);
        myViewFlipper.setOutAnimation(this, android.R.anim.fade_out);
        // Auto-start begins flipping once the view is attached to the window, and 3000 ms is the
        // time each banner stays visible.
        myViewFlipper.setAutoStart(true);
        myViewFlipper.setFlipInterval(3000);

        CustomGestureDetector customGestureDetector = new CustomGestureDetector();

        // This detector only sees events passed to it from onTouchEvent.
        myGestureDetector = new GestureDetector(this, customGestureDetector);
    }

    /**
     * Sends a GET to url_banner and expects a JSON array of objects with a "url" field. An empty
     * array shows a toast, a malformed body is only printed to the log, and a network failure
     * shows the text produced by errorHandler.
     */
    private void getBanner(){
        StringRequest strReq = new StringRequest(Request.Method.GET, url_banner,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonarray = new JSONArray(response);
                            if (jsonarray.length()==0){

                                Toast.makeText(MainActivity.this,
                                        "Tidak ada banner", Toast.LENGTH_LONG)
                                        .show();
                            }else {

                                // An element without "url" throws and ends parsing. Names added
                                // before it stay in resources, but no images are added because the
                                // second loop is never reached.
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                                    String url = jsonobject.getString("url");
                                    resources.add(url);

                                }

                                // One ImageView per name. For example, three names give the
                                // flipper three children, each showing ic_gallery while loading
                                // and ic_error if its load fails.
                                for(int i=0;i< resources.size();i++){
                                    //create the imageview object
                                    ImageView image = new ImageView(MainActivity.this);

                                    // FIT_XY stretches each banner to fill the flipper, ignoring
                                    // its aspect ratio.
                                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                                    Picasso.with(MainActivity.this).load(path_banner+resources.get(i)).placeholder(R.drawable.ic_gallery).error(R.drawable.ic_error).into(image);
                                    myViewFlipper.addView(image);
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String message = errorHandler.Handle_Error(error,MainActivity.this);
                Toast.makeText(MainActivity.this,
                        message, Toast.LENGTH_LONG)
                        .show();
            }
        });

        // The app's one request queue is reused by every call.
        RequestQueue requestQueue = CustomVolleyRequest.getInstance(this).getRequestQueue();
        requestQueue.add(strReq);
    }

    /**
     * Builds the menu for a logged-in user from three parallel arrays read at the same index. The
     * loop length comes from ico, so tit and tag need at least as many entries; all three have
     * eight here.
     */
    private ArrayList<ItemMenu> Generate_loggedin_menu(){
        ArrayList<ItemMenu> menu = new ArrayList<>();
        String tit[] = {"Tambah Relawan","Profil Saya","Daftar Relawan","Peta Relawan","Pelanggaran","Info H Iyan CS", "Berita Pil-Leg","Logout"};
        String tag[] = {"add_relawan","profil" ,"list_relawan","maps","pelanggaran","info","berita","logout"};
        int ico[]={ R.drawable.ic_menu_tambah_pendukung, R.drawable.ic_menu_profil, R.drawable.ic_menu_daftar_pendukung,
                R.drawable.ic_map, R.drawable.ic_pelanggaran,R.drawable.ic_menu_info, R.drawable.ic_menu_berita, R.drawable.ic_logout};
        for(int i=0;i<ico.length;i++){
            ItemMenu itMe = new ItemMenu();
            itMe.setTitle(tit[i]);
            // Context.getDrawable(int) exists only from API 21.
            itMe.setIcon(getDrawable(ico[i]));
            itMe.setTag(tag[i]);

            menu.add(itMe);
        }

        return menu;
    }

    /**
     * Menu for a stored "id_jaringan". It matches the logged-in menu except that the second cell
     * uses the tag "data_jaringan" and the titles differ.
     */
    private ArrayList<ItemMenu> Generate_jaringan_menu(){
        ArrayList<ItemMenu> menu = new ArrayList<>();
        String tit[] = {"Tambah Relawan","Data Jaringan","List Anggota","Peta Relawan","Pelanggaran","Info H Iyan CS", "Berita Pil-Leg","Logout"};
        String tag[] = {"add_relawan","data_jaringan" ,"list_relawan","maps","pelanggaran","info","berita","logout"};
        int ico[]={ R.drawable.ic_menu_tambah_pendukung, R.drawable.ic_menu_profil, R.drawable.ic_menu_daftar_pendukung,
                R.drawable.ic_map, R.drawable.ic_pelanggaran,R.drawable.ic_menu_info, R.drawable.ic_menu_berita, R.drawable.ic_logout};
        for(int i=0;i<ico.length;i++){
            ItemMenu itMe = new ItemMenu();
            itMe.setTitle(tit[i]);
            itMe.setIcon(getDrawable(ico[i]));
            itMe.setTag(tag[i]);

            menu.add(itMe);
        }

        return menu;
    }

    /**
     * Guest menu with ten cells. Every tag in it is handled by click_menu, which includes "login"
     * to reach the login screen.
     */
    private ArrayList<ItemMenu> Generate_home_menu(){
        ArrayList<ItemMenu> menu = new ArrayList<>();
        String tit[] = {"Profil Caleg","Jadi Koordinator","Jadi Relawan","Buat Jaringan","Login","Program Kerja", "Berita Pil-Leg","Video","Cek DPT","Saksi Luar"};
        String tag[] = {"profil_caleg","reg_koordinator" ,"add_relawan","jaringan","login","proker","berita","video_tutorial","cek_dpt","saksi"};
        int ico[]={ R.drawable.ic_man,R.drawable.ic_menu_registrasi, R.drawable.ic_menu_tambah_pendukung,
                R.drawable.ic_networking, R.drawable.ic_login,R.drawable.ic_proker,
                R.drawable.ic_menu_berita, R.drawable.ic_tutorial, R.drawable.ic_cek_dpt, R.drawable.ic_support};
        for(int i=0;i<ico.length;i++){
            ItemMenu itMe = new ItemMenu();
            itMe.setTitle(tit[i]);
            itMe.setIcon(getDrawable(ico[i]));
            itMe.setTag(tag[i]);

            menu.add(itMe);
        }

        return menu;
    }

    /**
     * Tags are compared without regard to case. A tag that matches no branch does nothing.
     */
    private void click_menu(String TAG){
        if(TAG.equalsIgnoreCase("add_relawan")){
            startActivity(new Intent(MainActivity.this,ActivityTambahPendukung.class));
        }

        else if(TAG.equalsIgnoreCase("profil")){
            // Opens the profile screen with "myProfile" set to true and the fixed UserID "0".
            startActivity(new Intent(MainActivity.this,ActivityProfile.class).putExtra("myProfile",true).putExtra("UserID","0"));
        }

        else if(TAG.equalsIgnoreCase("list_relawan")){
            startActivity(new Intent(MainActivity.this,ActivityListUser.class));
        }

        else if(TAG.equalsIgnoreCase("maps")){
            startActivity(new Intent(MainActivity.this,ActivityMaps.class));
        }

        else if(TAG.equalsIgnoreCase("pelanggaran")){
            startActivity(new Intent(MainActivity.this,ActivityTemuan.class));
        }

        else if(TAG.equalsIgnoreCase("info")){
            startActivity(new Intent(MainActivity.this,ActivityInfo.class));
        }

        else if(TAG.equalsIgnoreCase("berita")){
            startActivity(new Intent(MainActivity.this,ActivityBeritaPilleg.class));
        }

        else if(TAG.equalsIgnoreCase("saksi")){
            startActivity(new Intent(MainActivity.this,ActivityLapSaksi.class));
        }

        else if(TAG.equalsIgnoreCase("logout")){
            doLogout();
        }

        else if(TAG.equalsIgnoreCase("profil_caleg")){
            startActivity(new Intent(MainActivity.this,ActivityProfilcaleg.class));
        }

        else if(TAG.equalsIgnoreCase("reg_koordinator")){
            startActivity(new Intent(MainActivity.this,ActivityRegistrasi.class));
        }

        else if(TAG.equalsIgnoreCase("login")){
            startActivity(new Intent(MainActivity.this,ActivityLogin.class));
        }

        else if(TAG.equalsIgnoreCase("proker")){
            startActivity(new Intent(MainActivity.this,ActivityProker.class));
        }

        else if(TAG.equalsIgnoreCase("video_tutorial")){
            startActivity(new Intent(MainActivity.this,ActivityListVideo.class));
        }

        else if(TAG.equalsIgnoreCase("cek_dpt")){
            startActivity(new Intent(MainActivity.this,ActivityCekDPT.class));
        }

        else if(TAG.equalsIgnoreCase("jaringan")){
            startActivity(new Intent(MainActivity.this,ActivityBuatJaringan.class));
        }

        else if(TAG.equalsIgnoreCase("data_jaringan")){
            // Reuses the profile screen, this time with only the "jaringan" flag set.
            startActivity(new Intent(MainActivity.this,ActivityProfile.class).putExtra("jaringan",true));
        }


    }

    //function warning untuk api m
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 (M) permissions are granted at install, so the loop is skipped and the
        // method returns true. A null context or a null array also returns true.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void closeKeyboard(View view) {
        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Hides the soft keyboard for the window that the given view belongs to.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks for confirmation. On "Ya" the shared preferences are wiped and this activity restarts
     * with its own intent, so the new instance reads loggedin as false and shows the guest menu.
     */
    public void doLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("Kamu yakin mau keluar?");
        builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences pref = getSharedPreferences("AppData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("loggedin", false);
                // On commit, SharedPreferences applies clear() before the puts, so every key is
                // removed and then "loggedin" is written as false.
                editor.clear();
                editor.commit();

                finish();
                // Started after finish(), and it still creates a fresh instance with the same
                // launch intent.
                startActivity(getIntent());
            }
        });
        // "Tidak" only closes the dialog.
        builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            // Direction comes from the start and end x positions: a fling from right to left shows
            // the next banner, from left to right the previous one, and equal x does neither.
            if (e1.getX() > e2.getX()) {
                myViewFlipper.showNext();
            }

            if (e1.getX() < e2.getX()) {
                myViewFlipper.showPrevious();
            }
            // Returns whatever the base listener returns, so the fling is not reported as
            // consumed.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view consumed, so only those reach
        // the detector.
        myGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        // Nothing is rebuilt here, so the menu keeps the login state read in onCreate.
        super.onResume();

    }


}
