/*
 * Drives EditActivity under Robolectric on a saved 240x120 two-colour photo and checks its mosaic
 * brush, full blur, eraser, sliders, save and back flows through screenshots of the displayed
 * view. The activity puts its current picture view as the first child of rl_main and replaces it
 * when tools change. For that reason the helpers look the view up again after each tool() or
 * shape() call, and each of those calls waits for the progress dialog to close. stroke(), slide()
 * and assertColor() are package-visible and are reused by BeautyActivityTest.
 */
package com.telrania.MenMustacheBeard.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Photo 240x120, red | blue at x=120: the 48 px mosaic cell 96..144 straddles the edge, its average is purple.
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * Average of the 24 red and 24 blue columns in cell 96..144, each channel 255 / 2 rounded down
     * to 0x7f.
     */
    private static final int PURPLE = 0xff7f007f;

    private static EditActivity start() {
        TestSupport.givenPhoto(240, 120);
        EditActivity a = Robolectric.buildActivity(EditActivity.class).setup().get();
        // The check waits until the first child of rl_main exists and has the photo's full 240 px
        // width, so it is laid out.
        assertTrue(TestSupport.idleUntil(() -> shown(a) != null && shown(a).getWidth() == 240, 10000));
        return a;
    }

    private static View shown(EditActivity a) {
        ViewGroup main = a.findViewById(R.id.rl_main);
        // Returns null while rl_main is empty; callers wait on this before using the view.
        return main.getChildCount() > 0 ? main.getChildAt(0) : null;
    }

    private static void tool(EditActivity a, int id) {
        a.findViewById(id).performClick();
        // The view is looked up again inside the condition because a tool may replace rl_main's
        // child.
        assertTrue(TestSupport.idleUntil(() -> !a.progressDialog.isShowing() && shown(a).getWidth() > 0, 20000));
    }

    private static void shape(EditActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.rv_blurtypes);
        assertTrue(TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(TestSupport.idleUntil(() -> !a.progressDialog.isShowing(), 20000));
    }

    /**
     * Sends DOWN at the start, eight MOVEs at equal steps and UP at the end; for example, 100 to
     * 116 moves through x = 102, 104, ..., 116.
     */
    static void stroke(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 8; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    static void slide(SeekBar bar, float fraction) {
        assertTrue(TestSupport.idleUntil(() -> bar.getWidth() > 0, 5000));
        // Every event lands on one point, so fraction 1 touches the right edge and 0 the left; the
        // bar must be laid out first, or the width would be 0.
        float x = fraction * bar.getWidth(), y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Draws the view at its current size without measuring or laying it out again.
     */
    static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static void assertColor(int expected, int actual) {
        // Compares blue, green, red and alpha (shifts 0, 8, 16, 24) separately, allowing 3 per
        // channel; for example, 0xff80007e passes against PURPLE.
        for (int s = 0; s <= 24; s += 8) {
            assertTrue(String.format("expected %08x, was %08x", expected, actual),
                    Math.abs((expected >>> s & 255) - (actual >>> s & 255)) <= 3);
        }
    }

    @Test
    public void blurBrushShowsShapesAndPaintsMosaicOnlyWhereFingerPassed() {
        EditActivity a = start();
        tool(a, R.id.ll_blur);
        RecyclerView list = a.findViewById(R.id.rv_blurtypes);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(9, list.getAdapter().getItemCount());
        shape(a, 2);
        View v = shown(a);
        stroke(v, 100, 60, 116, 60);
        Bitmap s = shot(v);
        // (110, 60) lies on the stroke inside the cell that straddles the edge; (110, 10) and
        // (130, 110) are off the stroke and keep the photo's colours.
        assertColor(PURPLE, s.getPixel(110, 60));
        assertColor(Color.RED, s.getPixel(110, 10));
        assertColor(Color.BLUE, s.getPixel(130, 110));
    }

    @Test
    public void fullBlurCoversPictureAndEraseBringsOriginalBackWhereFingerPassed() {
        EditActivity a = start();
        tool(a, R.id.ll_full_blur);
        // RenderScript's blur (it leaves the copy unchanged under Robolectric) is what the whole view shows
        Bitmap blurred = shot(shown(a));
        assertEquals(a.blurredBitmap.getPixel(40, 60), blurred.getPixel(40, 60));
        assertEquals(a.blurredBitmap.getPixel(200, 60), blurred.getPixel(200, 60));
        shape(a, 2);
        View v = shown(a);
        // With a shape chosen after full blur, the mosaic covers the whole view, so even unstroked
        // pixels are purple.
        assertColor(PURPLE, shot(v).getPixel(110, 60));
        a.findViewById(R.id.ll_erase).performClick();
        stroke(v, 100, 60, 116, 60);
        Bitmap s = shot(v);
        // The eraser brings back the photo's red only along the stroke; the rest of the mosaic
        // stays.
        assertColor(Color.RED, s.getPixel(110, 60));
        assertColor(PURPLE, s.getPixel(110, 10));
        assertColor(PURPLE, s.getPixel(130, 110));
    }

    @Test
    public void adjustBarsSetBlurLevelWithMinimumAndBrushSize() {
        EditActivity a = start();
        tool(a, R.id.ll_blur);
        shape(a, 2);
        a.findViewById(R.id.ll_adjust).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_seekbars).getVisibility());
        SeekBar level = a.findViewById(R.id.sb_blur_level), brush = a.findViewById(R.id.sb_brush_size);
        slide(level, 0);
        assertEquals(0, level.getProgress());
        assertTrue(TestSupport.idleUntil(() -> !a.progressDialog.isShowing(), 20000));
        // level 0 counts as 10: squares of 50 * 0.1 px at the cell centres (120, 72) and (120, 120)
        slide(brush, 1);
        View v = shown(a);
        stroke(v, 116, 100, 120, 100);
        Bitmap s = shot(v);
        // (118, 72) and (118, 118) fall inside the 5 px squares centred at (120, 72) and (120,
        // 120); (110, 100) lies between squares.
        assertColor(PURPLE, s.getPixel(118, 72));
        assertColor(PURPLE, s.getPixel(118, 118));
        assertColor(Color.RED, s.getPixel(110, 100));
        // (118, 24) is next to the cell centre (120, 24) too, yet it stays red: it is 76 px from
        // the stroke, far above the two squares that are drawn.
        assertColor(Color.RED, s.getPixel(118, 24));
    }

    @Test
    public void levelChangeInFullBlurWarnsFirst() {
        EditActivity a = start();
        tool(a, R.id.ll_full_blur);
        Bitmap first = a.blurredBitmap;
        a.findViewById(R.id.ll_adjust).performClick();
        SeekBar level = a.findViewById(R.id.sb_blur_level);
        slide(level, 0.5f);
        // In full-blur mode, moving the level slider opens a "Warning" dialog before anything is
        // blurred again.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(warning).getTitle().toString());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The condition never holds, so this simply runs the looper for about 300 ms to let the
        // cancel take effect.
        TestSupport.idleUntil(() -> false, 300);
        // Cancelling puts the slider back at 100 and keeps the same blurred bitmap object.
        assertEquals(100, level.getProgress());
        assertSame(first, a.blurredBitmap);
        slide(level, 0.5f);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming makes a new blur, so the blurred bitmap becomes a different object.
        assertTrue(TestSupport.idleUntil(() -> a.blurredBitmap != first && !a.progressDialog.isShowing(), 20000));
        assertNotSame(first, a.blurredBitmap);
    }

    @Test
    public void blurAfterFullBlurStartsAgainFromThePhoto() {
        EditActivity a = start();
        tool(a, R.id.ll_full_blur);
        shape(a, 2);
        assertColor(PURPLE, shot(shown(a)).getPixel(110, 10));
        tool(a, R.id.ll_blur);
        View v = shown(a);
        stroke(v, 100, 10, 116, 10);
        // Switching to the blur tool shows the photo again; a stroke made before a shape is chosen
        // leaves (110, 10) red.
        assertColor(Color.RED, shot(v).getPixel(110, 10));
        shape(a, 2);
        stroke(shown(a), 100, 10, 116, 10);
        assertColor(PURPLE, shot(shown(a)).getPixel(110, 10));
    }

    @Test
    public void saveStoresPictureAndOpensHubAndBackAsksFirst() {
        EditActivity a = start();
        tool(a, R.id.ll_blur);
        shape(a, 2);
        stroke(shown(a), 100, 60, 116, 60);
        a.findViewById(R.id.ll_save).performClick();
        assertTrue(TestSupport.idleUntil(a::isFinishing, 10000));
        assertEquals(MainActivity2.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Bitmap saved = TestSupport.myImage();
        // The saved image has the mosaic along the stroke and the photo elsewhere.
        assertColor(PURPLE, saved.getPixel(110, 60));
        assertColor(Color.RED, saved.getPixel(110, 10));

        // This comes after reading the saved image, because start() overwrites "MyImage".
        EditActivity b = start();
        b.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(b::isFinishing, 5000));
        assertEquals(MainActivity2.class.getName(),
                shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }
}
