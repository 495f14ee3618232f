/*
 * Stand-in for the YouTube Android Player API: the player handed to OnInitializedListener.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {
    /** Loads the video with this id and starts playing it. */
    void loadVideo(String videoId);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
