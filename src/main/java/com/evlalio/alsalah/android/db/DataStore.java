/*
 * Opens the single "alsalah.db" database, which holds a Location table and a History table with
 * the same location columns, History adding a date. A private preferences file stores, for each
 * table, a count and a total. The count is how many rows the current list uses. The total is the
 * highest count ever stored, which is how many rows the stores treat as already in the table. The
 * stores compare the two to choose between updating rows and inserting them.
 */
package com.evlalio.alsalah.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evlalio.android.Kit;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DataStore extends SQLiteOpenHelper {

    private static final String DB               = "alsalah.db";
    private static final int    DB_VERSION       = 1;
    private static final String DB_PROPERTIES    = "db.properties";
    static final String LOCATION_TABLE           = "Location";
    static final String HISTORY_TABLE            = "History";
    /**
     * This format stores History dates as text; the English locale keeps the digits and layout the
     * same whatever the device locale.
     */
    static final DateFormat DATE_FORMAT          = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * The instance is created on first use; clearInstance drops it, so the next getInstance builds
     * a fresh helper.
     */
    private static DataStore instance;

    /**
     * Holds the history.count, history.total, location.count and location.total integers; each one
     * reads as 0 when it is absent.
     */
    private final SharedPreferences DB_PREFS;

    public static void clearInstance() { instance = null; }

    private void createHistoryTable(SQLiteDatabase db) {
        Log.i("AlSalah", "CREATE TABLE " + HISTORY_TABLE);

        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE ").append(HISTORY_TABLE).append(" (");
        // An INTEGER PRIMARY KEY is the SQLite rowid, so rows inserted into an empty table get ids
        // 1, 2, 3 in turn. The stores rely on this when they update the row with id index+1.
        sb.append("id INTEGER PRIMARY KEY,");
        sb.append("date TEXT,");
        sb.append("latitude TEXT,");
        sb.append("longitude TEXT,");
        sb.append("gmt TEXT,");
        sb.append("altitude TEXT,");
        sb.append("city TEXT,");
        sb.append("country TEXT,");
        sb.append("dst_zone INTEGER,");
        sb.append("state_name TEXT");
        sb.append(");");

        db.execSQL(sb.toString());
    }

    private void createLocationTable(SQLiteDatabase db) {
        Log.i("AlSalah", "CREATE TABLE " + LOCATION_TABLE);

        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE ").append(LOCATION_TABLE).append(" (");
        sb.append("id INTEGER PRIMARY KEY,");
        sb.append("latitude TEXT,");
        sb.append("longitude TEXT,");
        sb.append("gmt TEXT,");
        sb.append("altitude TEXT,");
        sb.append("city TEXT,");
        sb.append("country TEXT,");
        sb.append("dst_zone INTEGER,");
        sb.append("state_name TEXT");
        sb.append(");");

        db.execSQL(sb.toString());
    }

    /**
     * Only getInstance calls this constructor, and it uses the application context.
     */
    private DataStore(Context context) {
        super(context, DB, null, DB_VERSION);

        DB_PREFS = context.getSharedPreferences(DB_PROPERTIES, Context.MODE_PRIVATE);
    }

    static DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore(Kit.getAppContext());
        }
        return instance;
    }

    public static boolean hasHistory() {
        return getInstance().getHistoryCount() > 0;
    }

    public int getHistoryCount() {
        return DB_PREFS.getInt("history.count", 0);
    }

    public int getHistoryTotal() {
        return DB_PREFS.getInt("history.total", 0);
    }

    public int getLocationCount() {
        return DB_PREFS.getInt("location.count", 0);
    }

    public int getLocationTotal() {
        return DB_PREFS.getInt("location.total", 0);
    }

    public void onCreate(SQLiteDatabase db) {
        Log.i("AlSalah", "Creating tables... Location");
        createLocationTable(db);
        createHistoryTable(db);
    }

    /**
     * Any version change drops both tables and creates them again.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        Log.w("AlSalah", "Upgrading database from version " + oldVer + " to " + newVer + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + LOCATION_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + HISTORY_TABLE);
        // The row counts described the dropped tables.
        DB_PREFS.edit().clear().commit();
        // The counts and totals were cleared first, so the new tables start from 0 rows.
        onCreate(db);
    }

    public void setHistoryCount(int count) {
        int total = getHistoryTotal();

        SharedPreferences.Editor ed = DB_PREFS.edit();
        // The total only grows. For example, with a total of 5, setHistoryCount(3) leaves the
        // total at 5 and sets the count to 3, while setHistoryCount(7) sets both to 7.
        if (count > total) {
            ed.putInt("history.total", count);
        }
        ed.putInt("history.count", count);
        // commit writes synchronously, so the next reader already sees the new count.
        ed.commit();
    }

    public void setLocationCount(int count) {
        int total = getLocationTotal();

        SharedPreferences.Editor ed = DB_PREFS.edit();
        if (count > total) {
            ed.putInt("location.total", count);
        }
        ed.putInt("location.count", count);
        ed.commit();
    }

}
