/*
 * Fetches a JSON document with "version" and "url" from the update endpoint, compares the version
 * with the installed version name, and shows either a prompt that opens the url or a message
 * saying there is nothing new. The network read runs on the AsyncTask's background thread, and
 * parsing and dialogs run in onPostExecute on the main thread, so context must be able to show
 * dialogs and start activities. The fetched version is also written to the shared
 * Configurations.myVersion, which DB uses as its default version text.
 */
package mx.dortalix.callblocker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
    private final Context context;
    private final String currentVersion;
    private String updateUrl;
    public UpdateChecker(Context context) {
        this.context = context;
        // Read once here; every later comparison uses this value.
        this.currentVersion = getCurrentVersion();
    }

    private String getCurrentVersion() {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(Configurations.TAGUC, e.getMessage(), e);
            // When the package lookup fails, the shared configured version is used instead.
            return Configurations.myVersion;
        }
    }

    public void checkForUpdate() {
        new CheckUpdateTask().execute(Configurations.endPointUpdates);
    }

    private class CheckUpdateTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // An HTTP error status surfaces as an IOException from this call, which is logged,
                // so the task ends with null.
                InputStream in = urlConnection.getInputStream();
                if (in == null) {
                    return null;
                } else {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder buffer = new StringBuilder();
                    String line;

                    // readLine drops line terminators, so the body is rebuilt with "\n" after
                    // every line.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line).append("\n");
                    }

                    if (buffer.length() == 0) {
                        return null;
                    } else {
                        return buffer.toString();
                    }
                }
            } catch (IOException e) {
                Log.e(Configurations.TAGUC, e.getMessage(), e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // Sin respuesta del servidor
            if (result == null) {
                // With no response or an empty body, no dialog is shown and the user gets no
                // feedback.
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                String latestVersion = json.getString("version");
                // Changes shared state even when no update is offered, so later default-version
                // reads in DB see the fetched value.
                Configurations.myVersion = latestVersion;
                // Stored before any prompt, because downloadAndUpdate reads it when the user taps
                // "Sí".
                updateUrl = json.getString("url");
                if (isNewVersionAvailable(latestVersion)) {
                    promptUpdate();
                } else {
                    promptMessage();
                }
            } catch (JSONException e) {
                Log.e(Configurations.TAGUC, e.getMessage(), e);
            }
        }
    }

    /**
     * Plain string inequality, not ordering: "1.2" against "1.10" counts as new, and so does any
     * older remote version; only an identical string gives the no-update message.
     */
    private boolean isNewVersionAvailable(String latestVersion) {
        return !currentVersion.equals(latestVersion);
    }

    private void promptMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Actualización disponible");
        builder.setMessage("No hay nueva versión disponible.");
        builder.setPositiveButton("Cerrar", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void promptUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Actualización disponible");
        builder.setMessage("Una nueva versión está disponible. ¿Deseas actualizar?");
        builder.setPositiveButton("Sí", (dialog, which) -> downloadAndUpdate());
        builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void downloadAndUpdate() {
        // Hands the url to whichever app handles its scheme; no download happens in this class.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        context.startActivity(intent);
    }
}
