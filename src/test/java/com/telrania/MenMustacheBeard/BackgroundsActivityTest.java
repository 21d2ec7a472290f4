/*
 * Robolectric tests of the backgrounds editor. Each test starts the screen on a 100x25 photo with
 * the test backend running. The tests cover backgrounds from the category grid, the overlay and
 * sticker dialogs, text styling, and curve effects on GPUImage, plus save, back, and the warnings
 * shown without network or text. Helpers send synthetic touch events through the editing area,
 * render views to bitmaps, and compare pixels within tolerances. Private fields are read by
 * reflection where no getter exists. Waits poll through TestSupport.idleUntil, because images and
 * lists arrive after the click that asks for them.
 */
package com.telrania.MenMustacheBeard;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.TextSticker.StickerView;
import com.TextSticker.TextSticker;
import com.telrania.MenMustacheBeard.activities.BackgroundsActivity;
import com.telrania.MenMustacheBeard.activities.MainActivity2;
import com.telrania.MenMustacheBeard.view.StickerImageViewOne;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundsActivityTest {
    /**
     * BG3 is the colour expected where bg3.png shows. OV1 is the overlay colour from ov1.png; its
     * low alpha lets BG3 show through, as the save test composites.
     */
    private static final int BG3 = 0xffe6d2a0, OV1 = 0x78ffc83c;
    /**
     * The thresholds are loose, so anti-aliased and filtered pixels still count.
     */
    private static final IntPredicate RED = c -> Color.alpha(c) > 200 && Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    private static final IntPredicate DARK = c -> Color.alpha(c) > 200 && Color.red(c) < 80 && Color.green(c) < 80 && Color.blue(c) < 80;
    private ActivityController<BackgroundsActivity> ctl;
    private BackgroundsActivity a;

    @Before
    public void start() {
        TestSupport.startBackend();
        TestSupport.givenPhoto(100, 25);
        ctl = Robolectric.buildActivity(BackgroundsActivity.class);
        a = ctl.get();
        ConfigurationInfo gles2 = new ConfigurationInfo(); // GPUImage asks for OpenGL ES 2 before it starts
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        ctl.setup();
        ImageView person = v(R.id.image_bg_main_image);
        // The person image has to load before any test can use it.
        assertTrue(waitFor(() -> person.getDrawable() != null));
        frame();
    }

    @After
    public void stop() {
        if (ctl != null) ctl.pause().stop().destroy(); // resets the static selectedStickerIndex
    }

    private static boolean waitFor(BooleanSupplier done) {
        // Gives up after 15 s; the caller asserts the result, so a timeout fails the test instead
        // of hanging it.
        return TestSupport.idleUntil(done, 15000);
    }

    private static void frame() {
        // Advances the main looper by 400 ms, so posted work, layout and short animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T v(int id) {
        return (T) a.findViewById(id);
    }

    private static View cell(RecyclerView rv, int pos) {
        // Scrolling and then idling gets the holder laid out. Without this,
        // findViewHolderForAdapterPosition returns null for cells off screen.
        rv.scrollToPosition(pos);
        frame();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private void tab(int pos) {
        cell(v(R.id.rvBgMainCategory), pos).performClick();
        frame();
    }

    private static void press(AlertDialog d) {
        d.getButton(BUTTON_POSITIVE).performClick();
        frame();
    }

    private static Bitmap shot(View view) {
        return TestSupport.render(view, view.getWidth(), view.getHeight());
    }

    private static int count(Bitmap b, IntPredicate p) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (p.test(b.getPixel(x, y))) n++;
        return n;
    }

    private static boolean near(int want, int got) {
        // Checks each of the four ARGB bytes (shifts 0, 8, 16 and 24) to within 5. For example,
        // 0xffe6d2a0 matches 0xffe4d4a3.
        for (int s = 0; s < 32; s += 8)
            if (Math.abs((want >>> s & 255) - (got >>> s & 255)) > 5) return false;
        return true;
    }

    /** A finger event (one or two pointers) in the coordinates of root, dispatched the way the screen does. */
    private static void touch(View root, int action, float... xy) {
        // The xy values come in x,y pairs, one per pointer, and pointer ids run 0..n-1 in the
        // order given.
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Precision is 1 and meta state, buttons, device, edge flags, source and flags are all
        // zero.
        MotionEvent e = obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // Dispatching from root sends the event down the view tree to whatever lies under the
        // finger, as a real touch would.
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Sends a down, a half-way move, a full move and an up to the editing area, so listeners see
     * more than one move.
     */
    private void drag(float x, float y, float dx, float dy) {
        View area = v(R.id.fl_bg_save);
        touch(area, ACTION_DOWN, x, y);
        touch(area, ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(area, ACTION_MOVE, x + dx, y + dy);
        touch(area, ACTION_UP, x + dx, y + dy);
    }

    private void tap(View s) {
        float[] c = centre(s);
        // A zero-length drag acts as a tap at the view's centre.
        drag(c[0], c[1], 0, 0);
    }

    private static float[] centre(View s) {
        // Moved views keep their layout position and shift by translation, so both are added to
        // find where they show.
        return new float[]{s.getLeft() + s.getTranslationX() + s.getWidth() / 2f, s.getTop() + s.getTranslationY() + s.getHeight() / 2f};
    }

    private static boolean selected(StickerImageViewOne s) {
        return s.getChildAt(1).getVisibility() == View.VISIBLE; // the delete control
    }

    private static Object field(Object o, Class<?> c, String name) {
        try {
            // Failures become an AssertionError, so a renamed field fails the test with its cause
            // attached.
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Object gpu(String name) {
        // Reads a private field of the GPUImage held in the activity's gpuImage field.
        return field(field(a, BackgroundsActivity.class, "gpuImage"), GPUImage.class, name);
    }

    /** BG tab: background category cat, then background item of its grid. */
    private void pickBackground(int cat, int item, int listSize) {
        tab(0);
        cell(v(R.id.rvBgItems), cat).performClick();
        RecyclerView grid = v(R.id.rvBgItemsImages);
        // The grid fills when its list arrives, so the wait is on the expected size, not on a
        // fixed delay.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == listSize));
        cell(grid, item).performClick();
        ImageView bg = v(R.id.ivBackgroundImage);
        assertTrue(waitFor(() -> bg.getDrawable() != null));
        frame();
    }

    /** Overlays (tab 1) or Stickers (tab 2): a category of the dialog, then an item of that category's list. */
    private StickerImageViewOne addItem(int tab, int category, int item, int listSize) {
        FrameLayout fl = v(R.id.flSticker);
        int n = fl.getChildCount();
        // the category lists are fetched in onCreate; a dialog opened before they arrive stays empty
        String lists = tab == 1 ? "overlayCategories" : "stickerCategories";
        assertTrue(waitFor(() -> ((List<?>) field(a, BackgroundsActivity.class, lists)).size() == 2));
        tab(tab);
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rv = d.findViewById(R.id.rv_overlays);
        RecyclerView.Adapter<?> cats = rv.getAdapter();
        cell(rv, category).performClick();
        // Clicking a category swaps in a new adapter with that category's items while the dialog
        // stays open.
        assertTrue(waitFor(() -> rv.getAdapter() != cats && d.isShowing()));
        assertEquals(listSize, rv.getAdapter().getItemCount());
        cell(rv, item).findViewById(R.id.iv_image_grid).performClick();
        assertTrue(waitFor(() -> fl.getChildCount() == n + 1));
        frame();
        // Picking an item adds its view and closes the dialog.
        assertFalse(d.isShowing());
        return (StickerImageViewOne) fl.getChildAt(n);
    }

    @Test
    public void backgroundGoesBehindThePersonWhoMovesZoomsAndFades() {
        tab(0);
        // The background tab lists 14 categories.
        assertEquals(14, ((RecyclerView) v(R.id.rvBgItems)).getAdapter().getItemCount());
        pickBackground(1, 1, 3); // Animal (refCode 299): 3 backgrounds; the 2nd is bg3.png
        View area = v(R.id.fl_bg_save);
        Bitmap s = shot(area);
        assertTrue(near(BG3, s.getPixel(2, 2)));
        // The person stays in front of the background, here at a quarter of the width.
        assertTrue(RED.test(s.getPixel(s.getWidth() / 4, s.getHeight() / 2)));
        cell(v(R.id.rvBgItems), 1).performClick(); // shows the grid again, with its delete button
        v(R.id.ivBgDelete).performClick();
        // Deleting the background leaves plain white behind the person.
        assertEquals(Color.WHITE, shot(area).getPixel(2, 2));

        ImageView person = v(R.id.image_bg_main_image);
        drag(100, area.getHeight() / 2f, 30, 10);
        // A single-finger drag moves the person by exactly the drag distance.
        assertEquals(30, person.getTranslationX(), 0.5);
        assertEquals(10, person.getTranslationY(), 0.5);
        float x = area.getWidth() / 2f, y = area.getHeight() / 2f;
        touch(area, ACTION_DOWN, x - 20, y);
        // The second finger goes down with action index 1 packed into the upper bits of the
        // action.
        touch(area, ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y);
        touch(area, ACTION_MOVE, x - 40, y, x + 40, y);
        // The fingers go from 40 px apart to 80 px apart, so 80 / 40 gives a scale of 2.
        assertEquals(2, person.getScaleX(), 0.05);

        SeekBar alpha = v(R.id.alphaseekbar);
        alpha.setProgress(100);
        assertEquals(100, person.getImageAlpha());
        alpha.setProgress(10);
        assertEquals(100, person.getImageAlpha());
    }

    @Test
    public void overlaysAndStickersAreAddedSelectedMovedAndDeleted() {
        StickerImageViewOne overlay = addItem(1, 0, 0, 2); // Light leaks (2701): ov1.png
        StickerImageViewOne sticker = addItem(2, 1, 0, 3); // Shapes (2012): s3.png
        // The newest item is selected and the earlier one is not.
        assertTrue(selected(sticker));
        assertFalse(selected(overlay));
        float[] c = centre(sticker);
        drag(c[0], c[1], 100, 0);
        assertEquals(100, sticker.getTranslationX(), 0.5);
        tap(overlay);
        assertTrue(selected(overlay));
        assertFalse(selected(sticker));
        // Child 1 is the delete control. After the overlay goes, the sticker is the only child and
        // becomes selected again.
        overlay.getChildAt(1).performClick();
        FrameLayout fl = v(R.id.flSticker);
        assertEquals(1, fl.getChildCount());
        assertSame(sticker, fl.getChildAt(0));
        assertTrue(selected(sticker));
    }

    @Test
    public void textIsAddedStyledAndEdited() {
        tab(3);
        RecyclerView tools = v(R.id.rv_text);
        StickerView sv = v(R.id.sv_main);
        cell(tools, 0).performClick();
        TextSticker t = (TextSticker) sv.getCurrentSticker();
        assertEquals("Hello, world!", t.getText());
        // The count of dark pixels in the default text is the baseline the style checks compare
        // against.
        int ink = count(shot(sv), DARK);
        assertTrue(ink > 100);
        cell(tools, 1).performClick(); // bold
        Bitmap bold = shot(sv);
        // Bold strokes must add more than 10 % of dark pixels.
        assertTrue(count(bold, DARK) > ink * 1.1);
        cell(tools, 2).performClick(); // italic
        Bitmap italic = shot(sv);
        assertFalse(italic.sameAs(bold));
        cell(tools, 3).performClick(); // underline
        assertTrue(count(shot(sv), DARK) > count(italic, DARK));
        cell(tools, 4).performClick();
        Bitmap before = shot(sv);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertFalse(shot(sv).sameAs(before));

        cell(tools, 5).performClick();
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        frame();
        View wheel = ((ViewGroup) ((ViewGroup) colours.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).getChildAt(0);
        touch(wheel, ACTION_DOWN, wheel.getWidth() - 2, wheel.getWidth() / 2f - 1); // outer ring, hue 0
        press(colours);
        // The picked hue turns the text red, so red pixels now outnumber the earlier dark ones.
        assertTrue(count(shot(sv), RED) > ink);

        int width = t.getWidth();
        cell(tools, 6).performClick();
        ((SeekBar) v(R.id.sb_size)).setProgress(50);
        // Size 50 must widen the sticker by more than 40 %.
        assertTrue(t.getWidth() > width * 1.4);
        v(R.id.button_size_ok).performClick();
        cell(tools, 7).performClick();
        IntPredicate any = c -> Color.alpha(c) > 0;
        int painted = count(shot(sv), any);
        ((SeekBar) v(R.id.sb_shadow)).setProgress(80);
        // A shadow paints extra pixels around the text, more than 20 % over the count without it.
        assertTrue(count(shot(sv), any) > painted * 1.2);
        v(R.id.button_shadow_ok).performClick();
        cell(tools, 8).performClick();
        ((SeekBar) v(R.id.sb_opacity)).setProgress(120);
        // Opacity 120 drops the text's alpha below the 200 that RED needs, so no pixel counts as
        // red.
        assertEquals(0, count(shot(sv), RED));
        v(R.id.button_opacity_ok).performClick();

        View area = v(R.id.fl_bg_save);
        for (int i = 0; i < 2; i++) drag(area.getWidth() / 2f, area.getHeight() / 2f, 0, 0); // double tap

        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialogEditText)).setText("Hi there");
        press(edit);
        // The edit dialog opened by the double tap replaces the sticker's text.
        assertEquals("Hi there", t.getText());
    }

    /** GPUImage draws on a GL thread that Robolectric lacks: Done (getBitmapWithFilterApplied) would wait for ever. */
    @Test
    public void effectPutsThePersonAndTheChosenCurveOnGpuImage() {
        tab(4);
        RecyclerView effects = v(R.id.rv_effects);
        assertEquals(25, effects.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, v(R.id.sv_effects).getVisibility());
        // The effects tab hands the activity's photoBitmap itself to GPUImage.
        assertSame(a.photoBitmap, gpu("currentBitmap"));
        cell(effects, 3).performClick();
        assertTrue(gpu("filter") instanceof GPUImageToneCurveFilter);
    }

    @Test
    public void eachEffectGetsItsOwnFilter() {
        // Position 0 is the plain filter, of exactly the base class.
        a.applyCurveFilter(0);
        Object last = gpu("filter");
        assertEquals(GPUImageFilter.class, last.getClass());
        for (int i = 1; i < 25; i++) {
            a.applyCurveFilter(i); // a missing curve file would leave the previous filter
            assertTrue(gpu("filter") instanceof GPUImageToneCurveFilter);
            // Java evaluates arguments left to right, so the first is the previous filter and last
            // then takes the new one for the next pass.
            assertNotSame(last, last = gpu("filter"));
        }
    }

    @Test
    public void saveCapturesBackgroundPersonOverlayAndText() {
        pickBackground(1, 1, 3);
        StickerImageViewOne overlay = addItem(1, 0, 0, 2);
        tab(3);
        View area = v(R.id.fl_bg_save);
        float[] c = centre(overlay);
        // dy is the target y, (height - width / 4) / 4, minus the current centre, so the overlay
        // ends its move at that height.
        drag(c[0], c[1], 0, (area.getHeight() - area.getWidth() / 4f) / 4 - c[1]); // above the person
        // The centre is read again after the move, for the pixel check on the saved image.
        c = centre(overlay);
        cell(v(R.id.rv_text), 0).performClick();
        v(R.id.save).performClick();
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(MainActivity2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Saving goes on to MainActivity2 and finishes this screen.
        assertTrue(a.isFinishing());
        // The selection is cleared on save, so no delete control is captured in the image.
        assertFalse(selected(overlay));
        Bitmap out = TestSupport.myImage();
        assertEquals(area.getWidth(), out.getWidth());
        // The background still shows near the bottom-left corner of the saved image.
        assertTrue(near(BG3, out.getPixel(2, out.getHeight() - 3)));
        assertTrue(RED.test(out.getPixel(out.getWidth() / 8, out.getHeight() / 2)));
        // At the overlay's centre, the saved pixel is OV1 blended over BG3.
        assertTrue(near(ColorUtils.compositeColors(OV1, BG3), out.getPixel((int) c[0], (int) c[1])));
        assertTrue(count(out, DARK) > 100);
    }

    @Test
    public void backAsksExitAndLeavesWithoutSaving() {
        a.onBackPressed();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", d.getButton(BUTTON_POSITIVE).getText().toString());
        press(d);
        assertEquals(MainActivity2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Leaving without saving keeps MyImage at the photo's original height of 25.
        assertEquals(25, TestSupport.myImage().getHeight());
    }

    @Test
    public void selectionFollowsTouchesAfterAddsAndDeletes() {
        StickerImageViewOne first = addItem(1, 0, 0, 2);
        float[] c = centre(first);
        // The first overlay moves 100 px left, so later items are not added on top of it.
        drag(c[0], c[1], -100, 0);
        StickerImageViewOne second = addItem(1, 0, 1, 2);
        tap(first);
        assertTrue(selected(first));
        assertFalse(selected(second));
        drag(c[0], c[1], 100, 0);
        StickerImageViewOne third = addItem(1, 1, 0, 3);
        tap(first);
        first.getChildAt(1).performClick();
        // Deleting the selected overlay selects the one added last.
        assertTrue(selected(third));
        tap(second);
        assertTrue(selected(second));
        assertFalse(selected(third));
        v(R.id.save).performClick();
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        // Saving clears the selection on every sticker that remains.
        assertFalse(selected(second) || selected(third));
    }

    @Test
    public void aBackgroundListInAnotherFormLetsTheScreenGo() {
        ((int[]) field(a, BackgroundsActivity.class, "categoryRefCodes"))[0] = 91; // the hair list: no "backgrounds"
        tab(0);
        cell(v(R.id.rvBgItems), 0).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog must still close when the list has no backgrounds in it.
        assertTrue(waitFor(() -> !loading.isShowing()));
    }

    @Test
    public void withoutNetworkOrTextTheToolsOnlyWarn() {
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tab(0);
        cell(v(R.id.rvBgItems), 0).performClick();
        assertEquals("please enable internet for backgrounds...", ShadowToast.getTextOfLatestToast());
        // Without a network only a toast appears, and the background grid stays hidden.
        assertEquals(View.INVISIBLE, v(R.id.flRvBgImages).getVisibility());
        tab(1);
        assertEquals("please enable internet for more overlays", ShadowToast.getTextOfLatestToast());
        tab(3);
        // Tool 0 adds text. Tools 1 to 8 need a text sticker and only warn when there is none.
        for (int i = 1; i < 9; i++) {
            ShadowToast.reset();
            cell(v(R.id.rv_text), i).performClick();
            assertEquals("please add text ", ShadowToast.getTextOfLatestToast());
        }
        // The size panel never opens without text.
        assertEquals(View.GONE, v(R.id.ll_size).getVisibility());
    }
}
