/*
 * Stores the history list in the History table of DataStore. Each row is a location's columns,
 * mapped through LocationStore, plus the date as formatted text. load reads at most the smaller of
 * the stored count and the settings' history maximum. save overwrites the rows it treats as
 * existing by id, inserts the rest, and then records the new count. delete only resets the count
 * to zero, so the old rows stay and are overwritten by the next save.
 */
package com.evlalio.alsalah.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evlalio.alsalah.AppSettings;
import com.evlalio.alsalah.Toolkit;
import com.evlalio.alsalah.model.History;
import com.evlalio.alsalah.model.Location;
import com.evlalio.alsalah.store.HistoryManager;

import java.text.ParseException;
import java.util.Date;

public class HistoryStore extends HistoryManager {

    public HistoryStore(AppSettings settings) {
        super(settings);
    }

    private static History toHistory(Cursor cur) {
        // The location columns are shared with the Location table, so its cursor mapping is reused
        // here.
        Location loc =  LocationStore.toLocation(cur);

        Date date;
        String datestr = cur.getString(cur.getColumnIndex("date"));
        try {
            date = DataStore.DATE_FORMAT.parse(datestr);
        }
        catch (ParseException pe) {
            Log.e("AlSalah", "History Date Error : " + datestr, pe);
            // A date that cannot be parsed becomes the current time, so one bad row does not abort
            // the whole load.
            date = new Date();
        }

        return new History(date, loc);
    }

    private static ContentValues toRecord(History hist) {
        ContentValues rec = LocationStore.toRecord(hist.location);
        String datestr = DataStore.DATE_FORMAT.format(hist.date);
        rec.put("date", datestr);
        return rec;
    }

    @Override
    public void delete() {
        DataStore.getInstance().setHistoryCount(0);
    }

    @Override
    protected History[] load() {
        DataStore data = DataStore.getInstance();
        SQLiteDatabase db = data.getReadableDatabase();

        History[] history;

        if (db == null) {
            history = new History[0];
            data.close();
        }
        else {
            int count = data.getHistoryCount();
            int max   = Toolkit.getInstance().getAppSettings().getHistoryMax();

            // For example, 30 stored rows and a maximum of 20 ask for 20 rows; a count of 0 skips
            // the query.
            int c = Math.min(count, max);

            if (c == 0) {
                history = new History[0];
                db.close();
                data.close();
            }
            else {

                // The last argument is the SQL LIMIT, given as a string.
                Cursor cur =
                        db.query(
                                DataStore.HISTORY_TABLE,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                "" + c);

                // The array is sized from the rows actually returned, which can be fewer than
                // requested.
                history = new History[cur.getCount()];

                // Record count
                c = cur.getCount();

                if (c > 0) {
                    cur.moveToFirst();

                    for (int i=0; i < c; i++) {
                        history[i] = toHistory(cur);
                        cur.moveToNext();
                    }
                }

                cur.close();
                db.close();
                data.close();

                dirty = false;
            }
        }

        return history;
    }

    public void resize() {
        if (this.history != null) {
            // The list is trimmed to keep the first max entries. For example, 10 entries and a
            // maximum of 6 keep entries 0 to 5, while a larger maximum leaves the array as it is.
            int max = prefs.getHistoryMax();

            if (max < history.length) {
                History[] arr = this.history;
                this.history  = new History[max];
                System.arraycopy(arr, 0, history, 0, max);
            }
        }
    }

    @Override
    public void save() {
        DataStore data = DataStore.getInstance();
        SQLiteDatabase db = data.getWritableDatabase();

        // For example, a total of 4 and 6 entries update ids 1 to 4 and insert 2 rows. A total of
        // 8 and 3 entries update ids 1 to 3, and the count of 3 then hides rows 4 to 8.
        int total = Math.min(data.getHistoryTotal(), history.length);
        int size  = history.length;

        // Update existing History records.
        for (int i = 0; i < total; i++) {
            // Entry i is written to the row with id i+1, following the table's insertion order
            // from 1.
            db.update(DataStore.HISTORY_TABLE, toRecord(history[i]), "id=?", new String[]{String.valueOf(i+1)});
        }

        // Add remaining, if any.
        for (int i = total; i < size; i++) {
            db.insert(DataStore.HISTORY_TABLE, null, toRecord(history[i]));
        }

        // The count becomes the list size, and the total rises if the list has grown past it.
        data.setHistoryCount(size);
        db.close();
        data.close();

        dirty = false;
    }

}
