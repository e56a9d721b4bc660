/*
 * Main screen that switches call monitoring on and off, saves the choice through DB, and starts or
 * stops CallMonitoringService. The two image buttons pick maximum or assisted mode; both set state
 * to 1, save it, and start the service with the extras in dataSent. The toggle can only switch
 * monitoring off. On create and on every resume, getDBState reloads the saved state and sends a
 * start intent again when it is 1. onDestroy saves the current state before stopping the service,
 * so monitoring that was on at exit is restarted on the next launch.
 */
package mx.dortalix.callblocker;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class MainActivity extends AppCompatActivity {
    private CallReceiver callReceiver;
    private boolean isMaxDefActive;
    /**
     * One Bundle is reused for every start intent. getDBState refreshes only "isMaxDefActive", so
     * "state" keeps the last value initParamsNService stored, or is absent.
     */
    private Bundle dataSent;
    /**
     * state is 1 for monitoring on and 0 for off, and becomes -1 if DB cannot read it; count and
     * lapseTime drive the double-back exit.
     */
    private int count, state;
    private long lapseTime;
    private ToggleButton aSwitch_monitor;
    private DB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.count = 0;
        this.lapseTime = 0;
        this.state = 0;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dataSent = new Bundle();

        ImageView btn_Max_active = findViewById(R.id.btn_Max_def);
        ImageView btn_Asis_active = findViewById(R.id.btn_Asis_def);
        btn_Max_active.setOnClickListener(click -> {
                    isMaxDefActive = true;
                    initParamsNService();

                }
        );
        btn_Asis_active.setOnClickListener(click -> {
                    isMaxDefActive = false;
                    initParamsNService();
                }
        );

        aSwitch_monitor = findViewById(R.id.switch1);
        aSwitch_monitor.setOnClickListener(click -> {
                    // The toggle has already flipped itself when this listener runs, so the else
                    // branch undoes an attempt to switch on while idle; only the mode buttons can
                    // turn monitoring on.
                    if (state == 1 || isMaxDefActive) {
                        state = 0;
                        isMaxDefActive = false;
                        aSwitch_monitor.setChecked(false);
                        stopMonitoringServices();
                        Log.d(Configurations.TAGMA, "Cambio de estados: state=" + state + ", MaxDef:"
                                + isMaxDefActive + ", switch:" + aSwitch_monitor.isChecked());
                    } else {
                        aSwitch_monitor.setChecked(false);
                    }

                }
        );

        callReceiver = new CallReceiver();
        // DB must exist before getDBState reads it; when the database file already exists, its
        // constructor shows a dialog on this activity.
        db = new DB(this);
        getDBState();

        Button btn_ocultar = findViewById(R.id.btn_hide);
        btn_ocultar.setOnClickListener(click -> {
                    moveTaskToBack(true);
                }
        );

    }

    /**
     * The state is saved before the service starts, so a restart through getDBState finds state 1
     * with the chosen mode.
     */
    private void initParamsNService() {
        state = 1;
        db.setStates(state, isMaxDefActive ? 1 : 0);
        dataSent.putBoolean("isMaxDefActive", isMaxDefActive);
        dataSent.putInt("state", state);
        aSwitch_monitor.setChecked(state == 1);
        startMonitoringServices();
    }


    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Example: with lapseTime 0, a press at 10000 ms gives a difference over 5000, so count
        // resets and becomes 1 and the toast shows; a press at 12000 ms gives a difference of
        // 2000, so count becomes 2 and the activity exits.
        if ((currentTime - lapseTime) > 5000) { //Tiene 5 segundos para dar back
            count = 0;
        }

        count++;
        lapseTime = currentTime;

        if (count == 1) {
            Toast.makeText(this, "Vuelva a presionar para salir.", Toast.LENGTH_SHORT).show();
        } else if (count >= 2) {
            super.onBackPressed();
        }


    }


    private void startMonitoringServices() {
        Intent serviceIntent = new Intent(this, CallMonitoringService.class);
        serviceIntent.putExtras(dataSent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }

    private void stopMonitoringServices() {
        // Saves whatever state holds now; the switch sets it to 0 first, but onDestroy does not,
        // so a running monitor is saved as 1.
        db.setStates(state, isMaxDefActive ? 1 : 0);
        Intent serviceIntent = new Intent(this, CallMonitoringService.class);
        stopService(serviceIntent);
        if (callReceiver != null) {
            callReceiver = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.id_menu_about == item.getItemId()) {
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            aboutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(aboutIntent);
        } else if (R.id.id_menu_update == item.getItemId()) {
            // A new checker is made on each tap; the check runs in the background and any dialog
            // appears later on this activity.
            UpdateChecker updateChecker = new UpdateChecker(this);
            updateChecker.checkForUpdate();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        getDBState();
    }

    /**
     * Does nothing until db is built. When the saved state is 1, it sends another start intent, so
     * onCreate followed by onResume sends two on launch.
     */
    private void getDBState() {
        if (db != null) {
            int[] states = db.getStates();
            state = states[0];
            isMaxDefActive = states[1] == 1;
            dataSent.putBoolean("isMaxDefActive", isMaxDefActive);
            if (state == 1) {
                aSwitch_monitor.setChecked(true);
                startMonitoringServices();
            } else {
                aSwitch_monitor.setChecked(false);
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Guarda el estado y detiene el servicio de monitoreo
        stopMonitoringServices();
        super.onDestroy();
    }
}
