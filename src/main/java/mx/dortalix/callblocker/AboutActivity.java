/*
 * Shows an about screen: a text view with the app description plus the version from Configurations
 * and, when NetworkUtil reports a connection, an HTML fragment fetched from the about endpoint and
 * shown in a WebView. The fetch runs on a background thread. That thread reads the whole response,
 * cuts out the part after the "about_info" marker up to the first closing div, wraps it in a
 * minimal HTML page and posts it to the UI thread for loading. Without a connection only an alert
 * dialog is shown, and the WebView is never looked up.
 */
package mx.dortalix.callblocker;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AboutActivity extends AppCompatActivity {
    private WebView wv_pag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tv_app_desc = findViewById(R.id.tv_app_desc);
        // The version is appended after a newline, so with the default myVersion the text ends
        // with a line reading "Version: 1.0.0".
        String desc = getResources().getString(R.string.tv_app_desc) + "\nVersion: " + Configurations.myVersion;
        tv_app_desc.setText(desc);

        // wv_pag is only assigned in this branch, and the task that showAbout posts reads it
        // later, so it must be set before showAbout starts the thread.
        if (NetworkUtil.isConnected(this)) {
            // El dispositivo está conectado a Internet
            wv_pag = findViewById(R.id.id_wv_pag);
            wv_pag.getSettings().setJavaScriptEnabled(false);
            showAbout();
        } else {
            // El dispositivo no está conectado a Internet
            showAlert();
        }
    }
    private void showAlert(){
        String svTitle = "Atención";
        String svMsg = "NO está se ha detectado conexión a Internet\n" +
                "Para cargar más información busque la red más cercana\n o\n" +
                " active sus datos móviles.";
        new AlertDialog.Builder(this)
                .setTitle(svTitle)
                .setMessage(svMsg)
                .create().show();
    }
    private void showAbout() {
        // Network access runs on a separate thread because the platform rejects network calls on
        // the main thread; any exception is only printed, and the WebView then stays empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(Configurations.endPointAbout);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String pageLoaded = readStream(in);
                    Log.d(Configurations.TAGUC, "Pagina Cargada: " + pageLoaded);
                    String fragment = extractFragment(pageLoaded, "about_info");
                    Log.d(Configurations.TAGUC, "Fragmento obtenido: " + fragment);
                    // WebView calls must happen on the UI thread, so the built HTML is handed over
                    // through runOnUiThread.
                    runOnUiThread(() -> wv_pag.loadData(fragment, "text/html", "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        // Disconnecting in finally releases the connection whether reading
                        // succeeded or threw.
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    private String extractFragment(String pageLoaded, String search_key) {
        // Encuentra la posición inicial del siguiente carácter después del id
        int init_index = pageLoaded.indexOf(search_key) + search_key.length() + 2;

        // Inicializa un String vacío para acumular los caracteres
        String extractedString = "";

        // Recorre los caracteres uno por uno
        char nextChar ;
        int current_pos = init_index;
        // Characters are appended one at a time until the accumulated text contains the closing
        // div tag, so the result ends with that tag included.
        while (!extractedString.contains("</div>")) {
           nextChar = pageLoaded.charAt(current_pos);
           extractedString += nextChar; // Concatenar el carácter
           current_pos ++;
        }

        String htmlStr = "<!DOCTYPE html>\n" +
                "        <html lang=\"en\">\n" +
                "        <head>\n" +
                "            <meta charset=\"UTF-8\">\n" +
                "            <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                "            </head>";
        // The opening div added here pairs with the closing tag copied from the page.
        htmlStr += "<div>" + extractedString;
        htmlStr += "</body></html>";
        return htmlStr; // Retornar el resultado
    }

    private String readStream(InputStream in) {
        String readed = "";
        int nextChar = -1;
        InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        try {
            while (true) {
                nextChar = reader.read();
                if (-1 == nextChar) break;
                // Each character read is appended; on an IOException the text read so far is
                // returned instead of nothing.
                readed += (char) nextChar;
            }
        } catch (IOException e) {
            Log.e(Configurations.TAGUC, e.getMessage(), e);
            return readed;
        }
        return readed;
    }
}
