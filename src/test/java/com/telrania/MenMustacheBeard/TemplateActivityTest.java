/*
 * Robolectric tests for the template browser. Each test starts the local backend, builds
 * TemplateActivity and polls until its category list and thumbnail grid match an expectation.
 * Thumbnails are identified by the colour at pixel (8, 8) and compared with PREV1, PREV2 and
 * ICON1. Caching is checked through the "MyPref" preferences, which hold a change tag and a file
 * path for the category list and for each category's template list. The tests edit those entries
 * or the stored files to see whether the screen reads its stored copies or fetches again. The
 * helpers are static so other tests can open this screen too.
 */
package com.telrania.MenMustacheBeard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.MenMustacheBeard.activities.MainActivity2;
import com.telrania.MenMustacheBeard.activities.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {
    /**
     * Expected thumbnail colours; thumbs reports 0 for a cell whose image has not loaded yet.
     */
    static final int PREV1 = 0xFFF096BE, PREV2 = 0xFF8C8C28, ICON1 = 0xFFDC2828;

    /** Starts the screen as the hub does and waits until it shows what is expected. */
    static TemplateActivity open(Predicate<TemplateActivity> shown) {
        // The backend is started on every open, so repeated opens within one test each find a
        // server to talk to.
        TestSupport.startBackend();
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        // Waits up to 30 s; on failure the message lists the categories and thumbnail colours
        // showing at that moment.
        assertTrue("shows " + categories(activity) + thumbs(activity), waitFor(() -> shown.test(activity), 30000));
        return activity;
    }

    static boolean waitFor(BooleanSupplier done, long ms) {
        return TestSupport.idleUntil(done, ms);
    }

    static Predicate<TemplateActivity> grid(Integer... thumbs) {
        // Matches the exact order and number of grid cells. Cells still loading report 0, so the
        // predicate only holds once every listed thumbnail has loaded.
        return activity -> thumbs(activity).equals(Arrays.asList(thumbs));
    }

    static List<String> categories(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.templaterecyclerView);
        List<String> names = new ArrayList<>();
        // Reads only the rows the list currently has laid out as children, not the adapter's full
        // contents.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.idProductName)).getText().toString());
        }
        return names;
    }

    /** Colour of each template thumbnail in the grid (0 while it loads). */
    static List<Integer> thumbs(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.templatesupersubcategrecyclerview);
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail_view)).getDrawable();
            // Any drawable other than a BitmapDrawable, null included, counts as 0.
            colours.add(d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(8, 8) : 0);
        }
        return colours;
    }

    private static SharedPreferences prefs() {
        return TestSupport.context().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    @Test
    public void listsSupportedCategoriesAndFirstCategoryTemplates() {
        // "Future" (category version 2) and the version-99 template are newer than this build supports
        TemplateActivity activity = open(grid(PREV1, PREV2));
        assertEquals(Arrays.asList("Love", "Party"), categories(activity));
    }

    @Test
    public void choosingAnotherCategoryLoadsItsTemplates() {
        TemplateActivity activity = open(grid(PREV1, PREV2));
        RecyclerView list = activity.findViewById(R.id.templaterecyclerView);
        // Tapping the second category shows the AdDialog while its templates load; once the new
        // grid appears, the dialog must be closed.
        list.getChildAt(1).findViewById(R.id.idProductName).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdDialog);
        // Party 1 (version 0) and Party 2
        assertTrue(waitFor(() -> thumbs(activity).equals(Arrays.asList(PREV2, PREV1)), 20000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backAsksExitThenGoesToHub() {
        TemplateActivity activity = open(grid(PREV1, PREV2));
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the hub start and the finish are recorded before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameChangeTagReadsStoredJsonNewTagFetches() throws Exception {
        open(grid(PREV1, PREV2));
        // After a first visit, the preferences hold file paths and the change tag "1", both for
        // the category list and for category 2001's template list.
        File categories = new File(prefs().getString("MASTERTHUMBFrameIt", null));
        File loveTemplates = new File(prefs().getString("SUBTHUMBFrameIt2001", null));
        assertEquals("1", prefs().getString("MASTERTHUMBFrameItCHANGETAG", null));
        assertEquals("1", prefs().getString("SUBTHUMBFrameItCHANGETAG2001", null));
        // mark the stored copies: a second visit under the same tags must show them
        Files.writeString(categories.toPath(), Files.readString(categories.toPath()).replace("Love", "Stored"));
        Files.writeString(loveTemplates.toPath(), Files.readString(loveTemplates.toPath()).replace("prev2", "icon1"));
        // Opening again under the same tags must show the edited files: "Stored" in place of Love,
        // and ICON1 in place of PREV2 in the grid.
        TemplateActivity again = open(grid(PREV1, ICON1));
        assertEquals(Arrays.asList("Stored", "Party"), categories(again));
        // a new tag on the server (here: an older one stored) fetches and stores the list again
        prefs().edit().putString("MASTERTHUMBFrameItCHANGETAG", "0").putString("SUBTHUMBFrameItCHANGETAG2001", "0").commit();
        open(activity -> categories(activity).equals(Arrays.asList("Love", "Party")));
        // The fetch rewrites both stored files asynchronously, so the test polls until the
        // original text is back and then checks that the tag was updated to "1".
        assertTrue(TestSupport.idleUntil(() -> read(categories).contains("Love") && read(loveTemplates).contains("prev2"), 10000));
        assertEquals("1", prefs().getString("MASTERTHUMBFrameItCHANGETAG", null));
        // tags stored but their files not (the app stopped before the downloads): the lists are fetched again
        prefs().edit().remove("MASTERTHUMBFrameIt").remove("SUBTHUMBFrameIt2001").commit();
        // With the paths gone, the screen must fetch again and show the original grid.
        open(grid(PREV1, PREV2));
    }

    @Test
    public void onlyVersionsUpToTheSupportedOneAreListed() throws Exception {
        // stored lists under the server's change tag, versions around the supported one (1); none means 0
        File categories = write("c", "{'imageUrl':'x/','categories':[{'name':'A','version':'2','id':'2001'},{'name':'B','id':'2001'},"
                + "{'name':'C','version':'10','id':'2002'},{'name':'D','version':'1','id':'2002'},{'name':'E','version':'0','id':'2002'}]}");
        // Templates with version 1, version 2 and no version. Only version 2 is beyond the
        // supported one, so the grid shows prev2 and then prev1 in stored order.
        File templates = write("t", "{'imageUrl':'http://localhost:1337/files/','templates':[{'version':'1','previewurl':'prev2.png'},"
                + "{'version':'2','previewurl':'icon1.png'},{'previewurl':'prev1.png'}]}");
        // The tags are set to "1", the value the first visit stores, so the screen uses these
        // files instead of fetching.
        prefs().edit().putString("MASTERTHUMBFrameItCHANGETAG", "1").putString("MASTERTHUMBFrameIt", categories.getPath())
                .putString("SUBTHUMBFrameItCHANGETAG2001", "1").putString("SUBTHUMBFrameIt2001", templates.getPath()).commit();
        TemplateActivity activity = open(grid(PREV2, PREV1));
        // A (version 2) and C (version 10) are dropped, while B, D and E are kept in their stored
        // order.
        assertEquals(Arrays.asList("B", "D", "E"), categories(activity));
    }

    @Test
    public void failedTemplateQueryStopsTheSpinnerAndSaysSo() throws Exception {
        File categories = write("c", "{'imageUrl':'x/','categories':[{'name':'Gone','id':'9999'}]}"); // no such row
        prefs().edit().putString("MASTERTHUMBFrameItCHANGETAG", "1").putString("MASTERTHUMBFrameIt", categories.getPath()).commit();
        // Waits for any toast, then expects the failure message and a hidden spinner.
        TemplateActivity activity = open(a -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Try Again Later", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar2).getVisibility());
    }

    private static File write(String name, String json) throws Exception {
        File file = new File(TestSupport.context().getCacheDir(), name);
        // The JSON is written with single quotes so it fits in Java string literals, then
        // converted to double quotes before it reaches the file in the cache dir.
        Files.writeString(file.toPath(), json.replace('\'', '"'));
        return file;
    }

    private static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (Exception e) {
            // Any read failure yields "", so polling with idleUntil keeps going while a file is
            // missing or being rewritten.
            return "";
        }
    }
}
