/*
 * Robolectric tests for the sticker painting screen. Each test hands a bitmap to
 * StickerPaintActivity through its static resultBitmap field, builds the activity, then drives it
 * by clicking colour cells and tool buttons and by dispatching touch strokes straight at the paint
 * view. Results are read by rendering the view into an off-screen bitmap with
 * SuitKActivityTest.shot. frame() runs after every interaction so that work posted to the main
 * looper finishes before any pixel is checked. The fixture bitmap is opaque grey on its left half
 * and transparent on its right, so the assertions can tell whether paint lands only on opaque
 * pixels.
 */
package com.telrania.MenMustacheBeard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.MenMustacheBeard.activities.StickerPaintActivity;
import com.telrania.MenMustacheBeard.activities.SuitKActivity;
import com.telrania.MenMustacheBeard.view.KtStickerPaintView;
import com.telrania.MenMustacheBeard.view.NewStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.telrania.MenMustacheBeard.SuitKActivityTest.cell;
import static com.telrania.MenMustacheBeard.SuitKActivityTest.frame;
import static com.telrania.MenMustacheBeard.SuitKActivityTest.shot;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerPaintActivityTest {
    /**
     * Fill colour of the fixture's opaque half; a pixel that still reads GREY after a stroke was
     * left unpainted.
     */
    private static final int GREY = 0xFF808080;
    /**
     * act and paint always refer to the screen from the latest start call, so a second start in
     * one test replaces both.
     */
    private StickerPaintActivity act;
    private KtStickerPaintView paint;

    /** Opaque grey left half, transparent right half. */
    private static Bitmap sticker(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The new ARGB_8888 bitmap starts fully transparent, and clipping limits drawColor to x <
        // w / 2: with w = 160, columns 0..79 become grey and columns 80..159 stay 0.
        c.clipRect(0, 0, w / 2, h);
        c.drawColor(GREY);
        return b;
    }

    private void start(Bitmap sticker) {
        // The bitmap has to be in the static field before setup(), because the screen reads it
        // while it is being created; the done button later puts its output in the same field.
        StickerPaintActivity.resultBitmap = sticker;
        act = Robolectric.buildActivity(StickerPaintActivity.class).setup().get();
        frame();
        paint = act.findViewById(R.id.sticker_paint_view);
        shot(paint); // the screen's first frame (Robolectric draws none)
    }

    private int colour(int pos) {
        // Clicks the colour cell at adapter position pos and returns the colour that position is
        // expected to apply, taken from the five colour resources in adapter order; pos must lie
        // between 0 and 4 or the array lookup throws.
        cell(act, R.id.rv_hair_colors, pos, R.id.ll).performClick();
        frame();
        int[] ids = {R.color.colorBrown, R.color.colorCoffee, R.color.colorMocha, R.color.colorPeanut, R.color.colorCarob};
        return ContextCompat.getColor(act, ids[pos]);
    }

    private void tool(int id) {
        act.findViewById(id).performClick();
        frame();
    }

    /**
     * One stroke is DOWN at x0, MOVE to the midpoint, MOVE to x1 and UP at x1, all at height y
     * with a single timestamp; stroke(10, 150, 60) touches x = 10, 80, 150, 150. The coordinates
     * are in the paint view's own space because the events go straight to that view.
     */
    private void stroke(float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {x0, (x0 + x1) / 2, x1, x1};
        for (int i = 0; i < 4; i++) {
            MotionEvent e = MotionEvent.obtain(t, t, actions[i], xs[i], y, 0);
            paint.dispatchTouchEvent(e);
            e.recycle();
        }
        frame();
    }

    /**
     * Renders the view again on every call, so the result reflects the state after the latest
     * frame().
     */
    private int px(int x, int y) {
        return shot(paint).getPixel(x, y);
    }

    @Test
    public void twentyNamedColoursAndAStrokeColoursOnlyOpaquePixels() {
        start(sticker(160, 120));
        RecyclerView list = act.findViewById(R.id.rv_hair_colors);
        RecyclerView.Adapter adapter = list.getAdapter();
        String[] names = act.getResources().getStringArray(R.array.hair_color_names);
        // Each of the 20 rows is bound into a fresh view holder, so the check also covers rows
        // that the RecyclerView has not laid out on screen.
        assertEquals(20, adapter.getItemCount());
        for (int i = 0; i < 20; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            assertEquals(names[i], ((TextView) holder.itemView.findViewById(R.id.text_name)).getText().toString());
        }
        int peanut = colour(3);
        assertEquals(peanut, paint.getBrushColor());
        // The stroke crosses both halves of the 160 x 120 fixture at y = 60. (30, 60) is on the
        // opaque half and takes peanut, (30, 15) is off the stroke and stays grey, and (120, 60)
        // is transparent and stays 0, so the sticker's alpha masks the brush.
        stroke(10, 150, 60);
        assertEquals(peanut, px(30, 60));
        assertEquals(GREY, px(30, 15));
        assertEquals(0, px(120, 60));
    }

    @Test
    public void singleAndMultiColourModesAndUndoRedo() {
        start(sticker(160, 120));
        // Brown paints the first stroke along y = 30 while the screen is still in its starting
        // single-colour mode.
        colour(0);
        stroke(5, 75, 30);
        int coffee = colour(1);
        assertEquals(coffee, px(20, 30)); // single mode: every stroke takes the brush colour
        tool(R.id.ll_multi_mode);
        int mocha = colour(2);
        stroke(5, 75, 90);
        colour(3);
        assertEquals(coffee, px(20, 30)); // earlier strokes keep the colour multi mode began with
        assertEquals(mocha, px(20, 90)); // multi-colour strokes keep their own
        // Undo takes away only the latest stroke, the mocha one at y = 90, and uncovers the grey
        // beneath it; redo then puts that stroke back.
        tool(R.id.ll_undo);
        assertEquals(GREY, px(20, 90));
        assertEquals(coffee, px(20, 30));
        tool(R.id.ll_redo);
        assertEquals(mocha, px(20, 90));
        tool(R.id.ll_single_mode);
        int carob = colour(4);
        assertEquals(carob, px(20, 30)); // back in single mode, single-colour strokes follow the brush again
        assertEquals(mocha, px(20, 90));
    }

    @Test
    public void doneHandsThePaintedStickerBackAndTheSuitScreenShowsIt() {
        // Runs the full round trip: the suit screen opens the paint screen for a result, the test
        // paints, and the painted bitmap travels back to the suit on screen.
        TestSupport.givenPhoto(200, 300);
        SuitKActivity suitK = SuitKActivityTest.startSuitK();
        NewStickerView suit = SuitKActivityTest.placeSuit(suitK, 0, 0);
        // give the placed suit opaque pixels everywhere to paint on
        suit.setBitmap(sticker(suit.getBitmap().getWidth(), suit.getBitmap().getHeight()));
        suitK.findViewById(R.id.ll_paint).performClick();
        ShadowActivity.IntentForResult request = shadowOf(suitK).getNextStartedActivityForResult();
        assertEquals(111, request.requestCode);
        // The activity is built from the captured intent and resultBitmap is not set by hand, so
        // the bitmap in use is the one the suit screen put in the field when paint was clicked.
        act = Robolectric.buildActivity(StickerPaintActivity.class, request.intent).setup().get();
        frame();
        paint = act.findViewById(R.id.sticker_paint_view);
        shot(paint);
        int carob = colour(4);
        stroke(5, 40, 120);
        tool(R.id.ll_done);
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        Bitmap out = StickerPaintActivity.resultBitmap;
        // The returned bitmap must be exactly as wide as the suit view it came from.
        assertEquals(suit.getWidth(), out.getWidth());
        assertEquals(carob, out.getPixel(20, 120));
        assertEquals(carob, out.getPixel(40, 120)); // no cursor dot
        assertEquals(GREY, out.getPixel(68, 120)); // no cursor ring
        assertEquals(0, out.getPixel(120, 120));

        // Delivers RESULT_OK to the suit screen, which must adopt the exact bitmap object left in
        // resultBitmap.
        shadowOf(suitK).receiveResult(request.intent, Activity.RESULT_OK, null);
        frame();
        assertSame(out, suit.getBitmap());
        Bitmap screen = shot(suitK.findViewById(R.id.rl_container_edit));
        // The suit bitmap is drawn inset 25 px on every side, so one bitmap pixel spans (view size
        // - 50) / bitmap size screen pixels. Because out is as wide as the view, a 200 px wide
        // suit gives sx = 150 / 200 = 0.75, and bitmap x = 20 lands at left + 25 + 15.
        float sx = (suit.getWidth() - 50f) / out.getWidth(), sy = (suit.getHeight() - 50f) / out.getHeight();
        assertEquals(carob, screen.getPixel((int) (suit.getLeft() + 25 + 20 * sx), (int) (suit.getTop() + 25 + 120 * sy)));
    }

    @Test
    public void stickersLargerThanTheScreenAreScaledToFit() {
        DisplayMetrics m = TestSupport.context().getResources().getDisplayMetrics();
        int sw = m.widthPixels, sh = m.heightPixels;
        // A sticker twice the screen width and sw tall must shrink to fit the width, keeping its
        // aspect ratio: 2sw x sw becomes sw x sw / 2.
        start(sticker(sw * 2, sw));
        assertEquals(sw, paint.getWidth());
        assertEquals(sw / 2, paint.getHeight());
        start(sticker(200, sh * 3));
        TypedValue bar = new TypedValue();
        act.getTheme().resolveAttribute(android.R.attr.actionBarSize, bar, true);
        // Height is capped at the screen height minus two action-bar heights. For example, sh =
        // 800 with a 56 px bar gives maxH = 688.
        int maxH = sh - 2 * TypedValue.complexToDimensionPixelSize(bar.data, act.getResources().getDisplayMetrics());
        assertEquals(maxH, paint.getHeight(), 1);
        // The width shrinks by the same factor as the height. With the numbers above, 200 * 688 /
        // 2400 = 57 in integer arithmetic. Multiplying before dividing keeps the result from
        // truncating to 0, and the 1 px tolerance absorbs rounding.
        assertEquals(200 * maxH / (sh * 3), paint.getWidth(), 1);
        int peanut = colour(3);
        // The stroke spans almost the whole scaled width at mid-height, so the quarter point falls
        // on the opaque half and the three-quarter point on the transparent half.
        stroke(2, paint.getWidth() - 2, maxH / 2f);
        assertEquals(peanut, px(paint.getWidth() / 4, maxH / 2));
        assertEquals(0, px(paint.getWidth() * 3 / 4, maxH / 2));
    }
}
