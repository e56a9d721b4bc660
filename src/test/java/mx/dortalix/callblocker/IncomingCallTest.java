/*
 * Robolectric tests of call monitoring. A mode button in MainActivity starts
 * CallMonitoringService, and a PHONE_STATE ringing broadcast makes the receiver ask for the
 * service again. The service then opens CallDialogActivity, which asks the user in assisted mode
 * or ends the call at once in maximum defence. RecordingTelecom takes TelecomManager's place so
 * the tests can count answered and ended calls.
 */
package mx.dortalix.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingTelecom.class)
public class IncomingCallTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the monitoring service that the app asked for, as Android would, once however often asked. */
    private ServiceController<CallMonitoringService> startedService() {
        Intent start = shadowOf(app).getNextStartedService();
        shadowOf(app).clearStartedServices();
        return Robolectric.buildService(CallMonitoringService.class, start).create().startCommand(0, 1);
    }

    private ServiceController<CallMonitoringService> monitorWith(int modeButton) {
        // A click on a mode button both saves that mode and asks to start the service.
        Robolectric.setupActivity(MainActivity.class).findViewById(modeButton).performClick();
        return startedService();
    }

    private static Intent phoneState(String state) {
        return new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234");
    }

    /** Rings, hands the receiver's start on to the running service, and opens the activity it starts. */
    private CallDialogActivity ring(ServiceController<CallMonitoringService> service) {
        // The broadcast reaches the receiver only once the main looper is idled.
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver's start request goes to the service that is already running, as a further
        // onStartCommand with start id 2, instead of creating a second service.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        return Robolectric.buildActivity(CallDialogActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
    }

    private static RecordingTelecom phone(CallDialogActivity call) {
        // The counts accumulate across rings within a test, and the second ring in
        // maximumDefenceEndsTheCallWithoutDialog relies on this when it expects 2.
        return Shadow.extract(call.getSystemService(Context.TELECOM_SERVICE));
    }

    @Test
    public void serviceShowsItsNotificationThatOpensTheMainScreen() {
        Notification shown = shadowOf(monitorWith(R.id.btn_Asis_def).get()).getLastForegroundNotification();
        assertEquals("Monitoreando Llamadas", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.mipmap.ic_logo, shown.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void assistedModeAsksAndAnswersOrEndsTheCall() {
        ServiceController<CallMonitoringService> service = monitorWith(R.id.btn_Asis_def);
        CallDialogActivity call = ring(service);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Llamada entrante", shadowOf(dialog).getTitle().toString());
        // No contact cursor is registered for the number, so the caller is labelled Desconocido.
        assertEquals("Quiere atender la llamada de: 5551234 (Desconocido)", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, phone(call).answeredCalls);
        assertEquals(0, phone(call).endedCalls);

        // A cursor for the number's PhoneLookup filter URI whose getCount is 1 is enough for the
        // caller to be labelled Contacto; its close does nothing, so the app may close it.
        shadowOf(app.getContentResolver()).setCursor(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, "5551234"),
                new BaseCursor() {
                    @Override
                    public int getCount() {
                        return 1;
                    }

                    @Override
                    public void close() {
                    }
                });
        call = ring(service);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quiere atender la llamada de: 5551234 (Contacto)", shadowOf(dialog).getMessage().toString());
        // The first ring was answered and left endedCalls at 0, so the 1 checked below comes from
        // this click.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, phone(call).endedCalls);
    }

    @Test
    public void maximumDefenceEndsTheCallWithoutDialog() {
        ServiceController<CallMonitoringService> service = monitorWith(R.id.btn_Max_def);
        assertEquals(1, phone(ring(service)).endedCalls);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        service.destroy();
        Robolectric.setupActivity(MainActivity.class); // restarts the service from the saved state
        // A new service is built from that restart request, and the count reaches 2 because the
        // shadow kept the first ring's ended call.
        assertEquals(2, phone(ring(startedService())).endedCalls);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anotherPhoneStateStartsNothing() {
        monitorWith(R.id.btn_Asis_def);
        // The receiver ignores an idle state, so no service start is recorded.
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
