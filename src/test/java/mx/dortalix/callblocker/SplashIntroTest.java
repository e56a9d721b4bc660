/*
 * Robolectric tests of how long the splash screen waits before opening MainActivity. The wait is
 * three seconds when all permissions are already granted and five when the user denies one at the
 * prompt.
 */
package mx.dortalix.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashIntroTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String startedActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void grantedPermissionsOpenMainAfterThreeSeconds() throws Exception {
        // Grants every permission the manifest requests, so the splash can go straight on. At 2900
        // ms nothing has opened, and the next 100 ms, reaching 3000, open MainActivity.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
                app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.setupActivity(SplashIntro.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(startedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), startedActivity());
    }

    @Test
    public void deniedPermissionsOpenMainAfterFiveSeconds() {
        SplashIntro splash = Robolectric.setupActivity(SplashIntro.class);
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Robolectric records the permission prompt as a started activity, and popping it leaves
        // only MainActivity for startedActivity to find.
        assertNotNull(shadowOf(app).getNextStartedActivity()); // the permission prompt
        // A new int array is all zeros, which is PERMISSION_GRANTED, so only the first permission
        // is denied.
        int[] denied = new int[request.requestedPermissions.length];
        denied[0] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        // Three seconds after the answer nothing has opened; two more, five in all, open
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(startedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), startedActivity());
    }
}
