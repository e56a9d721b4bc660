/*
 * Robolectric tests of MainActivity. The first start creates config.db in the cache directory with
 * monitoring off. A mode button saves the mode, turns the switch on and starts
 * CallMonitoringService with isMaxDefActive. Clicking the switch while it is on saves off and
 * stops the service. Later starts restore the saved state, start the service again and ask whether
 * to delete the database. Further tests check the stored version, the hide button and the double
 * back press that exits.
 */
package mx.dortalix.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static boolean switchOn(MainActivity activity) {
        return ((ToggleButton) activity.findViewById(R.id.switch1)).isChecked();
    }

    /** The mode that a started monitoring service was given, or null when none was started. */
    private Boolean startedMaxDef() {
        Intent service = shadowOf(app).getNextStartedService();
        if (service == null) return null;
        assertEquals(CallMonitoringService.class.getName(), service.getComponent().getClassName());
        return service.getBooleanExtra("isMaxDefActive", false);
    }

    /**
     * Reopening the activity proves the mode was saved, because the new activity must show the
     * switch on and start the service again with the same mode.
     */
    private void chooseMode(int button, boolean maxDef) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(button).performClick();
        assertTrue(switchOn(main));
        assertEquals(maxDef, startedMaxDef());

        MainActivity later = Robolectric.setupActivity(MainActivity.class);
        assertTrue(switchOn(later));
        assertEquals(maxDef, startedMaxDef());
    }

    @Test
    public void firstStartMakesTheDbWithMonitoringOff() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(new File(app.getCacheDir(), "config.db").exists());
        assertFalse(switchOn(main));
        assertNull(startedMaxDef());
    }

    @Test
    public void maximumDefenceIsSavedAndStartsTheService() {
        chooseMode(R.id.btn_Max_def, true);
    }

    @Test
    public void assistedDefenceIsSavedAndStartsTheService() {
        chooseMode(R.id.btn_Asis_def, false);
    }

    @Test
    public void switchWhileOnSavesOffAndStopsTheService() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_Max_def).performClick();
        main.findViewById(R.id.switch1).performClick();
        assertFalse(switchOn(main));
        assertEquals(CallMonitoringService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Drops the start that the mode click recorded, so the check below sees only a start
        // caused by the second switch click.
        shadowOf(app).clearStartedServices();
        // Clicking while off neither turns monitoring on nor starts anything, and a fresh activity
        // still reads off from the database.
        main.findViewById(R.id.switch1).performClick();
        assertFalse(switchOn(main));
        assertNull(startedMaxDef());
        assertFalse(switchOn(Robolectric.setupActivity(MainActivity.class)));
    }

    @Test
    public void laterStartAsksWhetherToDeleteTheDb() {
        Robolectric.setupActivity(MainActivity.class).findViewById(R.id.btn_Max_def).performClick();
        // The click's start is dropped so that startedMaxDef below sees only the restart made by
        // the later activity.
        shadowOf(app).clearStartedServices();

        MainActivity later = Robolectric.setupActivity(MainActivity.class);
        // The delete question is shown after the saved state has already been applied and the
        // service restarted.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(switchOn(later));
        assertEquals(true, startedMaxDef());
        // Negative keeps the database, so the next start still reads monitoring on.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(switchOn(Robolectric.setupActivity(MainActivity.class)));

        // The controller is kept so the same activity can be paused and resumed after Yes deletes
        // the database; on resume, it shows monitoring off.
        ActivityController<MainActivity> answeredYes = Robolectric.buildActivity(MainActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(switchOn(answeredYes.pause().resume().get()));

        // After the deletion, a mode can be chosen and saved again. The click's start is dropped,
        // and a fresh activity restarts the service in assisted mode with isMaxDefActive false.
        answeredYes.get().findViewById(R.id.btn_Asis_def).performClick();
        shadowOf(app).clearStartedServices();
        assertTrue(switchOn(Robolectric.setupActivity(MainActivity.class)));
        assertEquals(false, startedMaxDef());
    }

    @Test
    public void theDbKeepsANewVersion() {
        DB db = new DB(app);
        // A fresh database reports 1.0.0 until setNewVersion replaces it.
        assertEquals("1.0.0", db.getVersion());
        db.setNewVersion("1.1.0");
        assertEquals("1.1.0", db.getVersion());
    }

    @Test
    public void hideMovesTheTaskToTheBack() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_hide).performClick();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    @Config(instrumentedPackages = "mx.dortalix.callblocker") // its clock is then Robolectric's
    public void backTwiceWithinFiveSecondsLeaves() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onBackPressed();
        assertEquals("Vuelva a presionar para salir.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Six seconds exceed the five-second window, so this press counts as a first press again
        // and shows the toast; the reset ensures the toast read next is the new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("Vuelva a presionar para salir.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Four seconds fall inside the window, so this second press finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
