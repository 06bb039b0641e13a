/*
 * Checks what a database upgrade and a sort leave in the saved-places store, reading it back
 * through a new LocationStore to see what was written. sort reads the sorter's thread field by
 * reflection and joins that thread, so the assertions see the finished order.
 */
package com.evlalio.alsalah.android.db;

import static org.junit.Assert.assertEquals;

import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.model.Location;
import com.evlalio.alsalah.util.LocationSorter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The saved places: what a database upgrade and a sort leave in the store.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationStoreTest {

	/**
	 * A place record in the form Location.fromRecord parses.
	 */
	private static final String WATERLOO = "43.46, -80.52, -5, 0, Waterloo, Canada, 2";

	@After
	public void terminate() {
		AndroKit.destroy();
	}

	/** Sorts and waits for the sort's thread to end. */
	private static void sort(LocationSorter sorter, int by) throws InterruptedException {
		sorter.sort(by);
		// Null when the sort started no thread, so there is nothing to join.
		Thread t = ReflectionHelpers.getField(sorter, "thread");
		if (t != null)
			t.join();
	}

	@Test
	public void anUpgradeStartsAgainFromTheDefaultPlacesAndSavesNewOnes() {
		LocationStore places = AndroKit.getInstance().getLocationManager();
		places.add(Location.fromRecord(WATERLOO));
		places.save();
		DataStore data = DataStore.getInstance();
		// Upgrading the open database from version 1 to 2 drops the saved Waterloo.
		data.onUpgrade(data.getWritableDatabase(), 1, 2);
		data.close();

		places = new LocationStore();
		// After the upgrade the store holds 41 default places, so an added place lands at index
		// 41.
		assertEquals(41, places.size());
		places.add(Location.fromRecord(WATERLOO));
		places.save();
		assertEquals("Waterloo", new LocationStore().get(41).getCity());
	}

	@Test
	public void aSortWithNoMonitorIsSavedAndTheNextSortRuns() throws Exception {
		LocationStore places = AndroKit.getInstance().getLocationManager();
		// A null monitor, and the second sort must still run after the first one ends.
		LocationSorter sorter = new LocationSorter(places, null);
		sort(sorter, LocationSorter.SORT_CITY);
		assertEquals("Amsterdam", places.get(0).getCity());
		sort(sorter, LocationSorter.SORT_COUNTRY);
		assertEquals("Sydney", places.get(0).getCity());
		// A new store reads the same first city back, which shows the sort was saved.
		assertEquals("Sydney", new LocationStore().get(0).getCity());
	}
}
