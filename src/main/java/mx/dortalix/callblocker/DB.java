/*
 * Keeps the app's one-row configuration (monitor state, maximum-protection flag and version text)
 * in an SQLite file in the cache directory, and opens and closes the database inside every call,
 * so no connection stays open between calls. The constructor makes sure the file exists and then
 * calls createTable, which creates the table and seeds one row. getStates/setStates and
 * getVersion/setNewVersion then read or overwrite that row. Every update has no WHERE clause and
 * so changes all rows, which matches the single row createTable inserts. sqldb is one shared field
 * that each method reassigns.
 */
package mx.dortalix.callblocker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class DB {

    private static final String TABLE_NAME = "config";
    private static final String COLUMN_STATE = "estado_monitor";
    private static final String COLUMN_MAX_DEF = "max_def";
    private static final String COLUMN_VERSION = "version";
    /**
     * Set once in the constructor; every method reopens the database by this absolute path.
     */
    private File db_file;
    private static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_STATE + " INTEGER DEFAULT 0, " +
                    COLUMN_MAX_DEF + " INTEGER DEFAULT 0, " +
                    COLUMN_VERSION + " TEXT " +
                    ");";
    SQLiteDatabase sqldb;

    public DB(Context context) {
        try {
            db_file = new File(context.getCacheDir(), "/config.db");
            boolean exists_db = db_file.exists();
            Log.d(Configurations.TAGDBH, "DB existe? " + exists_db);
            // show() returns at once and the answer arrives later on the UI thread, so createTable
            // at the bottom of the constructor runs before the user picks anything.
            if (exists_db) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("DB existente");
                builder.setMessage("Desea eliminar la BD anterior?");
                // On "SI" the file is deleted and recreated empty, and createTable seeds a fresh
                // row that takes the current Configurations.myVersion as its version.
                builder.setPositiveButton("SI", (dialog, which) -> {
                            try {
                                db_file.delete();
                                Objects.requireNonNull(db_file.getParentFile()).mkdirs();
                                db_file.createNewFile();
                                createTable();
                            } catch (IOException e) {
                                Log.e(Configurations.TAGDBH, e.getMessage(), e);
                            }
                        }
                );
                builder.setNegativeButton("NO", (dialog, which) -> {
                    dialog.dismiss();
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // The empty file must exist beforehand because openDatabase is called without
                // CREATE_IF_NECESSARY, and that flag is needed to create a missing file.
                Objects.requireNonNull(db_file.getParentFile()).mkdirs();
                db_file.createNewFile();
            }

            // Runs on both branches; on an existing file, CREATE TABLE IF NOT EXISTS and the
            // row-count check in createTable leave the stored values unchanged.
            createTable();
        } catch (IOException e) {
            Log.e(Configurations.TAGDBH, e.getMessage(), e);
        }

    }

    /**
     * Opens read-write, creates the table if needed, seeds it, then closes, so later methods
     * always find the table.
     */
    private void createTable() {
        // Abrir la base de datos
        sqldb = SQLiteDatabase.openDatabase(db_file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);


        sqldb.execSQL(SQL_CREATE_TABLE);
        // Seeds only an empty table, so repeated calls never add a second row; the seed 0, 0 means
        // monitoring off and maximum protection off.
        if (DatabaseUtils.queryNumEntries(sqldb, TABLE_NAME) == 0) {
            sqldb.execSQL("INSERT INTO " + TABLE_NAME +
                            " (" + COLUMN_STATE + "," + COLUMN_MAX_DEF + "," + COLUMN_VERSION + ")" +
                            " VALUES " +
                            "(?,?,?);"
                    , new Object[]{0, 0, Configurations.myVersion});
        }
        sqldb.close();
    }

    /**
     * Returns the version column of the first row, or Configurations.myVersion when the table has
     * no row.
     */
    public String getVersion() {
        String str_version = Configurations.myVersion;
        sqldb = SQLiteDatabase.openDatabase(db_file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        if (sqldb != null) {
            Cursor cursor = sqldb.rawQuery("SELECT " + COLUMN_VERSION + " FROM " + TABLE_NAME + ";", null);
            if (cursor != null && cursor.moveToFirst()) {
                str_version = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
            sqldb.close();

        }
        return str_version;
    }

    /**
     * Overwrites the version text of every row; any failure to open or execute propagates to the
     * caller.
     */
    public void setNewVersion(String actual_version_json) {
        sqldb = SQLiteDatabase.openDatabase(db_file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        sqldb.execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_VERSION + " = ?;", new Object[]{actual_version_json});
        sqldb.close();
    }

    /**
     * Returns {state, maxDef} from the first row. For example, a row (1, 1) gives {1, 1}, and an
     * empty table gives {-1, -1}. A query failure gives maxDef -1, and state stays -1 unless it
     * was read before the failure.
     */
    public int[] getStates() {
        int state = -1;
        int maxDef;
        // Abrir la base de datos en modo lectura
        sqldb = SQLiteDatabase.openDatabase(db_file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        Log.d(Configurations.TAGDBH, "DB Path: " + db_file.getAbsolutePath());
        Cursor cursor = null;
        try {
            cursor = sqldb.rawQuery("SELECT " + COLUMN_STATE + "," + COLUMN_MAX_DEF + " FROM " + TABLE_NAME + ";", null);
            if (cursor != null && cursor.moveToFirst()) {
                state = cursor.getInt(0); // Assuming state is stored in the first column (index 0)
                maxDef = cursor.getInt(1);
            } else {
                maxDef = -1;
            }
        } catch (Exception e) {
            Log.e(Configurations.TAGDBH, "Error getting state", e);
            maxDef = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closed in finally, so the connection is released on the failure path too.
            sqldb.close();
        }

        Log.d(Configurations.TAGDBH, "State is: " + state + " and is Max Protection ON?: " + (maxDef == 1));
        return new int[]{state, maxDef};
    }

    /**
     * Writes both values to every row; exceptions are only logged, so the caller cannot tell
     * whether the write happened.
     */
    public void setStates(int state, int maxDef) {
        // Abrir la base de datos
        sqldb = SQLiteDatabase.openDatabase(db_file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_STATE, state);
            values.put(COLUMN_MAX_DEF, maxDef);
            sqldb.update(TABLE_NAME, values, null, null);
            Log.d(Configurations.TAGDBH, "State is: " + state + " and is Max Protection ON?: " + (maxDef == 1));
        } catch (Exception e) {
            Log.e(Configurations.TAGDBH, "Error updating state", e);
        } finally {
            sqldb.close();
        }
    }

}
