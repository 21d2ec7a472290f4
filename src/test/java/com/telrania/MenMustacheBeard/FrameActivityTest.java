/*
 * Robolectric tests for the frame editor, reached from the templates screen. `openFrame` taps the
 * first template and builds FrameActivity from the intent that tap started. It then waits until
 * the template's images have been fetched off the UI thread and the container is laid out. Pixels
 * are checked at points of the 1200x1200 template, scaled to the screen width, against the
 * expected colours. `touch` builds multi-pointer events and sends them to the container; `tap`
 * sends a press and release and returns any picker request it caused; `answer` writes a PNG and
 * hands it back as the picker's result. Every field is filled by `openFrame`, so each test calls
 * it first.
 */
package com.telrania.MenMustacheBeard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.LruCache;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.MenMustacheBeard.activities.FrameActivity;
import com.telrania.MenMustacheBeard.activities.MainActivity2;
import com.telrania.MenMustacheBeard.activities.TemplateActivity;
import com.telrania.MenMustacheBeard.loader.core.BitmapLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {
    /**
     * Expected ARGB colours compared exactly against the rendered pixels: background, colour band,
     * photo, group fill and decoration.
     */
    static final int BG = 0xFFFAF0DC, BAND = 0xFF336699, PHOTO = 0xFFC8A082, FILL = 0xFF141E6E, DECO = 0xFFFADC00;
    private TemplateActivity templates;
    private FrameActivity frame;
    private RelativeLayout container;
    /**
     * Screen width in pixels; the container is rendered as a square of this size.
     */
    private int side;

    /** From the templates screen, taps the first template (frame1.json) and waits until FrameActivity built it. */
    private void openFrame() {
        TestSupport.givenPhoto(200, 200);
        templates = TemplateActivityTest.open(TemplateActivityTest.grid(TemplateActivityTest.PREV1, TemplateActivityTest.PREV2));
        RecyclerView grid = templates.findViewById(R.id.templatesupersubcategrecyclerview);
        grid.getChildAt(0).findViewById(R.id.thumbnail_view).performClick();
        Intent intent = shadowOf(templates).getNextStartedActivity();
        // The non-short-circuit `|` makes both queue reads run on every pass, so plain starts and
        // for-result starts are both drained until neither has an entry left.
        while (shadowOf(templates).getNextStartedActivity() != null | shadowOf(templates).getNextStartedActivityForResult() != null) {
            // also recorded: the permission request, and FrameActivity as started for result
        }
        assertEquals(FrameActivity.class.getName(), intent.getComponent().getClassName());
        frame = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        // The loader's private LruCache is read through reflection; its hit plus miss count rises
        // with every image lookup.
        LruCache<?, ?> cache = ReflectionHelpers.getField(BitmapLoader.getInstance(), "cache");
        int asked = cache.hitCount() + cache.missCount();
        // The progress dialog is the sign that building has begun.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 10000));
        // the template's images are fetched while the UI thread stays idle
        long end = System.currentTimeMillis() + 10000;
        // The test thread sleeps here without idling the main looper, so the count can only rise
        // if lookups run on another thread; it gives up after 10 s.
        while (cache.hitCount() + cache.missCount() == asked) {
            assertTrue("images fetched off the UI thread", System.currentTimeMillis() < end);
            LockSupport.parkNanos(20_000_000);
        }
        container = frame.findViewById(R.id.container);
        side = frame.getResources().getDisplayMetrics().widthPixels;
        // Waits until the built views have been added and laid out, since rendering before layout
        // would give empty pixels.
        assertTrue(TestSupport.idleUntil(() -> container.getChildCount() > 0 && !container.isLayoutRequested(), 20000));
    }

    private Bitmap shot() {
        return TestSupport.render(container, side, side);
    }

    /** Pixel at a point of the 1200x1200 template. */
    private int at(Bitmap shot, int x, int y) {
        // For example, with side 480 the point (600,1150) maps to pixel (240,460).
        return shot.getPixel(x * side / 1200, y * side / 1200);
    }

    private void touch(int action, float... xy) {
        // The arguments come as x,y pairs; integer division drops an unpaired trailing value.
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        int[] ids = new int[coords.length];
        for (int i = 0; i < coords.length; i++) {
            ids[i] = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer ids run 0..n-1 and both times are 0. The precisions are 1 with no meta state or
        // edge flags, from a touchscreen source.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, coords, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Taps at a point of the template; returns the picker intent it started, if any. */
    private ShadowActivity.IntentForResult tap(int x, int y) {
        // Float scaling keeps the fractional position that integer division in `at` would round
        // away.
        float px = x * side / 1200f, py = y * side / 1200f;
        touch(MotionEvent.ACTION_DOWN, px, py);
        touch(MotionEvent.ACTION_UP, px, py);
        // Click handlers run only once the main looper is idled, so this must happen before the
        // queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap opened no picker.
        return shadowOf(frame).getNextStartedActivityForResult();
    }

    /** The picker hands back the photo as a file Uri. */
    private void answer(ShadowActivity.IntentForResult pick, Bitmap photo) throws Exception {
        // The picked photo is a PNG in the cache directory, returned as a file-scheme Uri in the
        // result's data.
        File file = new File(frame.getCacheDir(), "picked.png");
        TestSupport.writePng(photo, file.getPath());
        shadowOf(frame).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void tappedTemplateOpensTheBuiltFrame() {
        openFrame();
        Bitmap shot = shot();
        assertEquals(BG, at(shot, 1150, 1050));
        assertEquals(Color.GRAY, at(shot, 900, 300));   // empty photo slot
        assertEquals(BAND, at(shot, 600, 1150));
        assertEquals(PHOTO, at(shot, 350, 400));        // photo slot with its own picture
        assertEquals(Color.RED, at(shot, 860, 800));    // heart-masked slot holds "MyImage" (red | blue)
        assertEquals(Color.BLUE, at(shot, 940, 800));
        assertEquals(BG, at(shot, 710, 610));           // outside the heart
        assertEquals(FILL, at(shot, 250, 925));         // star-masked slot with the group's fill
        assertEquals(DECO, at(shot, 525, 925));
    }

    @Test
    public void pickedPhotoFillsSlotAndFollowsFingers() throws Exception {
        openFrame();
        ShadowActivity.IntentForResult pick = tap(350, 400);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // a white photo with a black 100x40 bar in the middle, as wide as the picker result is scaled to
        int size = side + 200;
        Bitmap photo = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        canvas.clipRect(size / 2 - 50, size / 2 - 20, size / 2 + 50, size / 2 + 20);
        canvas.drawColor(Color.BLACK);
        answer(pick, photo);
        // Its first child is captured so the test can wait until the picked photo replaces it.
        ViewGroup slot = (ViewGroup) container.getChildAt(2); // user_1's
        View old = slot.getChildAt(0);
        assertTrue(TestSupport.idleUntil(() -> slot.getChildAt(0) != old, 10000));
        // the frame has a blur slot: the picked photo, blurred by RenderScript (a no-op here), backs the slot
        assertEquals(size, ((BitmapDrawable) slot.getBackground()).getBitmap().getWidth());
        int cx = (slot.getLeft() + slot.getRight()) / 2, cy = (slot.getTop() + slot.getBottom()) / 2;
        Bitmap shot = shot();
        // The bar spans cx±50 and cy±20, so +40 falls on the bar while +60 and a vertical offset
        // of +30 fall on white.
        assertEquals(Color.BLACK, shot.getPixel(cx + 40, cy));
        assertEquals(Color.WHITE, shot.getPixel(cx + 60, cy));
        assertEquals(Color.WHITE, shot.getPixel(cx, cy + 30));
        // drag down by 30
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx, cy + 30);
        touch(MotionEvent.ACTION_UP, cx, cy + 30);
        shot = shot();
        // After the drag the bar's centre is at cy+30, so its top edge is cy+10 and cy-5 is white
        // again.
        assertEquals(Color.BLACK, shot.getPixel(cx, cy + 30));
        assertEquals(Color.WHITE, shot.getPixel(cx, cy - 5));
        // pinch out to twice the size: the bar is 200x80
        touch(MotionEvent.ACTION_DOWN, cx - 20, cy + 30);
        // The second finger's index is shifted into the action bits so the event reads as pointer
        // 1 going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 20, cy + 30, cx + 20, cy + 30);
        // The fingers move from 40 to 80 apart, which doubles the scale: the bar becomes 200x80
        // around (cx, cy+30), so both cx+60 and cy-5 now fall on black.
        touch(MotionEvent.ACTION_MOVE, cx - 40, cy + 30, cx + 40, cy + 30);
        shot = shot();
        assertEquals(Color.BLACK, shot.getPixel(cx + 60, cy + 30));
        assertEquals(Color.BLACK, shot.getPixel(cx, cy - 5));
        // turn both fingers a quarter round: the bar stands upright
        touch(MotionEvent.ACTION_MOVE, cx, cy - 10, cx, cy + 70);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy - 10, cx, cy + 70);
        touch(MotionEvent.ACTION_UP, cx, cy - 10);
        shot = shot();
        assertEquals(Color.BLACK, shot.getPixel(cx, cy - 60));
        assertEquals(Color.WHITE, shot.getPixel(cx + 60, cy + 30));
        // Gestures on a slot that already holds a photo must not open the picker again.
        assertNull(shadowOf(frame).getNextStartedActivityForResult());
    }

    @Test
    public void onlyPhotoSlotsOpenThePickerAndMasksShapeThem() throws Exception {
        openFrame();
        // Only points inside a photo slot start a picker; the band, the background and the masked
        // area outside the heart return null.
        assertNull(tap(600, 1150));      // colour band
        assertNull(tap(1150, 1050));     // background
        assertNull(tap(710, 610));       // masked slot, outside the heart
        assertNotNull(tap(900, 300));    // empty photo slot
        ShadowActivity.IntentForResult pick = tap(900, 800); // inside the heart
        Bitmap photo = Bitmap.createBitmap(side + 200, side + 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        answer(pick, photo);
        // Polls until the rendered heart shows the green photo.
        assertTrue(TestSupport.idleUntil(() -> at(shot(), 900, 800) == Color.GREEN, 10000));
        // blur frame: the photo (RenderScript-blurred on a device) backs the heart's square
        assertTrue(container.getChildAt(5).getBackground() instanceof BitmapDrawable);
        // another slot's picker, cancelled: that slot stays empty
        ViewGroup empty = (ViewGroup) container.getChildAt(3); // user_2's
        // A cancelled result with no data must leave the second slot empty.
        shadowOf(frame).receiveResult(tap(900, 300).intent, Activity.RESULT_CANCELED, null);
        // `idleUntil` returning false means no child appeared during the whole 2000 ms window.
        assertFalse(TestSupport.idleUntil(() -> empty.getChildCount() > 0, 2000));
    }

    @Test
    public void saveStoresTheCollageAndReturnsToHub() {
        openFrame();
        frame.findViewById(R.id.save).performClick();
        // Saving finishes the activity asynchronously, so this polls for up to 10 s.
        assertTrue(TestSupport.idleUntil(frame::isFinishing, 10000));
        assertEquals(MainActivity2.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
        Bitmap saved = TestSupport.myImage();
        // The saved collage is one screen width wide and matches the rendered frame at the band,
        // the heart and the star.
        assertEquals(side, saved.getWidth());
        assertEquals(BAND, at(saved, 600, 1150));
        assertEquals(Color.RED, at(saved, 860, 800));
        assertEquals(FILL, at(saved, 250, 925));
    }

    @Test
    public void backFromFrameAsksExitAndReturnsToTemplates() {
        openFrame();
        frame.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // This dialog's title is "Exit", not the "Exit!" of the final screen.
        assertEquals("Exit", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frame.isFinishing());
        // Confirming only finishes the editor and starts nothing, so the templates screen
        // underneath stays open.
        assertNull(shadowOf(frame).getNextStartedActivity());
        assertFalse(templates.isFinishing());
    }
}
