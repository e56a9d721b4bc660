package mx.dortalix.callblocker;

/**
 * Holds constants shared across the app: log tags for each component, the database name, the
 * update and about endpoints, a permission request code, and the version string shown by
 * AboutActivity.
 */
public class Configurations {
    public static final String TAGMA = "MainActivity";
    public static final String TAGDBH = "DBBHelper";
    public static final String db_name = "config";
    public static final String TAGUC = "UpdateChecker";
    public static final String endPointUpdates = "http://callblocker-info.example:8080/version.json";
    public static  final String endPointAbout = "http://callblocker-info.example:8080/about.html";
    public static final String TAGCR = "CallReceiver";
    public static final String TAGCMS = "CallMonitoringService";
    public static final String TAGCDA = "CallDialogActivity";
    public static final int REQUEST_MULTIPLE_PERMISSIONS_ID = 456;
    /**
     * Unlike the other fields this one is not final, so it can change at runtime, and
     * AboutActivity shows whatever value it holds at that moment.
     */
    public  static  String myVersion = "1.0.0";
}
