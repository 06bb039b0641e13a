/*
 * Keeps History entries newest first at index 0. The subclass's load() fills the array lazily on
 * the first getHistory() call, and the history maximum from AppSettings caps its length. add()
 * marks the manager dirty so that a subclass save() can persist the change. size(), isEmpty() and
 * getTail() read the array as it stands, so they report nothing until a load has happened.
 */
package com.evlalio.alsalah.store;

import com.evlalio.alsalah.AppSettings;
import com.evlalio.alsalah.model.History;
import com.evlalio.alsalah.model.Location;

public abstract class HistoryManager {

	protected boolean dirty;
	protected History[] history;
	protected AppSettings prefs;
	
	public abstract void delete();
	protected abstract History[] load();

	protected HistoryManager(AppSettings prefs) {
		this.prefs = prefs;
	}
	
	public void add(Location location) {
		// A maximum of zero turns history off, and add() then records nothing.
		if (prefs.getHistoryMax() != 0) {
			// Calling getHistory() here forces the lazy load before the array is grown or shifted.
			if (getHistory().length < prefs.getHistoryMax()) {
				History[] oldHistory = history;
				history = new History[oldHistory.length+1];
				System.arraycopy(oldHistory, 0, history, 1, oldHistory.length);
			} else {
				// At the cap the array keeps its length, and shifting right by one drops the
				// oldest (last) entry.
				System.arraycopy(history, 0, history, 1, history.length-1);
			}
			history[0] = new History(location);
			dirty = true;
		}
	}
	
	public History get(int index) {
		if (index < 0 || index >= size()) throw new ArrayIndexOutOfBoundsException("Index: "+index+" is not a valid index.");
		return history[index];
	}
	
	public History[] getHistory() {
		if (history == null) history = load();
		return history;
	}
	
	public Location getTail() {
		return (history==null || history.length==0)? null : history[0].location;
	}
	
	public boolean isDirty() {
		return dirty;
	}
	
	public boolean isEmpty() {
		return history==null || history.length==0;
	}
	
	public boolean isLoaded() {
		return (history != null);
	}
	
	public abstract void save();
	
	public int size() {
		return (history==null)? 0 : history.length;
	}
	
}
