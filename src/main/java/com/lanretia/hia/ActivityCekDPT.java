/*
 * Shows one fixed web page in a WebView with JavaScript on and no cache, and keeps all navigation
 * inside the view. myWebClient shows a progress dialog while each page loads. On a load error it
 * blanks the view, closes the dialog and calls errorAlert, which offers to load the start page
 * again or go back to MainActivity in a fresh task. The back key steps back through the WebView's
 * history before it leaves the screen.
 */
package com.lanretia.hia;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ActivityCekDPT extends AppCompatActivity{
    private WebView webview;
    /**
     * Holds the most recent progress dialog. It is set in onPageStarted and dismissed when the
     * page finishes or an error is reported.
     */
    private ProgressDialog Loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cek_dpt);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        webview = (WebView) findViewById(R.id.webview1);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pinch zoom is allowed, but without the on-screen zoom buttons.
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        // LOAD_NO_CACHE makes every load, including going back, fetch from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setDefaultTextEncodingName("UTF-8");
        // The default font size comes from an integer resource, so it can vary by resource
        // configuration.
        webview.getSettings().setDefaultFontSize(getResources().getInteger(R.integer.font_size));
        webview.setWebViewClient(new myWebClient());
        webview.loadUrl("https://pilkada2017.kpu.go.id/pemilih/dpt/BANTEN");
        // Returning true consumes the back key while there is history. With no history it returns
        // false, so the activity handles back and closes.
        webview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()){
                    webview.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Keeps navigation inside the WebView and ties the progress dialog and error alerts to the
     * page lifecycle.
     */
    public class myWebClient extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new dialog is made on each page start and only the latest is held in Loading, so
            // an earlier one still showing is closed first.
            if (Loading != null) Loading.dismiss();
            Loading = new ProgressDialog(ActivityCekDPT.this);
            Loading.setMessage(getString(R.string.msgLoading));
            Loading.setCancelable(false);
            Loading.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Closes the dialog shown for this page's start.
            Loading.dismiss();
        }

        //Handle Error
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The failed page is replaced with an empty one, so the WebView's own error page is
            // not shown behind the alert.
            view.loadUrl("about:blank");
            // Each listed code closes the progress dialog and shows its own string resource. A
            // code not listed here leaves the dialog up and shows no alert.
            switch (errorCode)
            {
                case ERROR_AUTHENTICATION:
                    Loading.dismiss();
                    errorAlert(getString(R.string.msgErrorAutentication)); break;               // -4
                case ERROR_BAD_URL:
                    Loading.dismiss();
                    errorAlert(getString(R.string.msgErrorBadUrl)); break;                           // -12
                case ERROR_CONNECT:
                    Loading.dismiss();
                    errorAlert(getString(R.string.msgErrorConnect)); break;                          // -6
                case ERROR_FAILED_SSL_HANDSHAKE:
                    Loading.dismiss();
                    errorAlert(getString(R.string.msgErrorFailedSSL)); break;           // -11
                case ERROR_FILE:
                    Loading.dismiss();
                    errorAlert(getString(R.string.msgErrorFile)); break;                                 // -13
                case ERROR_FILE_NOT_FOUND:
                    Loading.dismiss();
                    errorAlert(getString(R.string.msgErrorFileNotFound)); break;           // -14
                case ERROR_HOST_LOOKUP:
                    Loading.dismiss();
                    errorAlert(getString(R.string.msgErrorHostLookup)); break;             // -2
                case ERROR_IO:
                    Loading.dismiss();
                    errorAlert(getString(R.string.msgErrorIO)); break;                                 // -7
                case ERROR_PROXY_AUTHENTICATION:
                    Loading.dismiss();
                    errorAlert(getString(R.string.msgErrorProxyAuth)); break;              // -5
                case ERROR_REDIRECT_LOOP:
                    Loading.dismiss();
                    errorAlert(getString(R.string.msgErrorRedirectLoop)); break;        // -9
                case ERROR_TIMEOUT:
                    Loading.dismiss();
                    errorAlert(getString(R.string.msgErrorTimeOut)); break;                             // -8
                case ERROR_TOO_MANY_REQUESTS:
                    Loading.dismiss();
                    errorAlert(getString(R.string.msgErrorTooManyReq)); break;       // -15
                case ERROR_UNKNOWN:
                    Loading.dismiss();
                    errorAlert(getString(R.string.msgErrorUnknown)); break;                         // -1
                case ERROR_UNSUPPORTED_AUTH_SCHEME:
                    Loading.dismiss();
                    errorAlert(getString(R.string.msgErrorUnsuportedAuth)); break;         // -3
                case ERROR_UNSUPPORTED_SCHEME:
                    Loading.dismiss();
                    errorAlert(getString(R.string.msgErrorUnsuportedScheme)); break;   // -10
            }
        }
    }

    /**
     * Builds a non-cancelable alert, so the user must pick one of its two buttons. Reload loads
     * the fixed start page, not the URL that failed.
     */
    public void errorAlert(String text){
        AlertDialog.Builder alertErr = new AlertDialog.Builder(this);
        alertErr.setCancelable(false);
        alertErr.setMessage(text);
        alertErr.setPositiveButton("Reload", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                webview.loadUrl("https://pilkada2017.kpu.go.id/pemilih/dpt/BANTEN");

            }
        });
        alertErr.setNegativeButton("Kembali", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NEW_TASK with CLEAR_TASK makes MainActivity the only screen, so back cannot
                // return to this page.
                startActivity(new Intent(ActivityCekDPT.this, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
        alertErr.show();
    }

    /**
     * The up arrow acts like the back key. Any other item goes to the superclass.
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
