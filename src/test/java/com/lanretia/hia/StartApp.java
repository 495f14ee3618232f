package com.lanretia.hia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.lanretia.hia.Object.ItemMenu;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the host's part only. Starts the backend stand-in (AppTestBase),
 * launches MainActivity as the launcher would, waits for the banner, prints the home menu and
 * writes a screenshot of the home screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewFlipper flipper = activity.findViewById(R.id.myViewFlipper);
        // Picasso swaps the placeholder for its own drawable once the banner has loaded, then fades it in.
        waitUntil(() -> flipper.getChildCount() > 0
                && ((ImageView) flipper.getChildAt(0)).getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        GridView grid = activity.findViewById(R.id.gvMenu);
        System.out.println("Home menu of " + activity.getString(R.string.app_name) + ", " + flipper.getChildCount() + " banners:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            System.out.println("  " + ((ItemMenu) grid.getAdapter().getItem(i)).getTitle());
        }

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
