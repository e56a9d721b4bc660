/*
 * Stores only the monitor state through SQLiteOpenHelper, in a database in the app's database
 * directory named after the table. The helper calls onCreate the first time it opens a new file,
 * which creates the table and seeds one row with state 0. A version change runs onUpgrade, which
 * drops the table and resets the state to 0. getState and setState read and overwrite that row
 * through the helper's cached connections, which are not closed here.
 */
package mx.dortalix.callblocker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "config";
    private static final String COLUMN_STATE = "estado_monitor";
    private static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_STATE + " INTEGER DEFAULT 0" +
                    ");";

    public DbHelper(Context context) {
        // The name comes from getDatabasePath("config"), so this is a different file from the
        // config.db that DB keeps in the cache directory.
        super(context, context.getDatabasePath(TABLE_NAME).getAbsolutePath(), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
        // No _id is given, so AUTOINCREMENT assigns one; since onCreate runs only for a new
        // database, the table starts with exactly one row.
        db.execSQL("INSERT OR REPLACE INTO " + TABLE_NAME + " (" + COLUMN_STATE + ") VALUES (?);", new Object[]{0});
        Log.d(Configurations.TAGDBH, db.getPath());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any stored state is lost; the fresh row has state 0.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns the first row's state, or -1 when there is no row or the query throws.
     */
    public int getState() {
        SQLiteDatabase db = getReadableDatabase();
        Log.d(Configurations.TAGDBH, db.getPath());
        int state = -1;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT " + COLUMN_STATE + " FROM " + TABLE_NAME, null);
            if (cursor != null && cursor.moveToFirst()) {
                state = cursor.getInt(0); // Assuming state is stored in the first column (index 0)
            }
        } catch (Exception e) {
            Log.e(Configurations.TAGDBH, "Error getting state", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(Configurations.TAGDBH, "State is: " + state);
        return state;
    }

    public void setState(int state) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Sets every row; failures are logged and not rethrown.
            db.execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_STATE + " = ?", new Object[]{state});
            Log.d(Configurations.TAGDBH, "State set to: " + state);
        } catch (Exception e) {
            Log.e(Configurations.TAGDBH, "Error updating state", e);
        }
    }

}
