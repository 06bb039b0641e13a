/*
 * Sorts a LocationManager in place on a background thread, by city text or by country then city,
 * and then saves it. Progress is split across the two steps: the sort reports 0 to 50, and the
 * save, which gets this object as its ProgressMonitor, reports 50 to 100. stop() only clears the
 * sorting flag, so the current sort pass runs to completion but run() then skips the save.
 */
package com.evlalio.alsalah.util;

import com.evlalio.alsalah.model.Location;
import com.evlalio.alsalah.store.LocationManager;

public class LocationSorter implements Runnable, ProgressMonitor {

	public static final int SORT_CITY = 0;
	public static final int SORT_COUNTRY = 1;
	
	private LocationManager manager;
	private ProgressMonitor progress;
	
	private int sortBy;
	private Thread thread;
	private boolean sorting;
	
	public LocationSorter(LocationManager manager, ProgressMonitor progress) {
		this.manager = manager;
		this.progress = progress;
	}

	private int compare(Location l1, Location l2) {
		int compare = 0;

		switch (sortBy) {
			case SORT_COUNTRY:
				compare = (l1.getCountry()+l1.getCity()).toLowerCase().compareTo((l2.getCountry()+l2.getCity()).toLowerCase());
				break;
			default:
				compare = l1.toString().toLowerCase().compareTo(l2.toString().toLowerCase());
		}
		
		return compare;
	}
	
	private void swap(int x, int y) {
		Location l1 = manager.get(x);
		manager.set(manager.get(y), x);
		manager.set(l1 , y);
	}
	
	protected void bubbleSort() {
		int top = manager.size();
		for (int i=top-1;i>=0;i--) {
			// With 10 items the first pass (i=9) reports 50*1/10 = 5 and the last (i=0) reports
			// 50. An empty manager runs no pass and never divides.
			if (progress != null) progress.percentComplete((50*(top-i))/top);
			for (int j=1;j<=i;j++) {
				if (compare(manager.get(j-1), manager.get( j )) > 0) {
					swap(j-1,j);
				}
			}
		}
	}

	public void percentComplete(int percent) {
		// The save's own percent p becomes 50 + p/2, so 40 reports as 70.
		if (progress != null) progress.percentComplete(50 + (percent>>1));
	}
	
	public void processComplete() {
		if (progress != null) progress.percentComplete(100);
	}
	
	/** 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		sorting = true;
		bubbleSort();
		if (sorting) {
			manager.setDirty(true);
			manager.save(this);
			if (progress != null) progress.processComplete();
			sorting = false;
		}
		// Clearing the thread reference lets the next sort() call start a new thread.
		thread = null;
	}
	
	public synchronized void sort(int by) {
		if (thread == null) {
			sortBy = by;
			thread = new Thread(this);
			thread.start();
		}
	}
	
	public synchronized void stop() {
		sorting = false;
	}

}
