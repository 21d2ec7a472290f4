package com.telrania.MenMustacheBeard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * The README's start command: launches the app's launcher activity in Robolectric with the backend stand-in
 * running, and writes a PNG of the screen it shows to target/screen.png.
 * Run with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        TestSupport.startBackend();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestSupport.context().getPackageName());
        List<ResolveInfo> launchers = TestSupport.context().getPackageManager().queryIntentActivities(main, 0);
        // The first activity resolved for the launcher intent; asSubclass throws if that class is
        // not an Activity.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // The condition is always false, so this only runs the main looper for 1.5 s before the
        // screenshot.
        TestSupport.idleUntil(() -> false, 1500);
        File png = new File("target/screen.png");
        // Rendered at a fixed 720x1280 whatever the emulated screen size.
        TestSupport.writePng(TestSupport.render(activity.getWindow().getDecorView(), 720, 1280), png.getPath());
        System.out.println("Started " + launcher.getSimpleName() + "; its screen is in " + png.getAbsolutePath());
    }
}
