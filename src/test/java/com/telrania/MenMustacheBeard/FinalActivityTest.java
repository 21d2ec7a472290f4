/*
 * Robolectric tests for the final screen. With write permission, opening the screen saves a
 * watermarked copy of the prepared photo under Pictures/Stachy and records a media-store insert.
 * Without the permission it asks first and saves only once the request is granted. The other tests
 * drive the share buttons, the offline messages, the rating dialog remembered in the activity's
 * preferences, the promo grid and the back-exit dialog. The `open` helper sets up the photo and
 * permission state and then builds the activity; `saved` lists the output folder, and
 * `assertWatermarked` checks pixels on either side of the watermark and inside it.
 */
package com.telrania.MenMustacheBeard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.MenMustacheBeard.activities.FinalActivity;
import com.telrania.MenMustacheBeard.activities.MainActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.telrania.MenMustacheBeard.PreviewActivityTest.near;
import static com.telrania.MenMustacheBeard.TestSupport.context;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {
    /**
     * Used both for the store link the rating button opens and for the file-provider authority of
     * the shared image.
     */
    static final String PKG = "com.telrania.MenMustacheBeard";

    /** The app keeps legacy storage (targetSdk 29, requestLegacyExternalStorage): the media store takes a file path.
     *  Robolectric's fake media provider knows only scoped storage, so without it the insert is just recorded. */
    @Before
    public void setUp() {
        ShadowContentResolver.registerProviderInternal("media", null);
        PreviewActivityTest.forgetFileProviderRoots();
    }

    /** Opens the screen on a 400x300 red|blue "MyImage", with or without the write permission. */
    static FinalActivity open(boolean mayWrite) {
        TestSupport.givenPhoto(400, 300);
        if (mayWrite) {
            // The permission state must be set before `setup()`, because the screen checks it
            // while being created; that is when it either saves or asks.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        }
        // `setup()` runs create, start and resume, so by the time this returns the save (or the
        // permission request) has already happened.
        return Robolectric.buildActivity(FinalActivity.class).setup().get();
    }

    static File[] saved() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Stachy").listFiles();
        // `listFiles` gives null when the Stachy folder does not exist yet, for example before
        // anything was saved; the empty array lets callers just check a length of 0.
        return files == null ? new File[0] : files;
    }

    /** The 400x300 photo with the 150x40 watermark: photo beside it, darkened backing and white letters in it. */
    static void assertWatermarked(Bitmap image) {
        // The 150x40 watermark sits in the bottom-right corner, covering x 250..400 and y
        // 260..300; (100,280) is left of it on the red half and (390,250) is just above it on the
        // blue half.
        assertEquals(400, image.getWidth());
        assertEquals(300, image.getHeight());
        assertTrue(near(image.getPixel(100, 280), Color.RED));
        assertTrue(near(image.getPixel(390, 250), Color.BLUE));
        // (252,262) is just inside the watermark's corner over the blue half, so the darkened
        // backing must have changed it away from blue; (265,267) falls on a white letter.
        assertFalse(near(image.getPixel(252, 262), Color.BLUE));
        assertTrue(near(image.getPixel(265, 267), Color.WHITE));
    }

    static Intent next(FinalActivity activity) {
        // Each call takes the next entry from the shadow's queue of started activities, so null
        // means nothing was started since the previous call.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openingSavesTheWatermarkedPhotoToTheGallery() {
        open(true);
        File[] files = saved();
        assertEquals(1, files.length);
        // The name must be a timestamp with a date, a time and fractional seconds, followed
        // directly by "Image.jpg".
        assertTrue(files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d+Image\\.jpg"));
        assertWatermarked(BitmapFactory.decodeFile(files[0].getPath()));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(context().getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        // Under legacy storage the insert carries the file's absolute path in the DATA column, not
        // a scoped-storage relative path.
        assertEquals(files[0].getAbsolutePath(), inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("image/jpeg", inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }

    @Test
    public void withoutWritePermissionItAsksFirstAndSavesOnlyWhenGranted() {
        FinalActivity activity = open(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The request code 1 seen here is the code passed back by hand in the two results below.
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(0, saved().length);
        // A denial leaves the folder empty; only the later grant produces the single saved file.
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, saved().length);
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, saved().length);
    }

    @Test
    public void shareSendsTheImageAndFacebookInstagramGoToTheirAppsWhenInstalled() {
        FinalActivity activity = open(true);
        activity.findViewById(R.id.ll_share).performClick();
        // Share wraps an ACTION_SEND in a chooser; the inner send intent travels as the chooser's
        // EXTRA_INTENT.
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri under the app's file-provider authority, not a file Uri; the
        // file it points to is checked on the next line.
        assertEquals(PKG + ".provider", stream.getAuthority());
        assertWatermarked(BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "Overlays/image.jpg").getPath()));

        String[] apps = {"com.facebook.katana", "com.instagram.android"};
        int[] buttons = {R.id.ll_facebook, R.id.ll_instagram};
        String[] missing = {"Facebook is not installed", "Instagram is not installed"};
        // Each pass clicks the button twice. The first click, with the app absent, must only toast
        // and start nothing. The package and an ACTION_SEND image/jpeg handler are then
        // registered, and the second click must send to that package with the same stream Uri as
        // the general share.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
            assertNull(next(activity));
            PackageInfo app = new PackageInfo();
            app.packageName = apps[i];
            shadowOf(activity.getPackageManager()).installPackage(app);
            ResolveInfo sharer = new ResolveInfo();
            sharer.activityInfo = new ActivityInfo();
            sharer.activityInfo.packageName = apps[i];
            sharer.activityInfo.name = apps[i] + ".Share";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setPackage(apps[i]).setType("image/jpeg"), sharer);
            activity.findViewById(buttons[i]).performClick();
            Intent sent = next(activity);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(apps[i], sent.getPackage());
            assertEquals(stream, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        assertEquals(1, ShadowLog.getLogsForTag("ShareApi").size()); // Facebook's own post: nobody signed in
    }

    @Test
    public void offlineFacebookInstagramAndMoreSaySoAndOpenNothing() {
        FinalActivity activity = open(true);
        // A null active network is how the screen is made to see itself as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int[] buttons = {R.id.ll_facebook, R.id.ll_instagram, R.id.ll_more};
        // The two social buttons share one message, leading space included, while the more-apps
        // button has its own wording.
        String[] messages = {" Plz Check Your Network Connection", " Plz Check Your Network Connection", "Check your Internet connection"};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            assertNull(next(activity));
        }
    }

    @Test
    public void ratingDialogShowsOnTheFirstVisitUntilRatedOrSuggested() {
        FinalActivity activity = open(true);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.btRating).performClick();
        // Rating opens the store page of this package and closes the dialog.
        assertEquals("market://details?id=" + PKG, next(activity).getDataString());
        assertFalse(rating.isShowing());
        // This count is the baseline: reopening the screen after rating must not show another
        // dialog, so the rated state has to survive into the new activity instance.
        int shown = ShadowDialog.getShownDialogs().size();
        open(true);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // `getPreferences` is the activity's own private file; clearing it forgets the rated
        // state, so the next open shows the dialog again.
        activity.getPreferences(Context.MODE_PRIVATE).edit().clear().commit();
        activity = open(true);
        rating = ShadowDialog.getLatestDialog();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // Suggestions starts an email send with a fixed address and subject; like rating, it also
        // stops the dialog from coming back.
        rating.findViewById(R.id.btSuggestions).performClick();
        Intent mail = next(activity);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Stachy Suggestions", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(rating.isShowing());
        open(true);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void moreAppsOpensTheDeveloperPageAndThePromoGridWithoutThisApp() {
        TestSupport.startBackend();
        FinalActivity activity = open(true);
        activity.findViewById(R.id.ll_more).performClick();
        // The more-apps button opens the developer's store page right away, while the grid below
        // fills in separately.
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", next(activity).getDataString());

        RecyclerView grid = activity.findViewById(R.id.rvMoreApps);
        // The grid and its icons load asynchronously, so this polls for up to 20000 ms until
        // exactly two rows are bound and both icons are set.
        assertTrue(TestSupport.idleUntil(
                () -> grid.getChildCount() == 2 && icon(grid, 0) != null && icon(grid, 1) != null, 20000));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_more_app_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Other App", "Second App"), names);
        // Tapping a row opens that app's store details page.
        grid.getChildAt(1).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.second", next(activity).getDataString());
    }

    static Drawable icon(RecyclerView grid, int i) {
        // Stays null until the row's icon has finished loading.
        return ((ImageView) grid.getChildAt(i).findViewById(R.id.iv_more_app_icon)).getDrawable();
    }

    @Test
    public void backAsksExitAndReturnsToTheHub() {
        TestSupport.givenPhoto(400, 300);
        // The screen is reached from the hub's final button, and it is built from the intent the
        // hub started, so back returns to a hub that really exists.
        MainActivity2 hub = MainActivity2Test.hub(null);
        hub.findViewById(R.id.btn_final).performClick();
        FinalActivity activity = Robolectric.buildActivity(FinalActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // `alertTitle` is the title view inside the AppCompat alert layout; the text "Exit!" tells
        // this dialog apart from the frame screen's dialog.
        assertEquals("Exit!", ((TextView) exit.findViewById(R.id.alertTitle)).getText().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's handler needs the main looper to run before `finish` is visible.
        PreviewActivityTest.idle();
        assertTrue(activity.isFinishing());
        // Only the final screen closes; the hub stays open beneath it.
        assertFalse(hub.isFinishing());
    }
}
