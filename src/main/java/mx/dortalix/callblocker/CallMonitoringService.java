/*
 * Foreground service that listens for phone-state broadcasts through a CallReceiver registered for
 * its lifetime. When started with an incoming number, it launches CallDialogActivity for that
 * call. Every start also creates the notification channel and moves the service to the foreground
 * with a notification that opens MainActivity. The isMaxDefActive mode is kept in a field across
 * starts, so a start that omits the extra keeps the previous value.
 */
package mx.dortalix.callblocker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class CallMonitoringService extends Service {

    /**
     * Channel id shared by createNotificationChannel and the notification builder; on Android O
     * and above the two must match for the notification to have a channel.
     */
    private static final String CHANNEL_ID = "CallServiceChannel";
    private CallReceiver callReceiver;
    /**
     * Stays false until a start intent supplies the extra.
     */
    private boolean isMaxDefActive;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registrar el BroadcastReceiver
        callReceiver = new CallReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
        // The receiver is registered at runtime, so broadcasts arrive only while the service
        // exists; onDestroy unregisters it.
        registerReceiver(callReceiver,filter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Because the current field is the default, a start from CallReceiver, which sends
            // only the number, keeps a mode set by an earlier start.
            isMaxDefActive = intent.getBooleanExtra("isMaxDefActive", isMaxDefActive);
            String incomingNumber = intent.getStringExtra("incoming_number");
            if (incomingNumber != null) { // Asegúrate de que haya una llamada
                Bundle extras = intent.getExtras();
                Log.d(Configurations.TAGCMS, "Número entrante: " + incomingNumber);
                Intent dialogIntent = new Intent(this, CallDialogActivity.class);
                // All incoming extras are copied first, then the number and the resolved mode
                // overwrite their keys.
                dialogIntent.putExtras(extras);
                dialogIntent.putExtra("incoming_number", incomingNumber);
                dialogIntent.putExtra("isMaxDefActive", isMaxDefActive);
                // NEW_TASK is required when an activity is started from a Service context.
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialogIntent); // Iniciar el Activity correctamente
            } else {
                Log.d(Configurations.TAGCMS, "Número entrante es null o no es una llamada.");
            }
        }


        createNotificationChannel();

        // Intent para abrir tu Activity cuando se toque la notificación
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Monitoreando Llamadas")
                .setContentText("El servicio está activo en segundo plano")
                .setSmallIcon(R.mipmap.ic_logo) // Icono
                .setContentIntent(pendingIntent)
                .build();

        // This runs on every start, even one with no number, so notification id 1 is simply posted
        // again with the same content.
        startForeground(1, notification);

        // If the system kills the service it is recreated, and onStartCommand may then get a null
        // intent, which the null check above handles.
        return START_STICKY; // El servicio se reiniciará si termina por el sistema
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null; // No se utiliza enlace en este servicio
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Desregistrar el BroadcastReceiver cuando el servicio se destruya
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
        }
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Canal de Servicio de Monitoreo de Llamadas",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }
}
