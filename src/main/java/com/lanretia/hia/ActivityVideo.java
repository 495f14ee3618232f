package com.lanretia.hia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a video whose file name arrives in the "url" extra, appended to the server's video path.
 */
public class ActivityVideo extends AppCompatActivity {

    private String link,url_vid;
    private ProgressDialog Loading;

    private VideoView tutorialVid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        link = getIntent().getStringExtra("url");
        url_vid = getString(R.string.domain) + getString(R.string.path_image) + getString(R.string.path_video) + link;

        // Link the videoview object in layout to the object created in the program.
        tutorialVid = (VideoView) findViewById(R.id.tutorialVid);

        //Initialize the progress dialog to show the user video is loading!

        Loading = new ProgressDialog(this);
        Loading.setMessage("Loading Video...");
        Loading.setCancelable(false);
        Loading.show();

        //Try catch to set the controller and video link
        try {
            MediaController mediaController = new MediaController(ActivityVideo.this);
            mediaController.setAnchorView(tutorialVid);
            Uri videoUri = Uri.parse(url_vid);
            tutorialVid.setMediaController(mediaController);
            tutorialVid.setVideoURI(videoUri);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        tutorialVid.requestFocus();

        //Once the video is prepared to be used, dismiss the dialog
        tutorialVid.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { // run when video is prepared
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The loading dialog stays up until the player is prepared.
                Loading.dismiss();
                tutorialVid.start(); //Once it's ready to be played, start the video.
            }
        });

        tutorialVid.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Every error closes the loading dialog and shows the message. Returning true
                // suppresses VideoView's own error dialog and the completion callback.
                Loading.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVideo.this);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.msgVidError));
                builder.setPositiveButton("OKE", null);
                builder.create().show();
                return true;
            }
        });

        // Once the video is finished playing, go back to the previous activity.
        tutorialVid.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback ends, the screen closes.
                onBackPressed();
            }
        });


    }
}
