/*
 * Splash screen that checks nine runtime permissions and then opens MainActivity after a delay. If
 * all of them are already granted, it waits 3 seconds. Otherwise it requests them, and once the
 * answer arrives it waits 3 seconds if all were granted or 5 if any was refused, so MainActivity
 * opens either way. The splash finishes itself after starting MainActivity, so Back does not
 * return to it.
 */
package mx.dortalix.callblocker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SplashIntro extends AppCompatActivity {

    private static final int REQUEST_PERMISSIONS_CODE = 123;
    /**
     * Only chooses the delay in navigateToMain: 3 seconds when true, 5 when false.
     */
    private boolean arePermissionsGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_intro);

        if (checkPermissions()) {
            arePermissionsGranted = true;
            navigateToMain();
        } else {
            ActivityCompat.requestPermissions(this, getRequiredPermissions(), REQUEST_PERMISSIONS_CODE);
        }
    }

    private String[] getRequiredPermissions() {
        return new String[]{
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.INTERNET,
                Manifest.permission.REQUEST_INSTALL_PACKAGES
        };
    }

    /**
     * Stops at the first permission not granted and returns false.
     */
    public boolean checkPermissions() {
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void navigateToMain() {
        if (arePermissionsGranted) {
            // The no-argument Handler uses the looper of the calling thread, here the main thread,
            // so the delayed start runs on the UI thread.
            new Handler().postDelayed(() -> {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }, 3000); // 3 seconds delay
        } else {
            new Handler().postDelayed(() -> {
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    }
                    , 5000); // 5 seconds delay

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            // Starts true and any refused entry makes it false; an empty result array leaves it
            // true.
            arePermissionsGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    arePermissionsGranted = false;
                    break;
                }
            }
            navigateToMain();
        }
    }
}
