/*
 * Robolectric tests of the update check run from MainActivity's menu. The app reads version.json
 * from the local InfoServer and offers to open that file's url when its version differs from
 * Configurations.myVersion. It says there is no new version when the two match, and it shows
 * nothing when no server answers.
 */
package mx.dortalix.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksAtOnce() {
        // AsyncTask work then runs on the calling thread, so the check finishes within the menu
        // click and the looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void installedVersionAgain() {
        Configurations.myVersion = "1.0.0"; // the check keeps the version that the server named
    }

    /**
     * Returns the latest alert dialog, or null when the check showed none.
     */
    private AlertDialog checkForUpdate() {
        shadowOf(Robolectric.setupActivity(MainActivity.class)).clickMenuItem(R.id.id_menu_update);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private AlertDialog checkAgainst(String version) throws Exception {
        // The url's host is the info server's name, and the positive button must open the url
        // unchanged.
        Files.writeString(folder.getRoot().toPath().resolve("version.json"),
                "{\"version\": \"" + version + "\", \"url\": \"http://callblocker-info.example:8080/app.apk\"}");
        // The check finishes before checkForUpdate returns, so the server can be closed at once.
        try (InfoServer server = new InfoServer(folder.getRoot().toPath())) {
            return checkForUpdate();
        }
    }

    @Test
    public void anotherVersionOffersToOpenItsUrl() throws Exception {
        AlertDialog prompt = checkAgainst("1.1.0");
        assertEquals("Actualización disponible", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://callblocker-info.example:8080/app.apk", view.getDataString());
    }

    @Test
    public void theInstalledVersionSaysThereIsNoNewOne() throws Exception {
        assertEquals("No hay nueva versión disponible.", shadowOf(checkAgainst("1.0.0")).getMessage().toString());
    }

    @Test
    public void noAnswerShowsNothing() {
        // No server is running, so the request fails and no dialog appears: the failure stays
        // silent.
        assertNull(checkForUpdate());
    }
}
