/*
 * Robolectric tests of the about screen, which is opened from MainActivity's menu. With a network,
 * the screen shows the app description plus the version, and its WebView loads only the about_info
 * part of about.html, fetched from the local InfoServer. Without a network, it shows an alert
 * titled Atención and loads nothing.
 */
package mx.dortalix.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric only records the intent that MainActivity starts for the menu click, so the
     * AboutActivity is built from that recorded intent.
     */
    private AboutActivity openAbout() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.id_menu_about);
        return Robolectric.buildActivity(AboutActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void onlineShowsTheVersionAndThePagesAboutPart() throws Exception {
        Files.writeString(folder.getRoot().toPath().resolve("about.html"),
                "<html><body><h1>Portada</h1><div id=\"about_info\">Hecho en Oaxaca, México</div><p>Pie</p></body></html>");
        // Closing the server in try-with-resources frees port 8080 for the next test that starts
        // one.
        try (InfoServer server = new InfoServer(folder.getRoot().toPath())) {
            AboutActivity about = openAbout();
            assertEquals(app.getString(R.string.tv_app_desc) + "\nVersion: 1.0.0",
                    ((TextView) about.findViewById(R.id.tv_app_desc)).getText().toString());
            ShadowWebView page = shadowOf((WebView) about.findViewById(R.id.id_wv_pag));
            // The page arrives asynchronously, so this polls at most 100 times at 50 ms, about
            // five seconds, and idles the main looper each time so that a result posted there
            // reaches the WebView.
            for (int i = 0; i < 100 && page.getLastLoadData() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            String html = page.getLastLoadData().data;
            // The about_info div comes through without its id, and the heading and footer around
            // it are dropped.
            assertTrue(html.contains("<div>Hecho en Oaxaca, México</div>"));
            assertFalse(html.contains("Portada") || html.contains("Pie"));
        }
    }

    @Test
    public void offlineShowsTheAlertAndLoadsNothing() {
        // A null active network makes NetworkUtil.isConnected return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AboutActivity about = openAbout();
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Atención", title.getText().toString());
        assertNull(shadowOf((WebView) about.findViewById(R.id.id_wv_pag)).getLastLoadData());
    }
}
