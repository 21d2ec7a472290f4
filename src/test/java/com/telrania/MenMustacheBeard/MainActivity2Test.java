/*
 * Drives the hub screen under Robolectric. The test loads the saved photo and checks both halves
 * on screen. It then taps every tool button in turn, checking which screen each one starts and
 * whether the hub closes. Finally it saves a new image and opens a fresh hub to see that image
 * shown. The helper hub builds the activity and drains the main looper, and shown samples two
 * pixels from a drawing of the image view.
 */
package com.telrania.MenMustacheBeard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.telrania.MenMustacheBeard.activities.AccesoriesActivity;
import com.telrania.MenMustacheBeard.activities.BackgroundsActivity;
import com.telrania.MenMustacheBeard.activities.BeautyActivity;
import com.telrania.MenMustacheBeard.activities.BodyStylesActivity;
import com.telrania.MenMustacheBeard.activities.CropActivity;
import com.telrania.MenMustacheBeard.activities.EditActivity;
import com.telrania.MenMustacheBeard.activities.FinalActivity;
import com.telrania.MenMustacheBeard.activities.FreeCropActivity;
import com.telrania.MenMustacheBeard.activities.MainActivity2;
import com.telrania.MenMustacheBeard.activities.StachyActivity;
import com.telrania.MenMustacheBeard.activities.SuitKActivity;
import com.telrania.MenMustacheBeard.activities.TemplateActivity;
import com.telrania.MenMustacheBeard.utils.ImageSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.telrania.MenMustacheBeard.PreviewActivityTest.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

    /**
     * Creates, starts and resumes the hub with the given intent (null gives the default launch),
     * then runs queued main-looper work so anything posted during setup is done before the caller
     * reads the views.
     */
    static MainActivity2 hub(Intent intent) {
        MainActivity2 hub = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
        PreviewActivityTest.idle();
        return hub;
    }

    /** The hub's photo as the screen shows it: the colours at a quarter and three quarters of its width. */
    static int[] shown(MainActivity2 hub) {
        View view = hub.findViewById(R.id.iv_main_image);
        Bitmap shot = TestSupport.render(view, view.getWidth(), view.getHeight());
        // Both samples sit on the middle row, one in each half; for a view 200 wide they are x =
        // 50 and x = 150, which fall in the red and the blue side of a photo split down the
        // middle.
        return new int[]{shot.getPixel(view.getWidth() / 4, view.getHeight() / 2),
                shot.getPixel(view.getWidth() * 3 / 4, view.getHeight() / 2)};
    }

    @Test
    public void hubShowsMyImageOpensEachToolAndShowsWhatAToolSaved() {
        // A 200 by 100 photo, red on the left half and blue on the right, which is what the colour
        // check just below expects.
        TestSupport.givenPhoto(200, 100);
        // buttons and tools are parallel arrays: clicking buttons[i] must start tools[i], so both
        // need the same length and order; the blur button leads to EditActivity.
        int[] buttons = {R.id.btn_stachy, R.id.btn_accesories, R.id.btn_suit, R.id.btn_beauty, R.id.btn_body_styles,
                R.id.btn_blur, R.id.btn_backgrounds, R.id.btn_crop, R.id.btn_free_crop, R.id.btn_template, R.id.btn_final};
        Class<?>[] tools = {StachyActivity.class, AccesoriesActivity.class, SuitKActivity.class, BeautyActivity.class,
                BodyStylesActivity.class, EditActivity.class, BackgroundsActivity.class, CropActivity.class,
                FreeCropActivity.class, TemplateActivity.class, FinalActivity.class};
        MainActivity2 hub = hub(null);
        int[] colours = shown(hub);
        assertTrue(near(colours[0], Color.RED) && near(colours[1], Color.BLUE));
        for (int i = 0; i < tools.length; i++) {
            // Clears the finishing flag left by the previous button, so each pass checks only
            // whether its own click called finish().
            shadowOf(hub).resetIsFinishing();
            hub.findViewById(buttons[i]).performClick();
            // Takes the oldest recorded start; a click that started nothing gives null and fails
            // on the next line.
            Intent started = shadowOf(hub).getNextStartedActivity();
            assertEquals(tools[i].getName(), started.getComponent().getClassName());
            // editors come back through a new hub; Crop and Final return to this one
            assertEquals(tools[i] != CropActivity.class && tools[i] != FinalActivity.class, hub.isFinishing());
            // The crop screen gets its bitmap through a static field, not the intent: it must be
            // the view's width and about half that high (tolerance 1), the 2:1 shape of the photo,
            // and no taller than the view; a view 320 wide gives 320 by 160.
            if (tools[i] == CropActivity.class) {
                View view = hub.findViewById(R.id.iv_main_image);
                Bitmap crop = CropActivity.imageBitmap;
                assertEquals(view.getWidth(), crop.getWidth());
                assertEquals(view.getWidth() / 2, crop.getHeight(), 1);
                assertTrue(crop.getHeight() <= view.getHeight());
                // A quarter of the width and y = 10 land in the red left half.
                assertTrue(near(crop.getPixel(crop.getWidth() / 4, 10), Color.RED));
            }
        }

        // Saves an all-green 100 by 100 image under "MyImage", the name the hub reads its photo
        // from, so the next hub must show green on both sides.
        Bitmap edited = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        edited.eraseColor(Color.GREEN);
        new ImageSaver(TestSupport.context()).saveImage(edited, "MyImage");
        // Built from an explicit intent this time, like the one a tool starts when it hands back
        // to a new hub.
        MainActivity2 back = hub(new Intent(TestSupport.context(), MainActivity2.class));
        colours = shown(back);
        assertTrue(near(colours[0], Color.GREEN) && near(colours[1], Color.GREEN));
    }
}
