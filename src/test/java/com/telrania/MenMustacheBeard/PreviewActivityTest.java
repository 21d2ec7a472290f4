/*
 * Tests the photo-picking entry screen and the decoder it uses. A gallery pick or a camera shot is
 * decoded, scaled so its longer side fits 320, saved and handed to a new hub. Cancelled picks,
 * damaged files, back presses and denied permissions leave the screen open. Shared helpers write
 * JPEGs with a chosen EXIF orientation into the app's Pictures folder and compare colours loosely
 * because JPEG shifts them. Once the preview finishes, they build the hub from the intent it
 * started and read the bitmap it shows, and each test first clears FileProvider's static root
 * cache.
 */
package com.telrania.MenMustacheBeard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.telrania.MenMustacheBeard.activities.MainActivity2;
import com.telrania.MenMustacheBeard.activities.PreviewActivity;
import com.telrania.MenMustacheBeard.network.ImageDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static com.telrania.MenMustacheBeard.TestSupport.context;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * Authority of the app's FileProvider; the camera test checks that the output URI carries it,
     * and the gallery test builds its picked URI with it.
     */
    static final String PROVIDER = "com.telrania.MenMustacheBeard.provider";

    /** That photo as a JPEG file in the app's Pictures folder, with an EXIF orientation unless 0. */
    static File jpeg(int w, int h, int orientation) throws Exception {
        // createTempFile gives each call its own name, so several JPEGs in one test never
        // overwrite each other; they land in the same app-specific Pictures folder the camera flow
        // writes to.
        File file = File.createTempFile("photo", ".jpg", context().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the red and blue halves close enough for near to match despite
            // JPEG's colour shift.
            TestSupport.halves(w, h).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Orientation 0 writes no tag at all, so the decoder sees no EXIF rotation; other values
        // are stored as the tag's decimal string, for example ExifInterface.ORIENTATION_ROTATE_90.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /**
     * Loose match for JPEG and scaling: red, green and blue must each differ by under 48 of 255,
     * and alpha is ignored; e.g. 0xFFE01010 is near RED (differences 31, 16, 16) but 0xFFC03030 is
     * not (63, 48, 48).
     */
    static boolean near(int colour, int want) {
        return Math.abs(Color.red(colour) - Color.red(want)) < 48 && Math.abs(Color.green(colour) - Color.green(want)) < 48
                && Math.abs(Color.blue(colour) - Color.blue(want)) < 48;
    }

    /**
     * Runs the tasks already due on the main looper, so work posted by clicks, results or activity
     * setup takes effect before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the picked photo is saved, then opens the hub PreviewActivity started and returns the image it shows. */
    static Bitmap shownByHub(PreviewActivity preview) {
        // The 20000 bound keeps a stuck preview from hanging the run: if isFinishing never turns
        // true, the assertion fails here.
        assertTrue(TestSupport.idleUntil(preview::isFinishing, 20000));
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        // Building the hub from the very intent the preview started keeps any extras it carried;
        // the drawable is then cast to BitmapDrawable, so any other drawable type throws
        // ClassCastException.
        MainActivity2 hub = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
        ImageView view = hub.findViewById(R.id.iv_main_image);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Registers one activity answering ACTION_IMAGE_CAPTURE with the shadow package manager, so
     * the package manager reports a camera app that can take the capture intent.
     */
    static void cameraAppInstalled() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** FileProvider keeps the roots it read in a static cache; each test here has its own storage folders. */
    static void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Clearing before each test, ahead of its first URI lookup, makes the cache rebuild its roots
     * from this test's folders instead of an earlier test's.
     */
    @Before
    public void setUp() {
        forgetFileProviderRoots();
    }

    @Test
    public void galleryPhotoIsFittedToTheScreenSavedAndShownByTheHub() throws Exception {
        // Granted up front so the gallery button goes straight to the picker instead of a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(preview);

        preview.findViewById(R.id.fab_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Drops the picker intent from the started-activity queue, so the assertNull below sees
        // only what the cancelled result starts.
        shadow.clearNextStartedActivities();
        // A cancelled pick with null data must be ignored without a crash.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(preview.isFinishing());
        assertNull(shadow.getNextStartedActivity());
        assertNull(TestSupport.myImage());

        preview.findViewById(R.id.fab_gallery).performClick();
        // A two-byte file with a .jpg name that cannot be decoded as an image; the preview must
        // show a toast and stay open.
        File damaged = new File(context().getCacheDir(), "damaged.jpg");
        Files.write(damaged.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8});
        // Reuses the request intent so receiveResult routes the result to the request code the
        // preview used for the picker.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(damaged)));
        idle();
        assertEquals("Image Not Supported", ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());

        preview.findViewById(R.id.fab_gallery).performClick();
        pick = shadow.getNextStartedActivityForResult();
        // The good pick arrives as a content URI from the app's own provider, so the preview reads
        // it through the content resolver rather than a file path.
        Uri picked = FileProvider.getUriForFile(context(), PROVIDER, jpeg(400, 200, 0));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap shown = shownByHub(preview);
        // 400 by 200 fits its longer side to 320, giving 320 by 160; x = 80 and x = 240 on row 80
        // fall in the red and blue halves.
        assertEquals(320, shown.getWidth());
        assertEquals(160, shown.getHeight());
        assertTrue(near(shown.getPixel(80, 80), Color.RED));
        assertTrue(near(shown.getPixel(240, 80), Color.BLUE));
        // The saved "MyImage" already has the fitted width of 320, so scaling happens before
        // saving.
        assertEquals(320, TestSupport.myImage().getWidth());
    }

    @Test
    public void cameraPhotoWrittenThroughTheFileProviderGoesToTheHub() throws Exception {
        // CAMERA is granted and a camera app registered, so the camera button goes straight to the
        // capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        cameraAppInstalled();
        ActivityController<PreviewActivity> screen = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity preview = screen.get();

        preview.findViewById(R.id.fab_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture uses request code 1 while the permission requests use 2 and 3, so their
        // results cannot be confused.
        assertEquals(1, shot.requestCode);
        // The test writes a 300 by 600 JPEG to this URI through the content resolver, as a camera
        // app would.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(PROVIDER, output.getAuthority());
        try (OutputStream out = context().getContentResolver().openOutputStream(output)) {
            TestSupport.halves(300, 600).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The provider URI must map to exactly one non-empty file in the app's Pictures folder,
        // named with the IMG_ prefix.
        File[] taken = preview.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, taken.length);
        assertTrue(taken[0].getName().startsWith("IMG_") && taken[0].length() > 0);

        // Recreating the activity before the result arrives checks that the new instance still
        // finds the photo; the result carries null data, so the file location cannot come from the
        // result intent.
        preview = screen.recreate().get(); // e.g. turned while the camera app was open
        shadowOf(preview).callOnActivityResult(1, Activity.RESULT_OK, null);
        Bitmap shown = shownByHub(preview);
        // 300 by 600 fits its longer side to 320, giving 160 by 320; x = 40 and x = 120 on row 160
        // hit the red and blue halves.
        assertEquals(160, shown.getWidth());
        assertEquals(320, shown.getHeight());
        assertTrue(near(shown.getPixel(40, 160), Color.RED));
        assertTrue(near(shown.getPixel(120, 160), Color.BLUE));
    }

    @Test
    public void backAsksExitAndOnlyExitCloses() {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // Back must not finish at once but show a dialog titled "Exit?", and its negative button
        // only dismisses it.
        preview.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit?", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(preview.isFinishing());

        preview.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void scaleImageFitsTheLongerSideAndHonoursExifRotation() throws Exception {
        // scaleImage decodes the file, applies its EXIF rotation and scales so the longer side
        // equals the given 320; it returns null for a file that is not an image.
        ImageDecoder decoder = new ImageDecoder(context());
        // 400 by 200 turned 90 degrees becomes 200 by 400, then 160 by 320; the red left half ends
        // up on top, so y = 60 is red and y = 260 is blue.
        Bitmap turned = decoder.scaleImage(jpeg(400, 200, ExifInterface.ORIENTATION_ROTATE_90).getPath(), 320);
        assertEquals(160, turned.getWidth());
        assertEquals(320, turned.getHeight());
        assertTrue(near(turned.getPixel(80, 60), Color.RED));
        assertTrue(near(turned.getPixel(80, 260), Color.BLUE));
        // A 180-degree turn keeps the photo 320 wide but swaps the halves, so the left side now
        // shows blue.
        Bitmap upsideDown = decoder.scaleImage(jpeg(400, 200, ExifInterface.ORIENTATION_ROTATE_180).getPath(), 320);
        assertEquals(320, upsideDown.getWidth());
        assertTrue(near(upsideDown.getPixel(60, 80), Color.BLUE));

        Bitmap wide = decoder.scaleImage(jpeg(1600, 800, 0).getPath(), 320); // decoded at 1/4, then scaled
        // 1600 / 4 = 400 wide after decoding, then a 0.8 scale gives 320 by 160.
        assertEquals(320, wide.getWidth());
        assertEquals(160, wide.getHeight());
        assertTrue(near(wide.getPixel(60, 80), Color.RED));
        // A portrait photo fits its height: 300 by 600 becomes 160 by 320.
        Bitmap tall = decoder.scaleImage(jpeg(300, 600, 0).getPath(), 320);
        assertEquals(160, tall.getWidth());
        assertEquals(320, tall.getHeight());

        File notAnImage = new File(context().getCacheDir(), "notes.jpg");
        Files.write(notAnImage.toPath(), "not a photo".getBytes());
        // Text in a .jpg file cannot be decoded, and scaleImage returns null instead of throwing.
        assertNull(decoder.scaleImage(notAnImage.getPath(), 320));
    }

    @Test
    public void cameraAndGalleryAskForTheirPermissionAndGoOnOnlyWhenGranted() {
        // Both permissions are denied, so each button must ask first; the camera app is registered
        // so that only the permission stands between the click and the capture.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA, READ_EXTERNAL_STORAGE);
        cameraAppInstalled();
        int[] views = {R.id.fab_camera, R.id.fab_gallery};
        // Request code 2 for the camera and 3 for the gallery; all four arrays are parallel, with
        // entry i belonging to views[i].
        int[] codes = {2, 3};
        String[] permissions = {CAMERA, READ_EXTERNAL_STORAGE};
        String[] actions = {MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_GET_CONTENT};
        for (int i = 0; i < 2; i++) {
            // A fresh preview for each button, so the requests and starts of one never mix with
            // the other's.
            PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
            ShadowActivity shadow = shadowOf(preview);
            preview.findViewById(views[i]).performClick();
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            assertEquals(codes[i], asked.requestCode);
            assertArrayEquals(new String[]{permissions[i]}, asked.requestedPermissions);
            // Robolectric records a permission request as a started REQUEST_PERMISSIONS intent;
            // nothing else may start before an answer arrives.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
            assertNull(shadow.getNextStartedActivity());
            // An empty result array, as when the request is interrupted, and then a denial must
            // both start nothing; only a grant starts the camera or picker intent.
            preview.onRequestPermissionsResult(codes[i], asked.requestedPermissions, new int[0]);
            preview.onRequestPermissionsResult(codes[i], asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertNull(shadow.getNextStartedActivity());
            preview.onRequestPermissionsResult(codes[i], asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(actions[i], shadow.getNextStartedActivity().getAction());
        }
    }
}
