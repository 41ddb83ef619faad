/*
 * Walks the app's screens breadth first: an ArrayDeque holds the intents still to open, starting
 * with the launcher intent. Each activity's own started intents are appended after that activity
 * has run. For each intent it resolves the target, builds and sets up the activity, advances the
 * main looper and saves a screenshot through shoot. The counter shown numbers the files in launch
 * order.
 */
package com.draritro.knoby.knobvolumecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;

/**
 * Starts the app as a home screen would, under Robolectric: resolves the manifest's MAIN/LAUNCHER
 * activity, starts it, runs the looper until each shown activity has handed over, and writes a
 * PNG of each screen to target/screens/. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ArrayDeque<Intent> toStart = new ArrayDeque<>();
        toStart.add(home);
        File screens = new File("target/screens");
        // mkdirs simply returns false when the folder already exists, so repeated runs write into
        // the same folder.
        screens.mkdirs();
        int shown = 0;
        while (!toStart.isEmpty()) {
            Intent intent = toStart.poll();
            ResolveInfo resolved = pm.resolveActivity(intent, 0);
            // Intents that nothing resolves, or that resolve to another package such as system
            // screens, are dropped instead of started.
            if (resolved == null || !resolved.activityInfo.packageName.equals(pkg)) {
                continue;
            }
            Activity activity = Robolectric.buildActivity(
                    Class.forName(resolved.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            // 600 ms of simulated looper time lets posted layout and start-up work run before the
            // first screenshot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            shoot(activity, new File(screens, (++shown) + "-" + activity.getClass().getSimpleName() + ".png"));
            // Let animations and timers run until the activity hands over or a few seconds pass
            for (int i = 0; i < 30 && !activity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                toStart.add(next);
            }
        }
    }

    private static void shoot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // With the w360dp-h640dp-xhdpi qualifiers and the xhdpi density of 2, this gives 720 by
        // 1280 pixels.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out the decor view explicitly at screen size gives it real bounds
        // to draw into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
