/*
 * Robolectric tests for the suit editing screen, plus static helpers (frame, cell, shot,
 * startSuitK, placeSuit) that the sticker paint tests reuse. Each test supplies a 200x300 photo
 * through TestSupport, starts SuitKActivity, waits for the photo to load and then picks suits the
 * way a user does: a category button first, then an item in the grid. Screen state is checked by
 * rendering views into bitmaps. The paint and erase screens are stood in for by writing their
 * static resultBitmap fields and delivering results with receiveResult. Touches are built as
 * multi-pointer MotionEvents and sent to the decor view, so they pass through the normal view
 * hierarchy.
 */
package com.telrania.MenMustacheBeard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.MenMustacheBeard.activities.EraseCropActivity;
import com.telrania.MenMustacheBeard.activities.MainActivity2;
import com.telrania.MenMustacheBeard.activities.StickerPaintActivity;
import com.telrania.MenMustacheBeard.activities.SuitKActivity;
import com.telrania.MenMustacheBeard.utils.ViewUtils;
import com.telrania.MenMustacheBeard.view.NewStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuitKActivityTest {
    private SuitKActivity act;

    static void frame() {
        // Moves the main looper clock forward 400 ms and runs everything that falls due. Posted
        // work and delays inside that window complete, while anything scheduled later needs
        // another call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static boolean await(BooleanSupplier done) {
        // Polls for up to 20 s and returns false on timeout instead of failing, which is why
        // callers wrap it in assertTrue.
        return TestSupport.idleUntil(done, 20000);
    }

    static SuitKActivity startSuitK() {
        // Expects a photo to be supplied already through givenPhoto. It fails if the photo's
        // drawable has not appeared within 10 s, then runs one more frame so the screen is laid
        // out.
        SuitKActivity a = Robolectric.buildActivity(SuitKActivity.class).setup().get();
        ImageView photo = a.findViewById(R.id.finalImage);
        assertTrue(TestSupport.idleUntil(() -> photo.getDrawable() != null, 10000));
        frame();
        return a;
    }

    static View cell(Activity a, int list, int pos, int id) {
        // The frame comes first so the list has laid out its rows.
        // findViewHolderForAdapterPosition only finds rows currently laid out, so pos must be on
        // screen.
        frame();
        RecyclerView rv = a.findViewById(list);
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    /** Category button pos, then suit item in its grid (the way a user picks a suit). */
    static NewStickerView placeSuit(Activity a, int category, int item) {
        // Clicks category button `category`, then grid item `item`. The assertion below allows
        // exactly one sticker, so this helper fits a screen that keeps one suit at a time.
        cell(a, R.id.rv_buttons, category, R.id.iv_button).performClick();
        cell(a, R.id.rv_items, item, R.id.item_simg).performClick();
        frame();
        FrameLayout stickers = a.findViewById(R.id.fl_sticker_edit);
        assertEquals(1, stickers.getChildCount());
        return (NewStickerView) stickers.getChildAt(0);
    }

    static Bitmap shot(View v) {
        // Draws the view at its current size, so the view must already be laid out;
        // Bitmap.createBitmap rejects a zero width or height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private void start() {
        TestSupport.givenPhoto(200, 300);
        act = startSuitK();
    }

    private void click(int id) {
        act.findViewById(id).performClick();
        frame();
    }

    private int screenW() {
        // The suit bitmaps are checked against this width: each placed suit is half the screen
        // width wide and three quarters of it tall.
        return act.getResources().getDisplayMetrics().widthPixels;
    }

    /** Colour seen at (fx, fy) of the suit's drawn area (the bitmap is drawn inset 25 px in the view). */
    private int suitPixel(NewStickerView s, float fx, float fy) {
        View box = act.findViewById(R.id.rl_container_edit);
        // fx and fy are fractions of the drawn area. With a 250 px wide suit view, fx = 0.25 gives
        // left + 25 + 0.25 * 200 = left + 75.
        return shot(box).getPixel((int) (s.getLeft() + 25 + fx * (s.getWidth() - 50)), (int) (s.getTop() + 25 + fy * (s.getHeight() - 50)));
    }

    private static Bitmap leftHalf(int w, int h, int color) {
        // Same half-and-half fixture as the sticker paint tests, but in a chosen colour;
        // leftHalf(10, 10, GREEN) is green in columns 0..4 only.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.clipRect(0, 0, w / 2, h);
        c.drawColor(color);
        return b;
    }

    private static void touch(View root, int action, float... xy) {
        // xy holds pairs x0, y0, x1, y1 and so on, one pair per pointer. Pointer ids follow the
        // pair order, so each pointer's id equals its index. A trailing odd value is dropped by
        // the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the source is set to touchscreen so views
        // treat the event as finger input.
        MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void fourCategoriesShowTheirSuitsAndEachTappedSuitReplacesTheLast() {
        start();
        // Number of suits expected in the grid for each of the four local categories, in button
        // order.
        int[] counts = {6, 8, 7, 8};
        RecyclerView items = act.findViewById(R.id.rv_items);
        Bitmap last = null;
        for (int c = 0; c < 4; c++) {
            cell(act, R.id.rv_buttons, c, R.id.iv_button).performClick();
            frame();
            assertEquals(View.VISIBLE, items.getVisibility());
            assertEquals(counts[c], items.getAdapter().getItemCount());
            NewStickerView suit = placeSuit(act, c, c);
            assertEquals(View.GONE, items.getVisibility());
            // On the first pass last is null, so the check only matters from the second category
            // on, where each newly tapped suit must bring in a new bitmap object.
            assertNotSame(last, suit.getBitmap());
            last = suit.getBitmap();
            assertEquals(screenW() / 2, last.getWidth());
            assertEquals(screenW() * 3 / 4, last.getHeight());
        }
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_sticker).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_sb_alpha).getVisibility());
    }

    @Test
    public void moreLoadsRefCode1266AndPlacesATappedRemoteSuit() {
        TestSupport.startBackend();
        start();
        cell(act, R.id.rv_buttons, 4, R.id.iv_button).performClick();
        RecyclerView items = act.findViewById(R.id.rv_items);
        // The grid is filled asynchronously; the test waits for the two remote items and then
        // expects the spinner hidden.
        assertTrue(await(() -> items.getAdapter().getItemCount() == 2));
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.progress_bar).getVisibility());
        ImageView thumb = (ImageView) cell(act, R.id.rv_items, 1, R.id.item_simg);
        assertTrue(await(() -> thumb.getDrawable() != null));
        // Taps the second remote thumbnail through the StachyActivityTest helper; the suit is
        // placed only after its image has been fetched, hence the wait that follows.
        StachyActivityTest.tapUncached(act, thumb, "s1.png");
        FrameLayout stickers = act.findViewById(R.id.fl_sticker_edit);
        assertTrue(await(() -> stickers.getChildCount() == 1));
        Bitmap suit = ((NewStickerView) stickers.getChildAt(0)).getBitmap();
        assertEquals(screenW() / 2, suit.getWidth());
        assertEquals(screenW() * 3 / 4, suit.getHeight());
        assertTrue(act.findViewById(R.id.iv_more).isShown());
        // Pressing more shows the spinner while it reloads, then hides it and leaves the grid
        // visible with the same two items.
        act.findViewById(R.id.iv_more).performClick();
        View progress = act.findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(await(() -> progress.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals(2, items.getAdapter().getItemCount());
    }

    @Test
    public void withoutNetworkMoreSaysSoAndLoadsNothing() {
        start();
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network report DISCONNECTED, so any connectivity check in the screen
        // sees no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        cell(act, R.id.rv_buttons, 4, R.id.iv_button).performClick();
        assertEquals("please Enable Internet", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record means the next assertion proves that more raised a toast of
        // its own.
        ShadowToast.reset();
        click(R.id.iv_more);
        assertEquals("please Enable Internet", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, act.findViewById(R.id.rv_items).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void zoomLetsThePhotoBePinchedAndDragged() {
        start();
        ImageView photo = act.findViewById(R.id.finalImage);
        View root = act.getWindow().getDecorView();
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        float cx = at[0] + photo.getWidth() / 2f, cy = at[1] + photo.getHeight() / 2f;
        // Before zoom is switched on, a one-finger drag over the photo must leave its translation
        // at 0.
        touch(root, MotionEvent.ACTION_DOWN, cx, cy);
        touch(root, MotionEvent.ACTION_MOVE, cx + 30, cy);
        touch(root, MotionEvent.ACTION_UP, cx + 30, cy);
        assertEquals(0f, photo.getTranslationX(), 0f);

        click(R.id.iv_zoom);
        assertEquals("please Zoom the Image", ShadowToast.getTextOfLatestToast());
        int second = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(root, MotionEvent.ACTION_DOWN, cx - 20, cy);
        // The action carries the pointer index in the bits above ACTION_POINTER_INDEX_SHIFT, so
        // this marks pointer 1 going down. The fingers start 40 px apart and spread to 80 px
        // apart, which is why the expected scale is 2.
        touch(root, MotionEvent.ACTION_POINTER_DOWN | (1 << second), cx - 20, cy, cx + 20, cy);
        touch(root, MotionEvent.ACTION_MOVE, cx - 40, cy, cx + 40, cy);
        touch(root, MotionEvent.ACTION_POINTER_UP | (1 << second), cx - 40, cy, cx + 40, cy);
        touch(root, MotionEvent.ACTION_UP, cx - 40, cy);
        assertEquals(2f, photo.getScaleX(), 0.01f);
        assertEquals(2f, photo.getScaleY(), 0.01f);
        View box = act.findViewById(R.id.rl_container_edit);
        int mid = box.getWidth() / 2;
        // After the zoom, the pixel 15 px right of the container's centre shows blue.
        assertEquals(Color.BLUE, shot(box).getPixel(mid + 15, box.getHeight() / 2));
        // A one-finger drag by (30, 10) must move the photo's translation by the same amount,
        // within half a pixel.
        touch(root, MotionEvent.ACTION_DOWN, cx, cy);
        touch(root, MotionEvent.ACTION_MOVE, cx + 30, cy + 10);
        touch(root, MotionEvent.ACTION_UP, cx + 30, cy + 10);
        assertEquals(30f, photo.getTranslationX(), 0.5f);
        assertEquals(10f, photo.getTranslationY(), 0.5f);
        // the red|blue edge followed the finger
        assertEquals(Color.RED, shot(box).getPixel(mid + 15, box.getHeight() / 2));
    }

    @Test
    public void stickerBarFlipsFadesPaintsErasesAndDeletesTheSuit() {
        start();
        NewStickerView suit = placeSuit(act, 0, 0);
        int w = suit.getBitmap().getWidth(), h = suit.getBitmap().getHeight();

        click(R.id.ll_paint);
        ShadowActivity.IntentForResult paint = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(StickerPaintActivity.class.getName(), paint.intent.getComponent().getClassName());
        assertEquals(111, paint.requestCode);
        // Clicking paint hands over the suit's own bitmap object through the static field; no copy
        // is made.
        assertSame(suit.getBitmap(), StickerPaintActivity.resultBitmap);
        Bitmap painted = leftHalf(w, h, Color.GREEN);
        // Stands in for the paint screen's output: a bitmap the suit's size, green on its left
        // half only.
        StickerPaintActivity.resultBitmap = painted;
        shadowOf(act).receiveResult(paint.intent, Activity.RESULT_OK, null);
        frame();
        assertSame(painted, suit.getBitmap());
        // Green must show at the left quarter of the drawn area and not at the right quarter.
        assertEquals(Color.GREEN, suitPixel(suit, 0.25f, 0.5f));
        assertNotEquals(Color.GREEN, suitPixel(suit, 0.75f, 0.5f));

        // Flipping mirrors the suit horizontally, so the green moves from the left quarter to the
        // right quarter.
        click(R.id.ll_flip);
        assertNotEquals(Color.GREEN, suitPixel(suit, 0.25f, 0.5f));
        assertEquals(Color.GREEN, suitPixel(suit, 0.75f, 0.5f));

        ((SeekBar) act.findViewById(R.id.sb_alpha)).setProgress(0);
        frame();
        // Alpha progress 0 has to reach the suit's bitmap alpha and hide the green; the next line
        // puts it back to 255 for the later checks.
        assertEquals(0, suit.getBitmapAlpha());
        assertNotEquals(Color.GREEN, suitPixel(suit, 0.75f, 0.5f));
        ((SeekBar) act.findViewById(R.id.sb_alpha)).setProgress(255);

        click(R.id.ll_erase);
        ShadowActivity.IntentForResult erase = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(EraseCropActivity.class.getName(), erase.intent.getComponent().getClassName());
        // The erase screen is opened in sticker mode, as the boolean extra shows.
        assertTrue(erase.intent.getBooleanExtra("isSticker", false));
        assertEquals(108, erase.requestCode);
        // A fresh bitmap of the same size is all transparent, so after the erase result no green
        // can remain.
        Bitmap erased = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        EraseCropActivity.resultBitmap = erased;
        shadowOf(act).receiveResult(erase.intent, Activity.RESULT_OK, null);
        frame();
        assertSame(erased, suit.getBitmap());
        assertNotEquals(Color.GREEN, suitPixel(suit, 0.75f, 0.5f));

        click(R.id.ll_delete);
        // Deleting removes the only suit and hides both the sticker bar and the alpha bar.
        assertEquals(0, ((FrameLayout) act.findViewById(R.id.fl_sticker_edit)).getChildCount());
        assertEquals(View.GONE, act.findViewById(R.id.ll_sticker).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.ll_sb_alpha).getVisibility());
    }

    @Test
    public void cancelledPaintOrEraseLeavesTheSuitAsItWas() {
        start();
        NewStickerView suit = placeSuit(act, 1, 0);
        Bitmap before = suit.getBitmap();
        click(R.id.ll_paint);
        ShadowActivity.IntentForResult paint = shadowOf(act).getNextStartedActivityForResult();
        // The result fields are filled with a different bitmap on purpose. Because RESULT_CANCELED
        // is delivered, the suit must keep its original bitmap object despite them.
        StickerPaintActivity.resultBitmap = leftHalf(10, 10, Color.GREEN);
        shadowOf(act).receiveResult(paint.intent, Activity.RESULT_CANCELED, null);
        click(R.id.ll_erase);
        ShadowActivity.IntentForResult erase = shadowOf(act).getNextStartedActivityForResult();
        EraseCropActivity.resultBitmap = leftHalf(10, 10, Color.GREEN);
        shadowOf(act).receiveResult(erase.intent, Activity.RESULT_CANCELED, null);
        assertSame(before, suit.getBitmap());
    }

    @Test
    public void saveGoesThroughTheAdDialogToMyImageAndTheHubWhileBackExitsWithoutSaving() {
        start();
        NewStickerView suit = placeSuit(act, 0, 0);
        // give the placed suit pixels of one known colour
        Bitmap green = suit.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        green.eraseColor(Color.GREEN);
        suit.setBitmap(green);
        frame();
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_sb_alpha).getVisibility());
        suit.setBorderVisibility(false); // its white frame would hide its edge
        // Records where the green suit sits across the photo as shown on screen, for comparison
        // with the saved image.
        float onScreen = StachyActivityTest.stickerLeftAcrossPhoto(
                shot(act.findViewById(R.id.rl_container_edit)), Color.GREEN);
        suit.setBorderVisibility(true); // selected again: the save must hide the frame itself
        click(R.id.iv_save);
        // Saving first shows the AdDialog; by the time the screen finishes, the dialog must be
        // closed and the hub activity started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdDialog);
        assertTrue(TestSupport.idleUntil(() -> act.isFinishing(), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent hub = shadowOf(act).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), hub.getComponent().getClassName());
        Bitmap saved = TestSupport.myImage();
        // The saved image must have exactly the size that ViewUtils.computeScaledSize returns for
        // a 200x300 bitmap with argument 120.
        int[] fit = new ViewUtils(act).computeScaledSize(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888), 120);
        int bw = saved.getWidth(), bh = saved.getHeight();
        assertArrayEquals(fit, new int[]{bw, bh});
        // The suit covers the centre, so the centre reads green, while the two corners reached by
        // these checks show the photo itself: red at the top left, blue at the bottom right.
        assertEquals(Color.GREEN, saved.getPixel(bw / 2, bh / 2));
        assertEquals(Color.RED, saved.getPixel(3, 3));
        assertEquals(Color.BLUE, saved.getPixel(bw - 3, bh - 3));
        // no selection border or corner handles in the saved photo
        assertEquals(Color.RED, saved.getPixel(suit.getLeft() + 20, suit.getTop() + 20));
        // The suit must sit at the same relative position in the saved image as on screen, within
        // 2 saved pixels.
        assertEquals(onScreen, StachyActivityTest.stickerLeftAcrossPhoto(saved, Color.GREEN), 2f / bw);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, hub).setup().get();
        ImageView shown = main.findViewById(R.id.iv_main_image);
        // The hub, built from the captured intent, must display pixel-for-pixel the image that was
        // saved.
        assertTrue(saved.sameAs(((BitmapDrawable) shown.getDrawable()).getBitmap()));

        act = startSuitK();
        placeSuit(act, 2, 1);
        act.onBackPressed();
        // Back asks for confirmation in an Exit dialog; the negative button keeps the screen open
        // and starts nothing.
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        frame();
        assertFalse(act.isFinishing());
        assertNull(shadowOf(act).getNextStartedActivity());
        act.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        assertTrue(act.isFinishing());
        assertEquals(MainActivity2.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // Exiting through the positive button opens the hub but saves nothing: the stored image is
        // still the one from the earlier save.
        assertTrue(saved.sameAs(TestSupport.myImage()));
    }
}
