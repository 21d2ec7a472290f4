package com.telrania.MenMustacheBeard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.telrania.MenMustacheBeard.utils.ImageSaver;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the backend stand-in, waiting on the main looper, the working image, screenshots. */
public final class TestSupport {
    private static BackendServer server;

    private TestSupport() {
    }

    /**
     * Starts the backend stand-in on the port the app's settings name. Robolectric loads this class once per
     * sandbox, so a server that another sandbox of this JVM started already answers there.
     */
    public static synchronized void startBackend() {
        // The static field is per sandbox, but the system property is shared by the whole JVM;
        // checking both keeps a second sandbox from starting another server on 1337.
        if (server == null && !Boolean.getBoolean("backend.running")) {
            server = BackendServer.start(1337);
            System.setProperty("backend.running", "true");
        }
    }

    /**
     * Runs the main looper, moving its clock along (Picasso delivers on delayed messages), until done holds or ms
     * pass; background work (AsyncTask, Volley, Parse) goes on meanwhile.
     */
    public static boolean idleUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Each round moves the looper clock on by 20 ms so delayed messages come due, then
            // checks the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            // With ms of 0 this idles once and returns whether the condition held after that
            // single pass.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The real sleep gives background threads time to progress between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A photo of two halves, red left and blue right. */
    public static Bitmap halves(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.RED);
        // Only columns from width / 2 onward turn blue: for width 200 the edge is x = 100, and
        // with an odd width blue gets the extra column.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        return photo;
    }

    /** Saves that photo as the working image "MyImage". */
    public static Bitmap givenPhoto(int width, int height) {
        Bitmap photo = halves(width, height);
        new ImageSaver(context()).saveImage(photo, "MyImage");
        return photo;
    }

    public static Bitmap myImage() {
        return new ImageSaver(context()).loadImage("MyImage");
    }

    /** Lays the view out at the given size and draws it, as the screen would show it. */
    public static Bitmap render(View view, int width, int height) {
        // EXACTLY specs fix the size whatever the view's layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    public static void writePng(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless and ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
