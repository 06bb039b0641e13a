/*
 * Keeps every location in the in-memory list locs, mirrored to the Location table of DataStore.
 * The constructor loads at once. If the database is unavailable or holds no rows, preload fills
 * the list and bPreloaded is set. Changes are tracked three ways. bSaveAll asks for a full rewrite
 * after a clear, a removal of a stored entry, or a replacement. dirtyIDs lists indexes updated in
 * place. Entries past the stored count are new rows to append. save picks either the full rewrite
 * or the incremental path, stores the new count and resets all tracking.
 */
package com.evlalio.alsalah.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlalio.alsalah.model.Location;
import com.evlalio.alsalah.store.LocationManager;
import com.evlalio.alsalah.util.ProgressMonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LocationStore extends LocationManager implements Iterable<Location> {

    private List<Integer> dirtyIDs;
    private List<Location> locs = new ArrayList<Location>(19);
    private boolean bSaveAll, bPreloaded;

    public LocationStore() {
        super();
        load();
    }

    private boolean isNew(Location loc) {
        // An entry counts as new when the whole list came from preload, or when it is not flagged
        // as a record but is in the list; new entries are written by the append step and never
        // queued by index.
        return bPreloaded || (! loc.isRecord() && locs.contains(loc));
    }

    private void progress(ProgressMonitor pm, int c, int t) {
        if (pm != null) {
            // Progress is a whole percentage of the given total; for example, c=3 and t=12 report
            // 25.
            pm.percentComplete(c * 100 / t);
        }
    }

    private void save(SQLiteDatabase db, int index) {
        // List index i maps to the row with id i+1.
        db.update(DataStore.LOCATION_TABLE, toRecord(locs.get(index)), "id=?", new String[]{String.valueOf(index+1)});
    }

    private void save(SQLiteDatabase db, int start, int size, int total, ProgressMonitor pm) {
        // Save existing records.
        for (int i = start; i < total; i++) {
            save(db, i);
            progress(pm, i, size);
        }

        // Save new records.
        for (int i = total; i < size; i++) {
            db.insert(DataStore.LOCATION_TABLE, null, toRecord(locs.get(i)));
            progress(pm, i, size);
        }
    }

    static Location toLocation(Cursor rec) {
        Location loc = new Location();

        loc.setLatitude(rec.getString(rec.getColumnIndex("latitude")));
        loc.setLongitude(rec.getString(rec.getColumnIndex("longitude")));
        loc.setGmt(rec.getFloat(rec.getColumnIndex("gmt")));
        loc.setAltitude(rec.getInt(rec.getColumnIndex("altitude")));
        loc.setCity(rec.getString(rec.getColumnIndex("city")));
        loc.setCountry(rec.getString(rec.getColumnIndex("country")));
        loc.setDstZone(rec.getInt(rec.getColumnIndex("dst_zone")));
        loc.setState(rec.getString(rec.getColumnIndex("state_name")));

        return loc;
    }

    static ContentValues toRecord(Location loc) {
        ContentValues rec = new ContentValues(8);

        rec.put("latitude", loc.getLatitude());
        rec.put("longitude", loc.getLongitude());
        rec.put("gmt", loc.getGmt());
        rec.put("altitude", loc.getAltitude());
        rec.put("city", loc.getCity());
        rec.put("country", loc.getCountry());
        rec.put("dst_zone", loc.getDstZone());
        rec.put("state_name", loc.getState());

        return rec;
    }

    protected void addImpl(Location loc) {
        locs.add(loc);
    }

    public void clear() {
        locs.clear();
        // Clearing forces a full rewrite, so the next save stores a count of 0 and the old rows
        // stay hidden.
        bSaveAll = true;
        setDirty(true);
    }

    public void delete() {
        // Only the count is reset; the rows remain and are overwritten by later saves.
        DataStore.getInstance().setLocationCount(0);
    }

    public Location get(int index) {
        return locs.get(index);
    }

    public List<Location> getLocations() {
        // This returns the live list, so changes made through it skip the tracking flags.
        return locs;
    }

    public int indexOf(Location loc) {
        return locs.indexOf(loc);
    }

    public Iterator<Location> iterator() {
        return locs.iterator();
    }

    @Override
    protected void load() {
        locs.clear();
        // Tracking is reset before reading, so a reload throws away unsaved changes.
        bSaveAll   = false;
        setDirty(false);

        DataStore data = DataStore.getInstance();
        SQLiteDatabase db = data.getReadableDatabase();

        if (db == null) {
            preload();
            data.close();
            bPreloaded = true;
        }
        else {
            int count = data.getLocationCount();
            if (count == 0) {
                preload();
                db.close();
                data.close();
                bPreloaded = true;
            }
            else {
                // The query is limited to the stored count, so rows beyond it, kept from larger
                // earlier lists, are not read.
                Cursor rec = db.query(DataStore.LOCATION_TABLE, null, null, null, null, null, null, "" + count);

                if (rec.getCount() == 0) {
                    preload();
                    rec.close();
                    db.close();
                    data.close();
                    bPreloaded = true;
                }
                else {

                    rec.moveToFirst();
                    while (!rec.isAfterLast()) {
                        Location loc = toLocation(rec);
                        addImpl(loc);
                        // Loaded entries are flagged as records, so isNew treats them as stored
                        // rows.
                        setRecordFlag(loc, true);

                        rec.moveToNext();
                    }

                    bPreloaded = false;
                    bSaveAll = false;
                    setDirty(false);
                    rec.close();
                    db.close();
                    data.close();
                }
            }
        }

    }

    @Override
    protected Location removeImpl(int index) {
        Location loc = get(index);
        // The entry is fetched before removal so it can be returned; null means the removal
        // failed.
        return ! removeImpl(loc) ? null : loc;
    }

    @Override
    protected boolean removeImpl(Location loc) {
        if (locs.remove(loc)) {
            if (!isNew(loc)) {
                // Removing a stored entry shifts the indexes after it, so they no longer match row
                // ids and everything must be rewritten.
                bSaveAll = true;
            }
            return true;
        }
        else {
            return false;
        }
    }

    public void save() {
        save(null);
    }

    public void save(ProgressMonitor pm) {

        DataStore data = DataStore.getInstance();
        SQLiteDatabase db = data.getWritableDatabase();

        final int count = data.getLocationCount();
        // The total is capped at the list size, so the update loop never reads past the end of the
        // list.
        final int total = Math.min(data.getLocationTotal(), locs.size());
        final int size  = locs.size();

        if (bSaveAll || bPreloaded) {
            // If all, or empty preloaded list, save now.
            save(db, 0, size, total, pm);
        }
        else {
            // First, update existing Location record, if dirty.

            if (dirtyIDs != null) {
                // Each queued index is rewritten in place by its row id.
                for (int i : dirtyIDs) {
                    save(db, i);
                }
            }

            // Second, save/insert new Location record, if any.

            if (size > count) {
                // Only entries past the stored count are written. For example, a count of 4, a
                // total of 8 and 6 entries give save(db, 4, 6, 6), which updates ids 5 and 6
                // instead of inserting rows.
                save(db, count, size, total, pm);
            }
        }

        // The stored count now matches the list, and all tracking is cleared, so the next save
        // starts from this state.
        data.setLocationCount(size);
        db.close();
        data.close();
        bPreloaded = false;
        bSaveAll = false;
        setDirty(false);
        dirtyIDs = null;

        if (pm != null) {
            pm.processComplete();
        }

    }

    public void set(Location loc, int i) {
        // Replacing an entry at an index forces a full rewrite on the next save.
        locs.set(i, loc);
        if (! bSaveAll) {
            bSaveAll = true;
        }
    }

    public int size() {
        return locs.size();
    }

    @Override
    public void update(Location loc) {
        super.update(loc);

        int i = locs.indexOf(loc);

        // Only stored entries that are found in the list are queued; an entry updated twice is
        // queued twice and simply rewritten twice.
        if (i >= 0 && !isNew(loc)) {
            if (dirtyIDs == null) {
                dirtyIDs = new ArrayList<Integer>(1);
            }

            dirtyIDs.add(i);
        }

    }

}
