/*
 * Decides what to do with a ringing call whose number and mode arrive as intent extras from
 * CallMonitoringService. When the isMaxDefActive flag is set, the call is ended at once with no
 * prompt. Otherwise a dialog that cannot be dismissed names the caller, marked as contact or
 * unknown by a contacts lookup, and lets the user answer or end the call through TelecomManager.
 * Below Android O the answer and end actions do nothing.
 */
package mx.dortalix.callblocker;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class CallDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() is used without a null check, so the activity expects to be started with
        // extras; the service always puts this flag.
        boolean isMaxDefActive = getIntent().getExtras().getBoolean("isMaxDefActive");
        // The service only launches this activity when the number is non-null.
        String phoneNumber = getIntent().getStringExtra("incoming_number");
        if (isMaxDefActive) {
            endCall(this);
            blockCall();
        } else {
            // Mostrar un cuadro de diálogo
            showCallDialog(phoneNumber);
        }
    }

    private void showCallDialog(String phoneNumber) {
        String sMsg = "";
        // For example, a number saved in the contacts gives the message "Quiere atender la llamada
        // de: <number> (Contacto)".
        boolean isContact = isContact(phoneNumber);
        Log.d(Configurations.TAGCDA, "El numero: " + (isContact ? "Contacto" : "No es contacto"));
        sMsg = isContact ? " (Contacto)" : " (Desconocido)" ;
        sMsg = "Quiere atender la llamada de: " + phoneNumber + sMsg;
        new AlertDialog.Builder(this)
                .setTitle("Llamada entrante")
                .setMessage(sMsg)
                .setPositiveButton("Atender llamada", (dialog, which) -> {
                    // El usuario decidió contestar la llamada
                    Toast.makeText(this, "Taking the call", Toast.LENGTH_SHORT).show();
                    Log.d(Configurations.TAGCDA, "Taking the call from: " + phoneNumber);
                    answerCall(this);
                })
                .setNegativeButton("Bloquear llamada", (dialog, which) -> {
                    // El usuario decidió bloquear la llamada
                    Toast.makeText(this, "Call blocked", Toast.LENGTH_SHORT).show();
                    Log.d(Configurations.TAGCDA, "Blocking the call from: " + phoneNumber);
                    blockCall();
                    endCall(this);
                })
                .setCancelable(false) // No se puede cancelar al tocar fuera del cuadro
                .show();
    }

    // Atender llamada
    private void answerCall(Context context) {
        // Below Android O the method returns without acting, so the call keeps ringing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.acceptRingingCall();
        }
    }

    // Terminar llamada
    private void endCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.endCall();
        }
    }

    private void blockCall() {
        try {
            TelephonyManager telephonyService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isContact(String phoneNumber) {
        // The number is encoded and appended to the phone lookup filter URI, which matches it
        // against saved contacts by phone number rather than by exact text.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.Data.DISPLAY_NAME}, null, null, null);
        // Any non-empty result counts as a contact; the cursor is closed on both paths, and a null
        // cursor from the resolver counts as not a contact.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }
}
