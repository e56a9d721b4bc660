package mx.dortalix.callblocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Reacts to phone-state broadcasts. Only the ringing state is handled: the incoming number is
 * forwarded to CallMonitoringService in a start intent, and that service decides what happens
 * next.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // Llamada entrante recibida
            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            Log.d(Configurations.TAGCR, "Llamada entrante de: " + incomingNumber);

            // Iniciar el servicio de monitoreo con el número entrante
            Intent serviceIntent = new Intent(context, CallMonitoringService.class);
            serviceIntent.putExtra("incoming_number", incomingNumber); // Agregar número al Intent
            context.startService(serviceIntent);
        }
    }
}
