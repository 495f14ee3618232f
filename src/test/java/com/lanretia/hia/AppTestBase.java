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
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.volley.NetworkDispatcher;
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
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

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
        // Robolectric drops a looper's pending messages between tests, which can stall the shared Picasso
        // and the app's shared Volley queue and image loader.
        for (Field shared : new Field[] {Picasso.class.getDeclaredField("singleton"),
                CustomVolleyRequest.class.getDeclaredField("customVolleyRequest")}) {
            shared.setAccessible(true);
            shared.set(null, null);
        }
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

    /** Volley's network threads alive now: each request queue that is started adds its own. */
    public static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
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
        File photo = shoot(camera);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        return photo;
    }

    /** Plays the camera app: writes a photo where the capture intent asked for it. */
    private static File shoot(Intent camera) throws IOException {
        assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "RAN/" + output.getLastPathSegment());
        Files.write(photo.toPath(), jpeg());
        return photo;
    }

    /** Taps the view that opens the camera while the Pictures folder cannot be made; returns the toast. */
    public static String cameraWithoutPictures(Activity activity, int viewId) throws IOException {
        Path root = SDCARD.resolveSibling("sdcard-without-ran"), ran = root.resolve("Pictures/RAN");
        if (!Files.isSymbolicLink(ran)) { // a link to nothing: no folder can be made under its name
            Files.createDirectories(ran.getParent());
            Files.createSymbolicLink(ran, root.resolve("gone"));
        }
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
        activity.findViewById(viewId).performClick();
        ShadowEnvironment.setExternalStoragePublicDirectory(SDCARD);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Like takePhoto, but the process ends while the camera is in front: the static photoPath of
     * owner is lost, and the activity is made again from its saved state to get the result.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T takePhotoAfterRestart(ActivityController<T> controller, int viewId,
            Class<?> owner, String photoPath) throws Exception {
        controller.get().findViewById(viewId).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        Bundle saved = new Bundle();
        controller.pause().saveInstanceState(saved).stop().destroy();
        Field path = owner.getDeclaredField(photoPath);
        path.setAccessible(true);
        path.set(null, null);
        T again = Robolectric.buildActivity((Class<T>) controller.get().getClass(), controller.get().getIntent())
                .setup(saved).get();
        shoot(camera.intent);
        shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        return again;
    }

    /** Holds every backend answer back for the next millis, from now on. */
    protected void slowBackend(long millis) throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (backend) {
                held.countDown();
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        held.await();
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
