/*
 * Stand-in for the YouTube Android Player API (no registry serves it, and its player needs the
 * YouTube app on a device). Only the members the app calls.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/** Base activity of the player API; the stand-in needs nothing beyond a plain Activity. */
public class YouTubeBaseActivity extends Activity {
}
