/*
 * Drives BeautyActivity under Robolectric on a saved photo and checks what it draws, pixel by
 * pixel. start() saves the photo as "MyImage" and waits until the drawing view is laid out and the
 * loading bar is gone. Taps go through click(), and strokes and slider moves go through helpers
 * shared with EditActivityTest. layer() reads back the DrawView paint layer and shown() reads the
 * bitmap in finalImage. Filters finish off the main thread, so waitResult() polls until finalImage
 * holds a different bitmap object and the progress bar is hidden.
 */
package com.telrania.MenMustacheBeard.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.TestSupport;
import com.telrania.MenMustacheBeard.utils.ImageSaver;
import com.telrania.MenMustacheBeard.view.DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.telrania.MenMustacheBeard.activities.EditActivityTest.assertColor;
import static com.telrania.MenMustacheBeard.activities.EditActivityTest.slide;
import static com.telrania.MenMustacheBeard.activities.EditActivityTest.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Photo 200x120: red | blue at x=100, a grey (128) band at y 90..120. The paint layer is drawn at alpha 100.
@RunWith(RobolectricTestRunner.class)
public class BeautyActivityTest {
    /**
     * Opaque grey, 128 in each colour channel; whitening lifts its red to about 191 below.
     */
    private static final int GREY = 0xff808080;

    private static BeautyActivity start() {
        Bitmap photo = TestSupport.givenPhoto(200, 120).copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(photo);
        // The clip limits drawColor to rows 90..120, so the red and blue halves stay intact above
        // the band.
        c.clipRect(0, 90, 200, 120);
        c.drawColor(GREY);
        // Saving again replaces the plain two-colour photo that givenPhoto stored, so the activity
        // loads the banded one.
        new ImageSaver(TestSupport.context()).saveImage(photo, "MyImage");
        BeautyActivity a = Robolectric.buildActivity(BeautyActivity.class).setup().get();
        // Width 200 means the drawing view has taken the photo's size, so touch coordinates match
        // photo pixels from here on.
        assertTrue(TestSupport.idleUntil(() -> a.mDrawingView.getWidth() == 200
                && a.findViewById(R.id.beautyloadbaritem).getVisibility() == View.GONE, 10000));
        return a;
    }

    private static void click(BeautyActivity a, int id) {
        a.findViewById(id).performClick();
        // With a condition that is already true, this runs exactly one 20 ms slice of the main
        // looper, which is enough to deliver what the click posted.
        TestSupport.idleUntil(() -> true, 0);
    }

    // the paint layer as DrawView composites it
    private static Bitmap layer(DrawView v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Restoring to the saved count undoes any save() that DrawView.draw leaves open, so the
        // returned bitmap is unaffected by it.
        int n = c.save();
        v.draw(c);
        c.restoreToCount(n);
        return b;
    }

    private static Bitmap shown(BeautyActivity a) {
        return ((BitmapDrawable) a.finalImage.getDrawable()).getBitmap();
    }

    /**
     * The identity check works because each filter run installs a new bitmap; passing the old
     * object waits for that swap.
     */
    private static void waitResult(BeautyActivity a, Bitmap before) {
        assertTrue(TestSupport.idleUntil(() -> shown(a) != before
                && a.findViewById(R.id.loadbaritem).getVisibility() == View.GONE, 20000));
    }

