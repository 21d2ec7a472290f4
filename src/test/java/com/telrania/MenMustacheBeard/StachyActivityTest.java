/*
 * Tests the sticker editing screen over the saved photo and holds helpers that another editor's
 * test reuses. The helpers open the screen with a red-and-blue "MyImage", pick grid items from
 * tabs and read the sticker views in the sticker box. They also drive the paint and erase screens,
 * which pass bitmaps both ways through static fields. Items of the same category replace that
 * category's sticker in place, while lens items add up. Other tests cover a remote category list,
 * the sticker bar's flip, fade and delete, saving the flattened box, and leaving with back. Colour
 * checks compare rendered pixels with the photo colour blended under the sticker's alpha, as over
 * computes it.
 */
package com.telrania.MenMustacheBeard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.MenMustacheBeard.activities.EraseCropActivity;
import com.telrania.MenMustacheBeard.activities.MainActivity2;
import com.telrania.MenMustacheBeard.activities.StachyActivity;
import com.telrania.MenMustacheBeard.activities.StickerPaintActivity;
import com.telrania.MenMustacheBeard.utils.ViewUtils;
import com.telrania.MenMustacheBeard.view.NewStickerView;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StachyActivityTest {
    /**
     * The photo from open is RED on the left and BLUE on the right; twoTone stickers use GREEN and
     * YELLOW.
     */
    static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN, YELLOW = Color.YELLOW;

    /**
     * The paint and erase screens pass bitmaps through static fields that outlive a test, so
     * nulling them first keeps one test's leftover bitmap from passing as another's result.
     */
    @Before
    public void clearHandOffs() {
        StickerPaintActivity.resultBitmap = null;
        EraseCropActivity.resultBitmap = null;
    }

    // ---- helpers, shared with AccesoriesActivityTest ----

    static void await(BooleanSupplier done) {
        // Fails rather than hangs if done is still false after 20000; callers pass () -> true
        // after clicks and touches to give pending work a turn before they read state.
        assertTrue(TestSupport.idleUntil(done, 20000));
    }

    /** Each tab shows its local grid of the given size; an item becomes a sticker, a second one of its kind replaces it. */
    static void checkGridsAndReplace(Activity a, int[] tabs, int[] sizes, int kindTab, String kind, int firstItem) {
        // Each tab must show the grid with its first cell drawn and the expected item count; the
        // wait is on the drawable because a cell can be bound before its image is set.
        RecyclerView grid = a.findViewById(R.id.rv_items);
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            await(() -> cell(grid, 0) != null && cell(grid, 0).getDrawable() != null);
            assertEquals(View.VISIBLE, grid.getVisibility());
            assertEquals(sizes[i], grid.getAdapter().getItemCount());
        }
        // Choosing an item hides the grid and places the item's own drawable, compared pixel for
        // pixel, as the first sticker at alpha 225.
        pick(a, kindTab, 0);
        assertEquals(View.GONE, grid.getVisibility());
        NewStickerView sticker = stickers(a).get(0);
        Bitmap first = sticker.getBitmap();
        assertTrue(first.sameAs(BitmapFactory.decodeResource(a.getResources(), firstItem)));
        assertEquals(225, sticker.getBitmapAlpha());
        // A second item of the same kind keeps the same view and the single key, swapping only its
        // bitmap.
        pick(a, kindTab, 1);
        assertEquals(List.of(kind), keys(a));
        assertSame(sticker, stickers(a).get(0));
        assertNotSame(first, sticker.getBitmap());
    }

    /** As the hub opens the screen: photo saved as "MyImage" (red left, blue right), plain intent. */
    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, 200);
    }

    static <T extends Activity> T open(Class<T> screen, int photoWidth) {
        // The photo is photoWidth by 200; checkSave passes 150, so the saved size comes from
        // scaling a non-square photo.
        TestSupport.givenPhoto(photoWidth, 200);
        T a = Robolectric.buildActivity(screen).setup().get();
        // Waits until the capture box is laid out, because shot renders it at its measured size
        // and a zero width would leave nothing to sample.
        await(() -> a.findViewById(R.id.rl_save).getWidth() > 0);
        return a;
    }

    static List<NewStickerView> stickers(Activity a) {
        // Reads the stickers straight from the box's children in drawing order, so the last one is
        // drawn on top; every child is cast to NewStickerView.
        ViewGroup box = a.findViewById(R.id.fl_stickers);
        List<NewStickerView> list = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            list.add((NewStickerView) box.getChildAt(i));
        }
        return list;
    }

    static List<String> keys(Activity a) {
        List<String> list = new ArrayList<>();
        stickers(a).forEach(s -> list.add(s.getKeyValue()));
        return list;
    }

    static ImageView cell(RecyclerView grid, int pos) {
        // Null while the adapter position has no bound view holder, for example before layout or
        // off screen, so callers wait for a non-null cell before clicking.
        RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(pos);
        return h == null ? null : h.itemView.findViewById(R.id.image_rv_images);
    }

    /** Opens a tab and taps the grid's item pos. */
    static void pick(Activity a, int tab, int pos) {
        a.findViewById(tab).performClick();
        RecyclerView grid = a.findViewById(R.id.rv_items);
        await(() -> cell(grid, pos) != null);
        cell(grid, pos).performClick();
        // Lets work posted by the click run before the caller reads the stickers.
        await(() -> true);
    }

    /** Taps a remote item whose image is no longer in memory and lets the garbage collector run while it loads. */
    static void tapUncached(Activity a, View item, String image) {
        // Drops Picasso's memory-cache entry for this URL so the click must load the image again;
        // the garbage collector then runs three times with 100 ms pauses while that load is in
        // flight, and the caller waits for the sticker afterwards.
        Picasso.with(a).invalidate("http://localhost:1337/files/" + image);
        item.performClick();
        for (int i = 0; i < 3; i++) {
            System.gc();
            SystemClock.sleep(100);
        }
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the view's centre, with no movement, makes a tap that
        // selects the sticker rather than dragging it.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        await(() -> true);
    }

    static Bitmap twoTone(int left, int right) {
        // 200 by 200, with the left colour in x 0..99 and the right colour in x 100..199, so a
        // horizontal flip swaps which side shows which colour.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(left);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, right);
            }
        }
        return b;
    }

    /** Paint button: the selected sticker goes to StickerPaintActivity, which hands back recoloured. */
    static NewStickerView paint(Activity a, Bitmap recoloured) {
        // Paint acts on the last child, the topmost sticker, which the tests arrange to be the
        // selected one.
        NewStickerView sticker = stickers(a).get(stickers(a).size() - 1);
        a.findViewById(R.id.ll_paint).performClick();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(StickerPaintActivity.class.getName(), req.intent.getComponent().getClassName());
        // Request code 1 for paint and 2 for erase keep the two results apart.
        assertEquals(1, req.requestCode);
        // The screen hands the sticker's own bitmap over through the static field; the test then
        // puts recoloured there, as the paint screen's output.
        assertSame(sticker.getBitmap(), StickerPaintActivity.resultBitmap);
        StickerPaintActivity.resultBitmap = recoloured;
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
        // The sticker view takes the new bitmap's size, so its width reaching the bitmap's 200
        // shows the result was applied.
        await(() -> sticker.getWidth() == recoloured.getWidth());
        assertSame(recoloured, sticker.getBitmap());
        return sticker;
    }

    /** Erase button: opens EraseCropActivity in sticker mode with request code 2. */
    static Intent eraseRequest(Activity a) {
        a.findViewById(R.id.ll_erase).performClick();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(EraseCropActivity.class.getName(), req.intent.getComponent().getClassName());
        assertTrue(req.intent.getBooleanExtra("isSticker", false));
        assertEquals(2, req.requestCode);
        return req.intent;
    }

    /** What the capture box (photo + stickers) shows now. */
    static Bitmap shot(Activity a) {
        View box = a.findViewById(R.id.rl_save);
        // Draws the box at its current size, so a visible selection frame and its knobs appear in
        // the picture too.
        return TestSupport.render(box, box.getWidth(), box.getHeight());
    }

    /** Pixel at (dx, dy) from the centre, where stickers sit. */
    static int px(Bitmap b, int dx, int dy) {
        // Stickers sit at the box centre, so (-40, 0) lands in a sticker's left half and (40, 0)
        // in its right.
        return b.getPixel(b.getWidth() / 2 + dx, b.getHeight() / 2 + dy);
    }

    /**
     * Blends src over dst per channel with alpha out of 255 and integer division; e.g. over(GREEN,
     * RED, 225) gives red 255 * 30 / 255 = 30, green 255 * 225 / 255 = 225, blue 0, so rgb(30,
     * 225, 0).
     */
    static int over(int src, int dst, int alpha) {
        return Color.rgb((Color.red(src) * alpha + Color.red(dst) * (255 - alpha)) / 255,
                (Color.green(src) * alpha + Color.green(dst) * (255 - alpha)) / 255,
                (Color.blue(src) * alpha + Color.blue(dst) * (255 - alpha)) / 255);
    }

    /**
     * Tighter than PreviewActivityTest.near because these images are drawn, not JPEG-compressed:
     * each channel must differ by under 8 and actual must be fully opaque, while expected's alpha
     * is not checked.
     */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 8 && Color.alpha(actual) == 255
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
    }

    static void assertColor(int expected, int actual) {
        // The failure message shows both colours as eight-digit ARGB hex.
        assertTrue(String.format("expected #%08x, got #%08x", expected, actual), near(expected, actual));
    }

    /** Along the middle row: where the sticker's colour starts, as a fraction of the red|blue photo's width. */
    static float stickerLeftAcrossPhoto(Bitmap b, int sticker) {
        // One pass over the middle row: photoLeft is the first red pixel, stickerLeft the first
        // pixel near the sticker colour, photoRight the last blue pixel; red from 10, blue last at
        // 189 and the sticker from 64 give (64 - 10) / 179 ≈ 0.30.
        int y = b.getHeight() / 2, photoLeft = -1, photoRight = -1, stickerLeft = -1;
        for (int x = 0; x < b.getWidth(); x++) {
            int c = b.getPixel(x, y);
            photoLeft = photoLeft < 0 && near(RED, c) ? x : photoLeft;
            stickerLeft = stickerLeft < 0 && near(sticker, c) ? x : stickerLeft;
            photoRight = near(BLUE, c) ? x : photoRight;
        }
        return (stickerLeft - photoLeft) / (float) (photoRight - photoLeft);
    }

    /**
     * Save: photo and stickers, borders hidden, become "MyImage" at the box's given size, as the screen showed them
     * with the bars; the new hub shows it.
     */
    static void checkSave(Activity a) {
        // Uses the category tab of whichever screen a is, then recolours the sticker green on the
        // left and yellow on the right so its halves can be told apart on the photo.
        pick(a, tabOf(a), 0);
        NewStickerView sticker = paint(a, twoTone(GREEN, YELLOW));
        tap(sticker);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_sb_alpha).getVisibility());
        sticker.setBorderVisibility(false); // its white frame would hide its edge
        // The sticker's position as a fraction of the photo, measured with the frame hidden, is
        // compared after saving, so the saved image must keep the on-screen placement at its own
        // scale.
        float onScreen = stickerLeftAcrossPhoto(shot(a), over(GREEN, RED, 225));
        sticker.setBorderVisibility(true); // selected again: the save must hide the frame itself
        Bitmap photo = TestSupport.myImage();
        assertColor(RED, px(photo, -40, -40)); // the photo: not saved yet
        a.findViewById(R.id.iv_save).performClick();
        await(a::isFinishing);
        Intent hub = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), hub.getComponent().getClassName());
        Bitmap saved = TestSupport.myImage();
        // The expected size is whatever ViewUtils.computeScaledSize returns for the original photo
        // with the argument 120; the saved file must match that pair exactly.
        int[] given = new ViewUtils(a).computeScaledSize(photo, 120);
        assertArrayEquals(given, new int[]{saved.getWidth(), saved.getHeight()});
        assertColor(over(GREEN, RED, 225), px(saved, -40, -40));
        assertColor(over(YELLOW, BLUE, 225), px(saved, 40, 40));
        assertColor(RED, px(saved, -88, -88)); // the selection border's corner knob is not saved
        // A tolerance of two saved pixels, as a fraction of the saved width, allows for rounding
        // when the box is drawn at the given size.
        assertEquals(onScreen, stickerLeftAcrossPhoto(saved, over(GREEN, RED, 225)), 2f / saved.getWidth());
        Activity main = Robolectric.buildActivity(MainActivity2.class, hub).setup().get();
        ImageView shown = main.findViewById(R.id.iv_main_image);
        // The hub started by the save must show exactly the saved bitmap.
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(saved));
    }

    /** Back: "Exit?" dialog; Exit returns to the hub with "MyImage" untouched. */
    static void checkBack(Activity a) {
        pick(a, tabOf(a), 0);
        paint(a, twoTone(GREEN, YELLOW));
        a.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(a::isFinishing);
        assertEquals(MainActivity2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Bitmap kept = TestSupport.myImage();
        // Still the 200-wide photo that open wrote, red at the sampled point, so exiting saved
        // nothing even though a painted sticker was on screen.
        assertEquals(200, kept.getWidth());
        assertColor(RED, px(kept, -40, -40));
    }

    private static int tabOf(Activity a) {
        // Stachy screens use the beard tab, and any other screen the sunglass tab.
        return a instanceof StachyActivity ? R.id.ll_beard : R.id.ll_sunglass;
    }

    // ---- jobs ----

    @Test
    public void tabsShowLocalGridsAndSameKindReplacesWhileLensesAddUp() {
        StachyActivity a = open(StachyActivity.class);
        // Grid sizes per tab are the counts of local items: 22 hair, 31 beard, 32 mustache, 36
        // packs and 11 lens.
        checkGridsAndReplace(a, new int[]{R.id.ll_hair, R.id.ll_beard, R.id.ll_mustache, R.id.ll_packs, R.id.ll_lens},
                new int[]{22, 31, 32, 36, 11}, R.id.ll_hair, "Hair", R.drawable.image_hair_spiky_01);
        // Lens stickers add up instead of replacing, so two lens picks leave two "Lens" keys after
        // the hair.
        pick(a, R.id.ll_lens, 0);
        pick(a, R.id.ll_lens, 1);
        assertEquals(List.of("Hair", "Lens", "Lens"), keys(a));
    }

    @Test
    public void moreLoadsTheCategoryRemoteListAndPlacesItsImage() {
        // Starts the local backend that the More button reads its list and images from.
        TestSupport.startBackend();
        StachyActivity a = open(StachyActivity.class);
        // A local mustache is placed first so the remote one can be seen replacing it.
        pick(a, R.id.ll_mustache, 0);
        a.findViewById(R.id.ll_mustache).performClick();
        a.findViewById(R.id.ll_more).performClick();
        RecyclerView grid = a.findViewById(R.id.rv_items);
        // refCode 96: mustache.json lists s2, s1, s4
        await(() -> grid.getAdapter().getItemCount() == 3 && cell(grid, 1) != null
                && cell(grid, 0).getDrawable() != null && cell(grid, 1).getDrawable() != null);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // The colour at (16, 16) ties the first cell to the first file in the list.
        assertEquals(Color.rgb(20, 20, 20), ((BitmapDrawable) cell(grid, 0).getDrawable()).getBitmap().getPixel(16, 16));
        tapUncached(a, cell(grid, 1), "s1.png");
        // The remote image is 32 pixels wide, so the sticker's bitmap reaching width 32 marks its
        // arrival.
        await(() -> stickers(a).get(0).getBitmap().getWidth() == 32);
        assertEquals(List.of("Mustcahe"), keys(a)); // the remote moustache replaced the local one
        assertEquals(Color.rgb(0x6e, 0x46, 0x1e), stickers(a).get(0).getBitmap().getPixel(16, 16));
    }

    @Test
    public void stickerBarFlipsFadesAndDeletesTheSelectedSticker() {
        StachyActivity a = open(StachyActivity.class);
        pick(a, R.id.ll_packs, 0);
        // A packs sticker, recoloured green and yellow, centred over the red|blue photo.
        NewStickerView sticker = paint(a, twoTone(GREEN, YELLOW));
        tap(sticker);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_sticker_bar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_sb_alpha).getVisibility());
        // At (-40, 0) the green half lies over red; after a flip yellow lies there, and green
        // moves over blue at (40, 0).
        assertColor(over(GREEN, RED, 225), px(shot(a), -40, 0));
        a.findViewById(R.id.ll_flip).performClick();
        Bitmap flipped = shot(a);
        assertColor(over(YELLOW, RED, 225), px(flipped, -40, 0));
        assertColor(over(GREEN, BLUE, 225), px(flipped, 40, 0));
        ((SeekBar) a.findViewById(R.id.sb_alpha)).setProgress(100);
        // The seek bar sets the sticker alpha directly: progress 100 gives alpha 100, so the blend
        // uses 100 of 255.
        assertEquals(100, sticker.getBitmapAlpha());
        assertColor(over(YELLOW, RED, 100), px(shot(a), -40, 0));
        a.findViewById(R.id.ll_delete).performClick();
        assertEquals(0, stickers(a).size());
        // Deleting the only sticker hides the bar and leaves the bare photo.
        assertEquals(View.GONE, a.findViewById(R.id.ll_sticker_bar).getVisibility());
        assertColor(RED, px(shot(a), -40, 0));
        pick(a, R.id.ll_hair, 0);
        pick(a, R.id.ll_beard, 0);
        // Tapping the beard, the later of two, selects it and delete removes it, leaving the hair
        // sticker for paint to take as the last child.
        tap(stickers(a).get(1));
        a.findViewById(R.id.ll_delete).performClick();
        paint(a, twoTone(GREEN, GREEN)); // the sticker left is the selected one
    }

    @Test
    public void eraseAndPaintScreensGiveBackTheChangedSticker() {
        StachyActivity a = open(StachyActivity.class);
        pick(a, R.id.ll_hair, 0);
        // Solid green, so an erased band shows plainly as the photo's colour.
        NewStickerView sticker = paint(a, twoTone(GREEN, GREEN));
        assertColor(over(GREEN, RED, 225), px(shot(a), -40, 0));
        Intent erase = eraseRequest(a);
        // the erase screen, in sticker mode: one finger stroke across the middle, then Done
        EraseCropActivity eraser = Robolectric.buildActivity(EraseCropActivity.class, erase).setup().get();
        ImageView shown = eraser.findViewById(R.id.iv_erase);
        await(() -> shown.getHeight() > 0);
        // The erase screen must show the sticker's bitmap unchanged, taken over by the erase
        // request.
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(sticker.getBitmap()));
        View brush = eraser.findViewById(R.id.brush_erase);
        // y is 100 dp below the shown image's centre, converted with the screen density; the
        // stroke crosses the full width at that height.
        float y = shown.getHeight() / 2f + 100 * eraser.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, shown.getWidth(), y, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, shown.getWidth(), y, 0));
        // Done finishes with RESULT_OK and leaves the erased bitmap in
        // EraseCropActivity.resultBitmap, which the editor then takes as the very same object.
        eraser.findViewById(R.id.btn_done).performClick();
        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        // The test passes the eraser's result to the editor itself, under the same request intent.
        shadowOf(a).receiveResult(erase, Activity.RESULT_OK, null);
        await(() -> true);
        assertSame(EraseCropActivity.resultBitmap, sticker.getBitmap());
        Bitmap after = shot(a);
        assertColor(RED, px(after, -40, 0)); // erased band shows the photo
        assertColor(over(GREEN, RED, 225), px(after, -40, -50));
        // Paint still works on the erased sticker, and (40, 0) now shows yellow over blue.
        paint(a, twoTone(YELLOW, YELLOW));
        assertColor(over(YELLOW, BLUE, 225), px(shot(a), 40, 0));
    }

    @Test
    public void saveFlattensIntoMyImageAndBackLeavesItUntouched() {
        // Width 150 for the save, so the photo is not square; back uses the default width of 200.
        checkSave(open(StachyActivity.class, 150));
        checkBack(open(StachyActivity.class));
    }

    // ---- rules ----

    @Test
    public void aSameKindItemReplacesThatKindsStickerWhereverItSitsKeepingItsLook() {
        StachyActivity a = open(StachyActivity.class);
        pick(a, R.id.ll_beard, 0);
        pick(a, R.id.ll_lens, 0);
        pick(a, R.id.ll_hair, 0);
        NewStickerView beard = stickers(a).get(0);
        NewStickerView lens = stickers(a).get(1);
        Bitmap lensBitmap = lens.getBitmap();
        tap(beard); // selects it and brings it to the front
        ((SeekBar) a.findViewById(R.id.sb_alpha)).setProgress(90);
        // After the tap the order is Lens, Hair, Beard; the new beard item swaps the bitmap of the
        // beard view at index 2 while keeping its alpha of 90, and the new lens is appended,
        // leaving the first lens's bitmap alone.
        pick(a, R.id.ll_beard, 2);
        pick(a, R.id.ll_lens, 1);
        assertEquals(List.of("Lens", "Hair", "Beard", "Lens"), keys(a));
        assertSame(beard, stickers(a).get(2));
        assertEquals(90, beard.getBitmapAlpha());
        assertSame(lensBitmap, lens.getBitmap());
        // Packs and mustache are kinds not yet present, so each one is appended at the end.
        pick(a, R.id.ll_packs, 0);
        pick(a, R.id.ll_mustache, 0);
        assertEquals(List.of("Lens", "Hair", "Beard", "Lens", "Pack", "Mustcahe"), keys(a));
    }

    @Test
    public void moreWithoutNetworkSaysSoAndLoadsNothing() {
        StachyActivity a = open(StachyActivity.class);
        // Reports an active Wi-Fi network in the DISCONNECTED state, so the screen's connectivity
        // check sees no connection.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        a.findViewById(R.id.ll_beard).performClick();
        a.findViewById(R.id.ll_more).performClick();
        await(() -> true);
        assertEquals("Please Enable Internet", ShadowToast.getTextOfLatestToast());
        // No loading dialog appears, and the beard grid still holds its 31 local items.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(31, ((RecyclerView) a.findViewById(R.id.rv_items)).getAdapter().getItemCount());
    }
}
