/*
 * Starts from the activity the manifest names as launcher and grants any permissions that first
 * screen asks for. It then advances the main looper five seconds, sets up every activity that has
 * been started, and writes each one's drawn window to target/screens as a PNG.
 */
package mx.dortalix.callblocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the app as Android's launcher does, answers as a user who allows all, and saves each screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show(splash);
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, which is PERMISSION_GRANTED, so every permission reads
            // as granted.
            int[] granted = new int[request.requestedPermissions.length];
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        // Five seconds of main-looper time let delayed starts, such as a splash screen's timer,
        // happen before the started activities are drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next;
        // Activities started while one of these is being set up join the queue and are shown in
        // turn; an intent with no component gives no class to build and is skipped.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                show(Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
            }
        }
    }

    private static void show(Activity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // Setup has laid the decor view out; Bitmap.createBitmap throws for a zero width or
        // height, so a screen with no size fails here.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Files are named by simple class name, so a second instance of the same activity
        // overwrites the first one's image.
        File file = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shown: " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
