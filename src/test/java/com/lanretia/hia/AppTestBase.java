package com.lanretia.hia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Backend;

/**
 * Starts a fresh backend stand-in per test and points the JVM's HTTP proxy at it. Every test
 * shares one storage root with Pictures under it, as on a phone (FileProvider keeps the root it
 * first saw for the whole run), and a geocoder that answers with {@link PlaceGeocoder#places}.
 */
@Config(shadows = AppTestBase.PlaceGeocoder.class)
public abstract class AppTestBase {
    private static final Path SDCARD = Paths.get("target", "sdcard").toAbsolutePath();
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(SDCARD);
        ShadowEnvironment.setExternalStoragePublicDirectory(SDCARD);
        PlaceGeocoder.places = new ArrayList<>();
        // Robolectric drops a looper's pending messages between tests, which can stall the shared Picasso.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        backend = Backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
    }

    @After
    public void stopBackend() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        backend.stop();
        if (canned != null) {
            canned.stop(0);
        }
    }

    /** Bodies for {@link #useCanned()}, by the request path's last segment. */
    protected final Map<String, String> answers = new ConcurrentHashMap<>();
    private HttpServer canned;

    /** Points the app at a server answering answers.get(last path segment), or 404. */
    protected void useCanned() throws IOException {
        canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        canned.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String body = answers.get(path.substring(path.lastIndexOf('/') + 1));
            byte[] b = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(body == null ? 404 : 200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        canned.start();
        System.setProperty("http.proxyPort", String.valueOf(canned.getAddress().getPort()));
    }

    /** Posts a form straight to the backend stand-in, as another user of it would. */
    protected void post(String endpoint, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port()
                + "/api/v1/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertTrue(c.getResponseCode() == 200);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static SharedPreferences appData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppData", Context.MODE_PRIVATE);
    }

    public static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Taps the view that opens the camera and answers with a photo written where the app asked. */
    public static File takePhoto(Activity activity, int viewId) throws IOException {
        activity.findViewById(viewId).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "RAN/" + output.getLastPathSegment());
        Files.write(photo.toPath(), jpeg());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        return photo;
    }

    /** Answers every Geocoder the app creates with {@link #places}, and keeps the point it was asked about. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        public static List<Address> places;
        public static double latitude, longitude;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            PlaceGeocoder.latitude = latitude;
            PlaceGeocoder.longitude = longitude;
            return places;
        }
    }
}
