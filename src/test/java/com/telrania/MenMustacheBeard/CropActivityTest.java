/*
 * Robolectric tests cover the cut-out flow: the lasso in CropActivity, the traced and feathered
 * crop in FreeCropActivity, and the erase and restore brush in EraseCropActivity, including its
 * sticker mode. Outlines are drawn as sequences of synthetic touches. Results are checked through
 * pixels of the static bitmaps the screens share, of the PNG written to the private imageDir, and
 * of the bitmap shown in the eraser's ImageView. Both crop screens finish and start
 * EraseCropActivity, which then either starts BackgroundsActivity or, in sticker mode, returns
 * RESULT_OK. Touch, render and wait helpers are imported from BodyStylesActivityTest.
 */
package com.telrania.MenMustacheBeard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telrania.MenMustacheBeard.activities.BackgroundsActivity;
import com.telrania.MenMustacheBeard.activities.CropActivity;
import com.telrania.MenMustacheBeard.activities.EraseCropActivity;
import com.telrania.MenMustacheBeard.activities.FreeCropActivity;
import com.telrania.MenMustacheBeard.activities.MainActivity2;
import com.telrania.MenMustacheBeard.view.BrushView;
import com.telrania.MenMustacheBeard.view.SomeView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.telrania.MenMustacheBeard.BodyStylesActivityTest.shot;
import static com.telrania.MenMustacheBeard.BodyStylesActivityTest.touch;
import static com.telrania.MenMustacheBeard.BodyStylesActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    // a finger tracing the rectangle (l,t)-(r,b) clockwise from its top-left corner, lifted short of the start
    private static void trace(View v, int l, int t, int r, int b) {
        touch(v, MotionEvent.ACTION_DOWN, l, t);
        for (int x = l + 10; x <= r; x += 10) touch(v, MotionEvent.ACTION_MOVE, x, t);
        for (int y = t + 10; y <= b; y += 10) touch(v, MotionEvent.ACTION_MOVE, r, y);
        for (int x = r - 10; x >= l; x -= 10) touch(v, MotionEvent.ACTION_MOVE, x, b);
        // Points fall every 10 px, and the left side stops above t+20, so the path stays open; for
        // (70,70)-(250,330) the last move is (70,100) and the lift is at (70,90).
        for (int y = b - 10; y > t + 20; y -= 10) touch(v, MotionEvent.ACTION_MOVE, l, y);
        touch(v, MotionEvent.ACTION_UP, l, t + 20);
    }

    private static String started(android.app.Activity a) {
        // Peeks, so the intent stays queued for a later getNextStartedActivity; gives null when
        // nothing was started.
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static Bitmap shown(EraseCropActivity e) {
        // Assumes the eraser's ImageView holds a BitmapDrawable, and returns the bitmap being
        // edited.
        return ((BitmapDrawable) ((ImageView) e.findViewById(R.id.iv_erase)).getDrawable()).getBitmap();
    }

    private static boolean red(int c) {
        // Stricter than the checks in BodyStylesActivityTest: alpha above 240, the main channel
        // above 230 and the other under 30.
        return Color.alpha(c) > 240 && Color.red(c) > 230 && Color.blue(c) < 30;
    }

    private static boolean blue(int c) {
        return Color.alpha(c) > 240 && Color.blue(c) > 230 && Color.red(c) < 30;
    }

    // one short brush stroke over the bitmap point (bx,by); the brush works offsetY above the finger
    private static void brush(EraseCropActivity e, float bx, float by) {
        // mapPoints converts the bitmap point into view coordinates through the image matrix, so
        // the stroke hits (bx,by) however the image is fitted.
        float[] p = {bx, by};
        ((ImageView) e.findViewById(R.id.iv_erase)).getImageMatrix().mapPoints(p);
        BrushView brush = e.findViewById(R.id.brush_erase);
        // The stroke runs from 3 px left of the point to 3 px right, so it is 6 px long and
        // centred on the point.
        touch(brush, MotionEvent.ACTION_DOWN, p[0] - 3, p[1] + brush.offsetY);
        touch(brush, MotionEvent.ACTION_MOVE, p[0] + 3, p[1] + brush.offsetY);
        touch(brush, MotionEvent.ACTION_UP, p[0] + 3, p[1] + brush.offsetY);
    }

    @Test
    public void lassoCutsOutTheInsideSavesItAndOpensEraseCrop() {
        TestSupport.givenPhoto(320, 400);
        MainActivity2 hub = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Crop from the hub fills the static CropActivity.imageBitmap before the crop screen is
        // built, as the width check shows.
        hub.findViewById(R.id.btn_crop).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(320, CropActivity.imageBitmap.getWidth());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        crop.findViewById(R.id.help).performClick();
        // Clicking help hides it.
        assertEquals(View.GONE, crop.findViewById(R.id.help).getVisibility());
        trace(crop.findViewById(R.id.imagecrop), 70, 70, 250, 330);
        crop.findViewById(R.id.cropButton).performClick();
        waitFor(crop::isFinishing);
        assertEquals(EraseCropActivity.class.getName(), started(crop));

        // inside kept (60 px from the feathered edge), outside and the corner wedge towards (0,0) transparent
        Bitmap cut = CropActivity.imageBitmap;
        // The traced box spans x 70–250 and y 70–330; on row 200, x=130 and x=190 lie inside, on
        // either side of the 160 midline, so one is red and one blue.
        assertTrue(red(cut.getPixel(130, 200)) && blue(cut.getPixel(190, 200)));
        for (int[] p : new int[][]{{10, 200}, {310, 200}, {160, 10}, {160, 395}, {35, 35}}) {
            assertTrue(Color.alpha(cut.getPixel(p[0], p[1])) < 8);
        }
        // The cut is also written as a PNG, and matching pixels, transparent ones included, show
        // the alpha survives the file.
        Bitmap png = BitmapFactory.decodeFile(new File(crop.getDir("imageDir", Context.MODE_PRIVATE),
                "Erased resized image.png").getPath());
        assertEquals(cut.getPixel(130, 200), png.getPixel(130, 200));
        assertEquals(cut.getPixel(10, 200), png.getPixel(10, 200));

        // The eraser built from the started intent shows that same cut.
        EraseCropActivity erase = Robolectric.buildActivity(EraseCropActivity.class,
                shadowOf(crop).getNextStartedActivity()).setup().get();
        assertEquals(cut.getPixel(130, 200), shown(erase).getPixel(130, 200));
        assertEquals(cut.getPixel(10, 200), shown(erase).getPixel(10, 200));
    }

    @Test
    public void lassoResetRotateFlipAndBack() {
        TestSupport.givenPhoto(320, 400);
        CropActivity.imageBitmap = TestSupport.myImage();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        View view = crop.findViewById(R.id.imagecrop);
        View rotate = crop.findViewById(R.id.rotatebtn);
        // Rotation runs 90, 180, 270, 360 and then back to 90 on the fifth click, so 360 is kept
        // rather than reset to 0.
        rotate.performClick();
        assertEquals(90f, view.getRotation(), 0);
        rotate.performClick();
        rotate.performClick();
        rotate.performClick();
        assertEquals(360f, view.getRotation(), 0);
        rotate.performClick();
        assertEquals(90f, view.getRotation(), 0);
        crop.findViewById(R.id.flipbtn).performClick();
        // Flip mirrors the bitmap itself and not only the view: red moves from x=10 to x=310.
        assertTrue(blue(CropActivity.imageBitmap.getPixel(10, 200)) && red(CropActivity.imageBitmap.getPixel(310, 200)));

        // reset forgets the outline: nothing to crop, and the next outline closes on its own start
        trace(view, 20, 20, 120, 120);
        crop.findViewById(R.id.resetbtn).performClick();
        // The outline lives in the static SomeView2.points, which reset empties; it is not tied to
        // one activity instance.
        assertTrue(SomeView2.points.isEmpty());
        crop.findViewById(R.id.cropButton).performClick();
        assertEquals("Plz select the image to crop", ShadowToast.getTextOfLatestToast());
        // This outline runs down, left and up from (300,150) and ends at (150,150), so its top
        // side is never drawn.
        touch(view, MotionEvent.ACTION_DOWN, 300, 150);
        for (int y = 160; y <= 380; y += 10) touch(view, MotionEvent.ACTION_MOVE, 300, y);
        for (int x = 290; x >= 150; x -= 10) touch(view, MotionEvent.ACTION_MOVE, x, 380);
        for (int y = 370; y >= 150; y -= 10) touch(view, MotionEvent.ACTION_MOVE, 150, y);
        touch(view, MotionEvent.ACTION_UP, 150, 150);
        crop.findViewById(R.id.cropButton).performClick();
        waitFor(crop::isFinishing);
        // the cut comes out turned a quarter clockwise, as the view showed it: (x, y) is now at (399 - y, x)
        assertEquals(400, CropActivity.imageBitmap.getWidth());
        // Under that mapping, (134,225) comes from (225,265) and (294,150) comes from (150,105).
        assertTrue(Color.alpha(CropActivity.imageBitmap.getPixel(134, 225)) > 240);
        assertTrue(Color.alpha(CropActivity.imageBitmap.getPixel(294, 150)) < 30);

        CropActivity other = Robolectric.buildActivity(CropActivity.class).setup().get();
        other.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        // Exit from the crop screen finishes with RESULT_OK as its result code.
        assertEquals(CropActivity.RESULT_OK, shadowOf(other).getResultCode());
    }

    @Test
    public void anOutlineLiftedEarlyClosesOnItsOwnStart() {
        TestSupport.givenPhoto(320, 400);
        CropActivity.imageBitmap = TestSupport.myImage();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        View view = crop.findViewById(R.id.imagecrop);
        // Down, one move and the up give the triangle (310,20), (310,390), (20,390). On row 330
        // the closing side sits near x=67, so (250,330) is inside; on row 100 it sits near x=247,
        // so (100,100) is outside.
        touch(view, MotionEvent.ACTION_DOWN, 310, 20); // a quick stroke: too few points to be closed for the user
        touch(view, MotionEvent.ACTION_MOVE, 310, 390);
        touch(view, MotionEvent.ACTION_UP, 20, 390);
        crop.findViewById(R.id.cropButton).performClick();
        waitFor(crop::isFinishing);
        assertTrue(Color.alpha(CropActivity.imageBitmap.getPixel(250, 330)) > 240);
        assertTrue(Color.alpha(CropActivity.imageBitmap.getPixel(100, 100)) < 8); // between the corner and the cut
    }

    @Test
    public void freeCropCutsWithTheFeatherSetByTheBlurBar() {
        TestSupport.givenPhoto(300, 400);
        FreeCropActivity f = Robolectric.buildActivity(FreeCropActivity.class).setup().get();
        // Loading is over once loadbaritem is hidden.
        waitFor(() -> f.findViewById(R.id.loadbaritem).getVisibility() == View.GONE);
        View view = f.findViewById(R.id.finalImage);
        // The first tap only hides the instruction image; the outline is traced after it.
        touch(view, MotionEvent.ACTION_DOWN, 160, 200);
        assertEquals(View.GONE, f.findViewById(R.id.image_instruction).getVisibility());
        touch(view, MotionEvent.ACTION_UP, 160, 200);
        trace(view, 70, 70, 250, 340);
        f.findViewById(R.id.ll_blur).performClick();
        SeekBar bar = f.findViewById(R.id.sb_blur);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // 20 px inside the left edge: soft with the default radius 40, solid with radius 8
        int soft = Color.alpha(shot(view).getPixel(90, 200));
        bar.setProgress(8);
        int sharp = Color.alpha(shot(view).getPixel(90, 200));
        // The message prints both alphas if the check fails.
        assertTrue(soft + " " + sharp, soft < 230 && sharp > 250);
        f.findViewById(R.id.ll_crop).performClick();
        assertTrue(f.isFinishing());
        assertEquals(EraseCropActivity.class.getName(), started(f));

        Bitmap cut = shown(Robolectric.buildActivity(EraseCropActivity.class,
                shadowOf(f).getNextStartedActivity()).setup().get());
        // ox is half the gap between the display width and the cut width, the offset of the
        // centred cut; subtracting it turns the traced view x into a cut x.
        int ox = (f.getResources().getDisplayMetrics().widthPixels - cut.getWidth()) / 2;
        assertTrue(red(cut.getPixel(110 - ox, 200)) && blue(cut.getPixel(210 - ox, 200)));
        // x=70 lies on the traced left edge, so it is partly transparent; x=45 to the left and row
        // 30 above the top edge at 70 are fully cleared.
        int edge = Color.alpha(cut.getPixel(70 - ox, 200));
        assertTrue("edge " + edge, edge > 20 && edge < 235);
        assertEquals(0, Color.alpha(cut.getPixel(45 - ox, 200)));
        assertEquals(0, Color.alpha(cut.getPixel(160 - ox, 30)));
    }

    @Test
    public void freeCropFlipRotateAndResetStartOver() {
        TestSupport.givenPhoto(300, 400);
        FreeCropActivity f = Robolectric.buildActivity(FreeCropActivity.class).setup().get();
        waitFor(() -> f.findViewById(R.id.loadbaritem).getVisibility() == View.GONE);
        View view = f.findViewById(R.id.finalImage);
        touch(view, MotionEvent.ACTION_DOWN, 160, 200);
        touch(view, MotionEvent.ACTION_UP, 160, 200);
        // Unflipped, red is on the left and blue on the right.
        assertTrue(red(shot(view).getPixel(40, 200)) && blue(shot(view).getPixel(280, 200)));
        f.findViewById(R.id.ll_flip).performClick();
        assertTrue(blue(shot(view).getPixel(40, 200)) && red(shot(view).getPixel(280, 200)));
        // rotation turns the original a quarter clockwise: the left (red) half is on top, fitted to the width
        f.findViewById(R.id.ll_rotate).performClick();
        Bitmap turned = shot(view);
        assertTrue(red(turned.getPixel(160, 150)) && blue(turned.getPixel(160, 270)));
        // Red at both x=2 and x=317 on row 150 shows the turned picture spans the view's width.
        assertTrue(red(turned.getPixel(2, 150)) && red(turned.getPixel(317, 150)));

        trace(view, 70, 120, 250, 300);
        // After reset there is nothing to crop: a toast appears and the activity stays open.
        f.findViewById(R.id.ll_reset).performClick();
        f.findViewById(R.id.ll_crop).performClick();
        assertEquals("Please Crop the Image...", ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());
        TestSupport.render(view, view.getWidth(), 300); // a window shorter than the screen: trace near its bottom
        // The bottom side at 290 stays inside the 300 px view.
        trace(view, 70, 120, 250, 290);
        f.findViewById(R.id.ll_crop).performClick();
        assertTrue(f.isFinishing());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void eraseBrushKeepsItsSizeOnALowDensityScreen() {
        Bitmap cut = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        new Canvas(cut).drawColor(Color.RED);
        // The cut is handed over statically, and with no isSticker extra the screen runs in its
        // normal mode.
        EraseCropActivity.setSourceBitmap(cut);
        EraseCropActivity e = Robolectric.buildActivity(EraseCropActivity.class).setup().get();
        brush(e, 100, 100);
        assertEquals(0, Color.alpha(shown(e).getPixel(100, 112)));
    }

    @Test
    public void eraseCropBrushErasesRestoresAndDoneSavesForBackgrounds() {
        Bitmap cut = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        new Canvas(cut).drawColor(Color.RED);
        // Columns 0–19 start transparent; they must still be transparent after done, as the check
        // at (5,100) asserts.
        for (int y = 0; y < 200; y++) for (int x = 0; x < 20; x++) cut.setPixel(x, y, Color.TRANSPARENT);
        EraseCropActivity.setSourceBitmap(cut);
        EraseCropActivity e = Robolectric.buildActivity(EraseCropActivity.class).setup().get();
        brush(e, 100, 100);
        assertEquals(0, Color.alpha(shown(e).getPixel(100, 100)));
        // (100,160), 60 px below the stroke, stays red, which bounds the brush.
        assertTrue(red(shown(e).getPixel(100, 160)));
        // In restore mode the same stroke brings back the red that was erased at (100,100).
        e.findViewById(R.id.btn_restore).performClick();
        brush(e, 100, 100);
        assertTrue(red(shown(e).getPixel(100, 100)));
        e.findViewById(R.id.btn_erase).performClick();
        brush(e, 150, 150);
        e.findViewById(R.id.btn_done).performClick();
        assertEquals(BackgroundsActivity.class.getName(), started(e));
        assertTrue(e.isFinishing());
        Bitmap saved = TestSupport.myImage();
        // The saved image keeps the erase at (150,150), the restored pixel at (100,100) and the
        // transparency that was already there.
        assertEquals(0, Color.alpha(saved.getPixel(150, 150)));
        assertEquals(0, Color.alpha(saved.getPixel(5, 100)));
        assertTrue(red(saved.getPixel(100, 100)));
    }

    @Test
    public void eraseCropInStickerModeReturnsTheErasedSticker() {
        Bitmap sticker = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        new Canvas(sticker).drawColor(Color.RED);
        EraseCropActivity.setSourceBitmap(sticker);
        // With isSticker=true, done returns a result instead of starting BackgroundsActivity.
        EraseCropActivity e = Robolectric.buildActivity(EraseCropActivity.class,
                new Intent().putExtra("isSticker", true)).setup().get();
        brush(e, 50, 50);
        e.findViewById(R.id.btn_done).performClick();
        assertTrue(e.isFinishing());
        assertEquals(EraseCropActivity.RESULT_OK, shadowOf(e).getResultCode());
        assertNull(started(e));
        assertEquals(0, Color.alpha(EraseCropActivity.resultBitmap.getPixel(50, 50)));
        assertTrue(red(EraseCropActivity.resultBitmap.getPixel(2, 2)));
        // The bitmap given to setSourceBitmap is still red where the erase happened, so erasing
        // does not write into it.
        assertTrue(red(sticker.getPixel(50, 50)));
    }
}
