/*
 * Robolectric tests of the accessories screen, using helpers from StachyActivityTest. They cover
 * the tab grids and which picks replace or add stickers. They also cover the selected sticker's
 * bar: flip, alpha, delete, and the erase and paint round trips. Saving and back are checked, as
 * is a cancelled erase or paint leaving the sticker's bitmap alone. The erase and paint screens
 * hand their bitmaps back through static resultBitmap fields, which each test sets just before
 * delivering the activity result.
 */
package com.telrania.MenMustacheBeard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;


import com.telrania.MenMustacheBeard.activities.AccesoriesActivity;
import com.telrania.MenMustacheBeard.activities.EraseCropActivity;
import com.telrania.MenMustacheBeard.activities.StickerPaintActivity;
import com.telrania.MenMustacheBeard.view.NewStickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.telrania.MenMustacheBeard.StachyActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccesoriesActivityTest {

    /**
     * The hand-off fields are static and outlive a test, so they are cleared first to keep one
     * test's bitmap from reaching the next.
     */
    @Before
    public void clearHandOffs() {
        StickerPaintActivity.resultBitmap = null;
        EraseCropActivity.resultBitmap = null;
    }

    @Test
    public void tabsShowLocalGridsAndSameKindReplacesWhileTattoosAddUp() {
        AccesoriesActivity a = open(AccesoriesActivity.class);
        // Each tab id is paired by position with the item count its grid must show, e.g. 40 for
        // tattoos and 19 for sunglasses.
        checkGridsAndReplace(a, new int[]{R.id.ll_tattoo, R.id.ll_sunglass, R.id.ll_tie, R.id.ll_cap, R.id.ll_scarf},
                new int[]{40, 19, 13, 24, 13}, R.id.ll_sunglass, "Sunglass", R.drawable.image_sun_glass_01);
        pick(a, R.id.ll_tattoo, 0);
        pick(a, R.id.ll_tattoo, 1);
        pick(a, R.id.ll_tie, 0);
        pick(a, R.id.ll_cap, 0);
        pick(a, R.id.ll_scarf, 0);
        pick(a, R.id.ll_cap, 1);
        // The sunglass from the check above stays first. Both tattoos are kept, while the second
        // cap replaces the first in place, ahead of Scarf, leaving six keys.
        assertEquals(List.of("Sunglass", "Tattoo", "Tattoo", "Tie", "Cap", "Scarf"), keys(a));
    }

    @Test
    public void stickerBarFlipsFadesDeletesAndBringsBackErasedAndPaintedSticker() {
        AccesoriesActivity a = open(AccesoriesActivity.class);
        pick(a, R.id.ll_sunglass, 0);
        NewStickerView sticker = paint(a, twoTone(GREEN, YELLOW));
        tap(sticker);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_sticker_bar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_sb_alpha).getVisibility());
        // Left of centre the first tone shows over RED at alpha 225. After the flip, YELLOW is on
        // the left and GREEN on the right.
        assertColor(over(GREEN, RED, 225), px(shot(a), -40, 0));
        a.findViewById(R.id.ll_flip).performClick();
        Bitmap flipped = shot(a);
        assertColor(over(YELLOW, RED, 225), px(flipped, -40, 0));
        assertColor(over(GREEN, BLUE, 225), px(flipped, 40, 0));
        ((SeekBar) a.findViewById(R.id.sb_alpha)).setProgress(100);
        // The seek bar's progress becomes the sticker's bitmap alpha, and the blend below uses 100
        // instead of 225.
        assertEquals(100, sticker.getBitmapAlpha());
        assertColor(over(YELLOW, RED, 100), px(shot(a), -40, 0));
        Intent erase = eraseRequest(a);
        Bitmap erased = twoTone(Color.TRANSPARENT, YELLOW); // as the erase screen hands it back
        // The bitmap is planted before the result is delivered, the same way the erase screen
        // hands it over.
        EraseCropActivity.resultBitmap = erased;
        shadowOf(a).receiveResult(erase, Activity.RESULT_OK, null);
        await(() -> true);
        // The very same object is installed. Its transparent left half lets the plain RED
        // underneath show through.
        assertSame(erased, sticker.getBitmap());
        Bitmap after = shot(a);
        assertColor(RED, px(after, -40, 0));
        assertColor(over(YELLOW, BLUE, 100), px(after, 40, 0));
        a.findViewById(R.id.ll_delete).performClick();
        // Deleting the only sticker also hides the sticker bar.
        assertEquals(0, stickers(a).size());
        assertEquals(View.GONE, a.findViewById(R.id.ll_sticker_bar).getVisibility());
        assertColor(BLUE, px(shot(a), 40, 0));
        pick(a, R.id.ll_tie, 0);
        pick(a, R.id.ll_cap, 0);
        tap(stickers(a).get(1));
        a.findViewById(R.id.ll_delete).performClick();
        // After the selected cap is deleted, painting must reach the tie that is left.
        paint(a, twoTone(GREEN, GREEN)); // the sticker left is the selected one
    }

    @Test
    public void saveFlattensIntoMyImageAndBackLeavesItUntouched() {
        checkSave(open(AccesoriesActivity.class, 150));
        checkBack(open(AccesoriesActivity.class));
    }

    @Test
    public void cancelledEraseOrPaintLeavesTheStickerAsItWas() {
        AccesoriesActivity a = open(AccesoriesActivity.class);
        pick(a, R.id.ll_cap, 0);
        NewStickerView cap = stickers(a).get(0);
        Bitmap before = cap.getBitmap();
        Intent erase = eraseRequest(a);
        EraseCropActivity.resultBitmap = twoTone(GREEN, GREEN); // left over from an earlier erase
        // A cancelled result must ignore the stale bitmap in resultBitmap.
        shadowOf(a).receiveResult(erase, Activity.RESULT_CANCELED, null);
        a.findViewById(R.id.ll_paint).performClick();
        Intent paint = shadowOf(a).getNextStartedActivityForResult().intent;
        StickerPaintActivity.resultBitmap = twoTone(YELLOW, YELLOW);
        shadowOf(a).receiveResult(paint, Activity.RESULT_CANCELED, null);
        await(() -> true);
        // The same object as before proves that neither stale bitmap, from erase or from paint,
        // was applied.
        assertSame(before, cap.getBitmap());
    }
}