    @Test
    public void listsAndChosenPatternPaintOnlyWhereFingerPassed() {
        BeautyActivity a = start();
        RecyclerView list = a.findViewById(R.id.rv_beauty);
        click(a, R.id.ll_foundation);
        assertEquals(26, list.getAdapter().getItemCount());
        click(a, R.id.ll_remove);
        stroke(a.clMain, 20, 60, 60, 60);
        click(a, R.id.ll_hairdye);
        assertEquals(26, list.getAdapter().getItemCount());
        assertTrue(TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(3) != null, 5000));
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        stroke(a.clMain, 120, 30, 160, 30);
        Bitmap layer = layer(a.mDrawingView);
        // the earlier stroke is gone; the new one carries image_hair_full03
        int p = BitmapFactory.decodeResource(a.getResources(), R.drawable.image_hair_full03).getPixel(140 % 64, 30 % 64);
        assertEquals(Color.alpha(p) * 100 / 255, Color.alpha(layer.getPixel(140, 30)), 2);
        // (40, 60) lies on the remove stroke drawn before the hair-dye tab was opened, so a zero
        // here shows that switching tabs cleared it.
        assertEquals(0, layer.getPixel(40, 60));
        assertEquals(0, layer.getPixel(140, 100));
    }

    @Test
    public void removePaintsOriginalBackWhereFingerPassed() {
        BeautyActivity a = start();
        click(a, R.id.ll_remove);
        stroke(a.clMain, 60, 60, 140, 60);
        Bitmap layer = layer(a.mDrawingView);
        // Remove copies the original photo into the layer at alpha 100: red left of x = 100, blue
        // right of it.
        assertColor(Color.argb(100, 255, 0, 0), layer.getPixel(70, 60));
        assertColor(Color.argb(100, 0, 0, 255), layer.getPixel(130, 60));
        assertEquals(0, layer.getPixel(100, 5));
        assertEquals(0, layer.getPixel(180, 60));
    }

    @Test
    public void zoomDragsAndPinchesPhotoAndOtherToolsPaintAgain() {
        BeautyActivity a = start();
        click(a, R.id.ll_remove);
        click(a, R.id.ll_zoom);
        View parent = (View) a.clMain.getParent();
        float l = a.clMain.getLeft(), t = a.clMain.getTop();
        // The drag moves 30 px right and 10 px down, which the zoom tool applies as translation.
        stroke(parent, l + 50, t + 60, l + 80, t + 70);
        assertEquals(30, a.clMain.getTranslationX(), 1);
        assertEquals(10, a.clMain.getTranslationY(), 1);
        // The second finger has pointer index 1, so the index is shifted into the action bits of
        // POINTER_DOWN and POINTER_UP.
        int down = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int up = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        parent.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, 1, l + 60, l + 160, t + 70));
        parent.dispatchTouchEvent(pinch(down, 2, l + 60, l + 160, t + 70));
        // The fingers go from 100 px apart (60..160) to 140 px apart (40..180), so the expected
        // scale is 140 / 100 = 1.4.
        parent.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 2, l + 40, l + 180, t + 70));
        parent.dispatchTouchEvent(pinch(up, 2, l + 40, l + 180, t + 70));
        parent.dispatchTouchEvent(pinch(MotionEvent.ACTION_UP, 1, l + 40, l + 180, t + 70));
        assertEquals(1.4f, a.clMain.getScaleX(), 0.05f);
        // While zoom is active, touches only move the view, so nothing reaches the paint layer.
        assertEquals(0, layer(a.mDrawingView).getPixel(65, 65));
        click(a, R.id.ll_remove);
        stroke(a.clMain, 20, 60, 60, 60);
        assertColor(Color.argb(100, 255, 0, 0), layer(a.mDrawingView).getPixel(40, 60));
    }

    /**
     * Builds an event with pointer ids 0..count-1: pointer 0 at x0 and pointer 1 at x1, both at
     * height y.
     */
    private static MotionEvent pinch(int action, int count, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
        }
        return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void blemishSmoothsAndWhiteningLightensPhotoAndEyeShowsOriginal() {
        BeautyActivity a = start();
        Bitmap source = shown(a);
        SeekBar bar = a.findViewById(R.id.beutybar);
        click(a, R.id.ll_blemish);
        // The blemish slider runs 0..1000; sliding to the right end applies the strongest
        // smoothing.
        assertEquals(1000, bar.getMax());
        slide(bar, 1);
        waitResult(a, source);
        Bitmap smooth = shown(a);
        // (99, 60) is one pixel left of the red/blue edge; its blue rising above 40 shows that
        // smoothing mixed the halves, while (20, 20), far from the edge, stays pure red.
        assertTrue(Color.blue(smooth.getPixel(99, 60)) > 40);
        assertColor(Color.RED, smooth.getPixel(20, 20));
        click(a, R.id.ll_whitning);
        assertEquals(20, bar.getMax());
        slide(bar, 1);
        waitResult(a, smooth);
        Bitmap white = shown(a);
        // At full whitening (slider max 20) the grey band's red goes from 128 to about 191, while
        // pure blue at (101, 60) stays unchanged.
        assertEquals(191, Color.red(white.getPixel(20, 105)), 3);
        assertColor(Color.BLUE, white.getPixel(101, 60));
        click(a, R.id.original);
        assertColor(GREY, shown(a).getPixel(20, 105));
    }

    @Test
    public void doneSavesPhotoWithPaintAndOpensHubBackExits() {
        BeautyActivity a = start();
        click(a, R.id.ll_whitning);
        Bitmap source = shown(a);
        slide((SeekBar) a.findViewById(R.id.beutybar), 1);
        waitResult(a, source);
        click(a, R.id.ll_remove);
        stroke(a.clMain, 20, 105, 60, 105);
        click(a, R.id.ib_done);
        assertTrue(TestSupport.idleUntil(a::isFinishing, 10000));
        assertEquals(MainActivity2.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Bitmap saved = TestSupport.myImage();
        // At alpha 100, the original grey 128 is blended over the whitened 191: 191 + (-6300 / 255
        // = -24) = 167; x = 150 is off the stroke and keeps 191.
        assertEquals(191 + (128 - 191) * 100 / 255, Color.red(saved.getPixel(40, 105)), 3);
        assertEquals(191, Color.red(saved.getPixel(150, 105)), 3);

        // This must come after reading the saved image, because start() writes a fresh photo over
        // "MyImage".
        BeautyActivity b = start();
        b.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(b::isFinishing, 5000));
        assertEquals(MainActivity2.class.getName(),
                shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingPhotoIsReported() {
        // No photo is saved before the activity is built, so loading fails and a toast reports it.
        BeautyActivity a = Robolectric.buildActivity(BeautyActivity.class).setup().get();
        click(a, R.id.ll_foundation); // a tab tapped while no photo is loaded
        assertTrue(TestSupport.idleUntil(() -> "unable to load image...".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(null, a.sourceBitmap);
    }
}
