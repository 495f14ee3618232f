/*
 * Robolectric tests for the tutorial video list and player. Rows come from the local backend's
 * video list, and a tap opens ActivityVideo with that row's file name. The player's loading dialog
 * closes on both prepare and error. Some cases change the served data by restarting the backend on
 * a temporary JSON file, and one points the HTTP proxy at port 1 to force the timeout message.
 */
package com.lanretia.hia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityListVideoTest extends AppTestBase {

    /**
     * getChildAt counts only attached rows, so index i matches item i only while every row fits on
     * screen.
     */
    private static String rowText(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tvJudul)).getText().toString();
    }

    /** Restarts the backend stand-in on a copy of data.json whose video list is replaced. */
    private void serveVideos(JSONArray videos) throws Exception {
        // The path is relative to the working directory. Every other key of the data is kept and
        // only "videos" is replaced.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), "UTF-8"));
        Path file = Files.createTempFile("data", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.put("videos", videos).toString().getBytes("UTF-8"));
        // The backend is stopped before it restarts. Port 0 lets the system pick a free port,
        // which is why the proxy port is updated afterwards.
        backend.stop();
        System.setProperty("backend.data", file.toString());
        backend = Backend.start(0);
        // Clearing the property right after start keeps this override from leaking into later
        // starts.
        System.clearProperty("backend.data");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
    }

    @Test
    public void listShowsTitlesAndTapPlaysThatFile() {
        ActivityListVideo activity = Robolectric.buildActivity(ActivityListVideo.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The default data serves exactly two videos, and the list is loaded asynchronously.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Cara mendaftar relawan", rowText(list, 0));
        assertEquals("Cara mengirim laporan TPS", rowText(list, 1));

        View row = list.getChildAt(1);
        // The point is 5 px inside the second row's top-left corner, in the list's coordinates.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart make a single tap on that row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVideo.class.getName(), started.getComponent().getClassName());
        // The extra holds only the file name, and the player builds the full address from it.
        assertEquals("tutorial2.mp4", started.getStringExtra("url"));

        ActivityVideo video = Robolectric.buildActivity(ActivityVideo.class, started).setup().get();
        // Right after setup, the latest dialog is the loading dialog shown while the video
        // prepares.
        Dialog loading = ShadowDialog.getLatestDialog();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.tutorialVid));
        assertEquals("http://app.example/uploads/video/tutorial2.mp4", player.getVideoURIString());
        // The shadow does not fire onPrepared by itself, so it is called here, and the handler
        // must close the loading dialog and start playback.
        player.getOnPreparedListener().onPrepared(null);
        assertFalse(loading.isShowing());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void failedVideoShowsTheMessage() {
        Intent intent = new Intent().putExtra("url", "tutorial1.mp4");
        // -110 (MEDIA_ERROR_TIMED_OUT) comes as extra, 100 (MEDIA_ERROR_SERVER_DIED) as what, and a
        // missing file as 1 (MEDIA_ERROR_UNKNOWN) with -1004 (MEDIA_ERROR_IO).
        int[][] codes = {{1, -110}, {100, 0}, {1, -1004}};
        // Each code pair gets a fresh activity, and every pair must give the same msgVidError
        // message.
        for (int[] c : codes) {
            ActivityVideo video = Robolectric.buildActivity(ActivityVideo.class, intent).setup().get();
            Dialog loading = ShadowDialog.getLatestDialog();
            shadowOf((VideoView) video.findViewById(R.id.tutorialVid))
                    .getOnErrorListener().onError(null, c[0], c[1]);
            assertFalse(loading.isShowing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(video.getString(R.string.msgVidError), shadowOf(dialog).getMessage().toString());
        }
    }

    @Test
    public void missingTitleEmptyListAndErrorAnswer() throws Exception {
        // A null title must be shown as "N/A" rather than left blank.
        serveVideos(new JSONArray("[{\"id_video\":\"3\",\"judul_video\":null,\"file\":\"x.mp4\"}]"));
        ActivityListVideo activity = Robolectric.buildActivity(ActivityListVideo.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("N/A", rowText(list, 0));

        // An empty list must produce the toast "Tidak ada data".
        serveVideos(new JSONArray());
        Robolectric.buildActivity(ActivityListVideo.class).setup();
        waitUntil(() -> "Tidak ada data".equals(ShadowToast.getTextOfLatestToast()));

        // Port 1 makes the request fail, so the timeout toast is expected.
        System.setProperty("http.proxyPort", "1");
        Robolectric.buildActivity(ActivityListVideo.class).setup();
        // The activity from the first step is used here only to read the string resource.
        String msg = activity.getString(R.string.msgTimeOut);
        waitUntil(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }
}
