/*
 * Plays one YouTube video in a YouTubePlayerView. The player is initialized with an API key; once
 * ready, it loads the video named by the "url" intent extra, and on failure it shows a toast.
 */
package com.lanretia.hia;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class ActivityYouTube extends YouTubeBaseActivity {

    private YouTubePlayerView youtube_player;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube);

        url = getIntent().getStringExtra("url");
        youtube_player = (YouTubePlayerView) findViewById(R.id.youtube_player);

        youtube_player.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // loadVideo takes a video ID, so the "url" extra must hold an ID rather than a
                // full link.
                player.loadVideo(url);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                Toast.makeText(ActivityYouTube.this, "Load Video Error", Toast.LENGTH_LONG).show();
            }
        });
    }
}
