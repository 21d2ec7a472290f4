/*
 * Robolectric tests drive BodyStylesActivity through its overlay grids, its sticker tools, the
 * warp modes on the slim view, the height screen and saving, and judge each result by pixel
 * colours rather than by internal fields. Every test begins with start(), which waits until the
 * photo container is laid out 200 wide and a current bitmap exists, so pixel coordinates in the
 * checks refer to that size. The helpers send synthetic touches, render a view into an ARGB
 * bitmap, and sort pixels into reddish or bluish with loose thresholds. Results from child screens
 * come back through static fields such as pendingBitmap and resultBitmap, which the tests read and
 * set directly.
 */
package com.telrania.MenMustacheBeard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.MenMustacheBeard.activities.BodyStylesActivity;
import com.telrania.MenMustacheBeard.activities.EraseCropActivity;
import com.telrania.MenMustacheBeard.activities.HeightActivity;
import com.telrania.MenMustacheBeard.activities.MainActivity2;
import com.telrania.MenMustacheBeard.activities.StickerPaintActivity;
import com.telrania.MenMustacheBeard.view.NewStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BodyStylesActivityTest {
    /**
     * Size of the photo every test starts from; start(), the height test and the saved-image
     * checks compare against these exact numbers.
     */
    private static final int W = 200, H = 240;

    /**
     * Fails the test when TestSupport.idleUntil does not report the condition met within its 15000
     * limit, so a stalled load shows up as a failed assertion. It is package-private because
     * CropActivityTest imports it too.
     */
    static void waitFor(BooleanSupplier done) {
        assertTrue(TestSupport.idleUntil(done, 15000));
    }

    private static BodyStylesActivity start() {
        TestSupport.givenPhoto(W, H);
        // setup() runs the lifecycle through resume, but layout and the bitmap load finish later,
        // so the wait checks both the container width and currentBitmap before any click is made.
        BodyStylesActivity a = Robolectric.buildActivity(BodyStylesActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.slimviewcontainer).getWidth() == W && a.currentBitmap != null);
        return a;
    }

    static void touch(View v, int action, float x, float y) {
        // Down time 0, event time now, meta state 0; the pooled event is handed back with
        // recycle() once dispatch returns.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static Bitmap shot(View v) {
        // Software-draws the view at its current size; the view must already be laid out, because
        // a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static boolean reddish(int c) {
        // Loose thresholds absorb scaling, blending and JPEG error: 0xFFF02010 passes, while
        // half-transparent red (alpha 128) fails on the alpha test.
        return Color.alpha(c) > 200 && Color.red(c) > 200 && Color.blue(c) < 60;
    }

    private static boolean bluish(int c) {
        return Color.alpha(c) > 200 && Color.blue(c) > 200 && Color.red(c) < 60;
    }

    private static NewStickerView sticker(BodyStylesActivity a, int i) {
        // Stickers are the children of fl_stickers in the order they were added, so index i is the
        // i-th overlay still present; the cast fails if some other view sits there.
        return (NewStickerView) ((FrameLayout) a.findViewById(R.id.fl_stickers)).getChildAt(i);
    }

    private static void tapItem(BodyStylesActivity a, int position) {
        RecyclerView grid = a.findViewById(R.id.rv_images);
        // The grid binds holders only after a layout pass, so the wait comes before the click,
        // which goes to the item's image rather than to the row.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_rv_images).performClick();
    }

    @Test
    public void gridsPlaceOverlaysThatFlipFadeEraseRepaintAndDelete() {
        BodyStylesActivity a = start();
        FrameLayout stickers = a.findViewById(R.id.fl_stickers);
        RecyclerView grid = a.findViewById(R.id.rv_images);
        a.findViewById(R.id.ll_body).performClick();
        // Each category button swaps the grid's items: 41 for body, and below, 15 for chest and 14
        // for arms.
        assertEquals(41, grid.getAdapter().getItemCount());
        tapItem(a, 0);
        waitFor(() -> stickers.getChildCount() == 1);
        Bitmap first = sticker(a, 0).getBitmap();
        tapItem(a, 1);
        // A second body pick replaces the bitmap of the existing body sticker rather than adding a
        // view, so the count stays at 1; the two arms picks below each add their own sticker.
        waitFor(() -> sticker(a, 0).getBitmap() != first);
        assertEquals(1, stickers.getChildCount());
        a.findViewById(R.id.ll_chest).performClick();
        assertEquals(15, grid.getAdapter().getItemCount());
        tapItem(a, 0);
        waitFor(() -> stickers.getChildCount() == 2);
        a.findViewById(R.id.ll_arms).performClick();
        assertEquals(14, grid.getAdapter().getItemCount());
        tapItem(a, 0);
        waitFor(() -> stickers.getChildCount() == 3);
        tapItem(a, 1);
        waitFor(() -> stickers.getChildCount() == 4);
        assertEquals("Body Chest Arms Arms", sticker(a, 0).getKeyValue() + " " + sticker(a, 1).getKeyValue()
                + " " + sticker(a, 2).getKeyValue() + " " + sticker(a, 3).getKeyValue());
        NewStickerView arms = sticker(a, 3);

        // paint hands the sticker to StickerPaintActivity and takes its result back
        a.findViewById(R.id.ll_paint).performClick();
        // Request code 1111 and the static resultBitmap carry the selected sticker out. The test
        // then puts a 64-by-64 bitmap in that field as the painter's output and feeds RESULT_OK
        // back, and the sticker must adopt it.
        ShadowActivity.IntentForResult paint = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(StickerPaintActivity.class.getName(), paint.intent.getComponent().getClassName());
        assertEquals(1111, paint.requestCode);
        assertSame(arms.getBitmap(), StickerPaintActivity.resultBitmap);
        StickerPaintActivity.resultBitmap = TestSupport.halves(64, 64);
        shadowOf(a).receiveResult(paint.intent, Activity.RESULT_OK, null);
        assertSame(StickerPaintActivity.resultBitmap, arms.getBitmap());

        // erase runs EraseCropActivity in sticker mode and takes its result back
        a.findViewById(R.id.ll_erase).performClick();
        ShadowActivity.IntentForResult erase = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, erase.requestCode);
        assertTrue(erase.intent.getBooleanExtra("isSticker", false));
        // The eraser is built from the very intent that was started, so it sees isSticker=true;
        // its done button sets RESULT_OK and fills EraseCropActivity.resultBitmap, which the
        // sticker then takes on.
        EraseCropActivity eraser = Robolectric.buildActivity(EraseCropActivity.class, erase.intent).setup().get();
        eraser.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        shadowOf(a).receiveResult(erase.intent, Activity.RESULT_OK, null);
        assertSame(EraseCropActivity.resultBitmap, arms.getBitmap());

        // the sticker draws its bitmap into the inner square (25,25)-(39,39); touching the photo hides borders
        touch(a.findViewById(R.id.fl_save), MotionEvent.ACTION_DOWN, 1, 1);
        // Pixel (28,32) lies in the left half of the inner square (midpoint 32), so a horizontal
        // flip should turn it from red to blue.
        assertTrue(reddish(shot(arms).getPixel(28, 32)));
        a.findViewById(R.id.ll_flip).performClick();
        assertTrue(bluish(shot(arms).getPixel(28, 32)));
        ((SeekBar) a.findViewById(R.id.sb_alpha)).setProgress(100);
        assertEquals(100, Color.alpha(shot(arms).getPixel(28, 32)), 3);

        a.findViewById(R.id.ll_delete).performClick();
        // Delete removes the selected arms sticker, and the count drops from 4 to 3.
        assertEquals(3, stickers.getChildCount());
        assertEquals(-1, stickers.indexOfChild(arms));
        // a new chest brings the bar back for the sticker left selected
        Bitmap chest = sticker(a, 1).getBitmap();
        a.findViewById(R.id.ll_chest).performClick();
        tapItem(a, 1);
        waitFor(() -> sticker(a, 1).getBitmap() != chest);
        a.findViewById(R.id.ll_paint).performClick();
        // Paint now works on index 2, the arms sticker that remains, not on the chest sticker
        // whose bitmap was just replaced.
        assertSame(sticker(a, 2).getBitmap(), StickerPaintActivity.resultBitmap);
    }

    @Test
    public void moreLoadsTheRemoteGridAndPlacesATappedOverlay() {
        // The backend is started before the activity, so it is already up when more is clicked.
        TestSupport.startBackend();
        BodyStylesActivity a = start();
        a.findViewById(R.id.ll_chest).performClick();
        tapItem(a, 0);
        waitFor(() -> ((FrameLayout) a.findViewById(R.id.fl_stickers)).getChildCount() == 1);
        a.findViewById(R.id.ll_chest).performClick();
        a.findViewById(R.id.ll_more).performClick(); // while the thumbnails still load
        RecyclerView grid = a.findViewById(R.id.rv_images);
        RecyclerView.Adapter<?> local = grid.getAdapter();
        assertEquals(15, local.getItemCount()); // what a layout pass reads until the remote list arrives
        // The adapter instance itself is replaced when the remote list arrives, so a new instance
        // marks the switch; the remote chest list has 2 entries.
        waitFor(() -> grid.getAdapter() != local);
        assertEquals(2, grid.getAdapter().getItemCount());
        tapItem(a, 1);
        // Width 32 is the sign that the remote bitmap has reached the existing sticker, which is
        // reused rather than joined by a second one.
        waitFor(() -> sticker(a, 0).getBitmap().getWidth() == 32);
        Bitmap remote = sticker(a, 0).getBitmap();
        assertEquals(1, ((FrameLayout) a.findViewById(R.id.fl_stickers)).getChildCount());
        // chest2 is s4.png: an opaque shape in #3C3C46 on transparency
        assertEquals(32, remote.getWidth());
        assertEquals(0xFF3C3C46, remote.getPixel(16, 16));
    }

    @Test
    public void moreWithoutNetworkSaysSoAndLoadsNothing() {
        BodyStylesActivity a = start();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline: a toast appears, and the grid keeps the 14
        // local arms items.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.ll_arms).performClick();
        a.findViewById(R.id.ll_more).performClick();
        assertEquals("Plz Check your network connection!", ShadowToast.getTextOfLatestToast());
        assertEquals(14, ((RecyclerView) a.findViewById(R.id.rv_images)).getAdapter().getItemCount());
    }

    @Test
    public void firstSaveFlattensAndRefineReshapeRestoreWarpThePixels() {
        BodyStylesActivity a = start();
        // The first image_save click does not save; it shows the slim view and the subcategory
        // bar.
        a.findViewById(R.id.image_save).performClick();
        View slim = a.findViewById(R.id.slim_view);
        assertEquals(View.VISIBLE, slim.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_subcategory_main).getVisibility());
        waitFor(() -> slim.getWidth() == W);
        Bitmap before = shot(slim);
        // The red|blue edge sits near x=100 on both rows, with red to its left, before any warp.
        assertTrue(reddish(before.getPixel(96, 170)) && bluish(before.getPixel(104, 50)));

        // refine pushes the picture away from the finger: the red|blue edge moves left of the touch
        a.findViewById(R.id.ll_refine).performClick();
        // Twenty-five moves at a fixed point repeat the push at one spot until the edge is driven
        // left past x=96.
        touch(slim, MotionEvent.ACTION_DOWN, 115, 170);
        for (int i = 0; i < 25; i++) {
            touch(slim, MotionEvent.ACTION_MOVE, 115, 170);
        }
        touch(slim, MotionEvent.ACTION_UP, 115, 170);
        assertTrue(bluish(shot(slim).getPixel(96, 170)));

        // restore brings it back towards the original
        a.findViewById(R.id.ll_restore).performClick();
        // The first of the 15 events is the down and the rest are moves at the same spot; no up is
        // sent.
        for (int i = 0; i < 15; i++) {
            touch(slim, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 115, 170);
        }
        assertTrue(reddish(shot(slim).getPixel(96, 170)));

        // reshape drags the picture along the finger: the edge follows a drag to the right
        a.findViewById(R.id.ll_reshape).performClick();
        touch(slim, MotionEvent.ACTION_DOWN, 100, 50);
        // The drag moves in 2 px steps from 102 to 140. Red reaches x=104 on row 50, while row
        // 200, far from the finger, stays blue there, so the effect is local.
        for (int x = 102; x <= 140; x += 2) {
            touch(slim, MotionEvent.ACTION_MOVE, x, 50);
        }
        Bitmap after = shot(slim);
        assertTrue(reddish(after.getPixel(104, 50)));
        assertTrue(bluish(after.getPixel(104, 200)));
    }

    @Test
    public void heightStretchesTheBodyAndDoneBringsItBack() {
        BodyStylesActivity a = start();
        a.findViewById(R.id.image_save).performClick();
        waitFor(() -> a.findViewById(R.id.slim_view).getWidth() == W);
        // Height writes the current picture as wrapImage.jpg in the private imageDir, passes its
        // path in the str extra, and uses request code 1.
        a.findViewById(R.id.ll_height).performClick();
        ShadowActivity.IntentForResult height = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(HeightActivity.class.getName(), height.intent.getComponent().getClassName());
        assertEquals(1, height.requestCode);
        String path = height.intent.getStringExtra("str");
        assertEquals(new File(a.getDir("imageDir", Context.MODE_PRIVATE), "wrapImage.jpg").getPath(), path);
        Bitmap jpg = BitmapFactory.decodeFile(path);
        assertEquals(W, jpg.getWidth());
        assertTrue(reddish(jpg.getPixel(20, 120)) && bluish(jpg.getPixel(180, 120)));

        // Built from the same intent, HeightActivity reads the JPEG that was just written.
        HeightActivity h = Robolectric.buildActivity(HeightActivity.class, height.intent).setup().get();
        waitFor(() -> h.findViewById(R.id.sb_height) != null);
        ((SeekBar) h.findViewById(R.id.sb_height)).setProgress(100);
        h.findViewById(R.id.btn_height_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(h).getResultCode());
        assertTrue(h.isFinishing());
        // the middle third grows by half; kept within the photo's height, so the body is slimmer and taller
        Bitmap taller = BodyStylesActivity.pendingBitmap;
        // With H=240 the middle 80 rows become 120, for 280 in all; scaling back to 240 turns
        // width 200 into 200·240/280 ≈ 171, which is W*6/7.
        assertEquals(H, taller.getHeight());
        assertEquals(W * 6 / 7, taller.getWidth(), 1);

        // Once RESULT_OK is fed back, the slim view takes pendingBitmap and resizes to its
        // narrower width before the pixel check.
        shadowOf(a).receiveResult(height.intent, Activity.RESULT_OK, null);
        View slim = a.findViewById(R.id.slim_view);
        waitFor(() -> slim.getWidth() == taller.getWidth());
        Bitmap shown = shot(slim);
        assertTrue(reddish(shown.getPixel(20, 120)) && bluish(shown.getPixel(taller.getWidth() - 20, 120)));
    }

    @Test
    public void secondSaveStoresMyImageAndSaveOrBackReturnToTheHub() {
        BodyStylesActivity a = start();
        a.findViewById(R.id.image_save).performClick();
        waitFor(() -> a.findViewById(R.id.slim_view).getWidth() == W);
        // The second click stores the picture and finishes, with MainActivity2 as the next screen.
        a.findViewById(R.id.image_save).performClick();
        waitFor(a::isFinishing);
        assertEquals(MainActivity2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // TestSupport.myImage() is expected to give the stored picture at the full 200-by-240 size
        // with both colours in place.
        Bitmap saved = TestSupport.myImage();
        assertEquals(W, saved.getWidth());
        assertEquals(H, saved.getHeight());
        assertTrue(reddish(saved.getPixel(20, 120)) && bluish(saved.getPixel(180, 120)));

        BodyStylesActivity b = start();
        // Back does not finish at once: it opens an Exit? dialog, and only its positive button
        // finishes and starts MainActivity2.
        b.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        Button exit = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        exit.performClick();
        // Idling the main looper lets work posted by the click run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isFinishing());
        assertEquals(MainActivity2.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void heightStretchesOrShrinksTheMiddleThirdWithinThePhotoHeight() throws Exception {
        // Each clip narrows the area the next fill covers, so rows 0–99 end red, rows 100–199
        // green and rows 200–299 blue.
        Bitmap stripes = Bitmap.createBitmap(120, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(stripes);
        c.drawColor(Color.BLUE);
        c.clipRect(0, 0, 120, 200);
        c.drawColor(Color.GREEN);
        c.clipRect(0, 0, 120, 100);
        c.drawColor(Color.RED);
        File png = new File(TestSupport.context().getCacheDir(), "stripes.png");
        TestSupport.writePng(stripes, png.getPath());
        // Each case gives progress, expected width, expected height, a row to sample and its
        // colour. Progress 0 halves the middle third: 100+50+100=250 rows at width 120, and row
        // 160 is already blue. Progress 100 grows it to 150 rows, 350 in all, and scaling to 300
        // gives width 120·6/7 ≈ 103 with green spanning about rows 86–214, so rows 92 and 208 are
        // green.
        int[][] cases = {{0, 120, 250, 160, Color.BLUE}, {100, 103, 300, 92, Color.GREEN}, {100, 103, 300, 208, Color.GREEN}};
        for (int[] k : cases) {
            HeightActivity h = Robolectric.buildActivity(HeightActivity.class,
                    new Intent().putExtra("str", png.getPath())).setup().get();
            ((SeekBar) h.findViewById(R.id.sb_height)).setProgress(k[0]);
            h.findViewById(R.id.btn_height_done).performClick();
            // pendingBitmap is read straight after the click with no idling, so the stretch is
            // computed inside the click itself.
            Bitmap out = BodyStylesActivity.pendingBitmap;
            assertEquals(k[1], out.getWidth(), 1);
            assertEquals(k[2], out.getHeight());
            assertEquals(k[4], out.getPixel(out.getWidth() / 2, k[3]));
        }
    }
}
