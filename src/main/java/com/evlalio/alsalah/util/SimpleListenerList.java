/*
 * Keeps key/listener pairs in one flat array, with each key at an even index and its listener
 * right after it. add() and remove() build a new array instead of editing in place, so
 * unsynchronized readers work on a stable snapshot. add() ignores null arguments and pairs already
 * present, and remove() drops one matching pair. The shared EMPTY_OBJECT_ARRAY stands for no
 * listeners, and both clear() and removing the last pair restore it.
 */
package com.evlalio.alsalah.util;

public class SimpleListenerList {

	public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

	protected transient Object[] listenerList = EMPTY_OBJECT_ARRAY;

	private int getListenerCount(Object[] array, String key) {
		int result = 0;
		for (int i=0; i<array.length; i+=2) {
			if (array[i].equals(key)) result++;
		}
		return result;
	}

	private int indexOf(String key, Object listener) {
		for (int i = listenerList.length-2; i>=0; i-=2) {
			if (listenerList[i].equals(key) && listenerList[i + 1].equals(listener)) return i;
		}
		return -1;
	}


	public synchronized void add(String key, Object listener) {
		if (listener == null || key == null) return;
		if (listenerList == EMPTY_OBJECT_ARRAY) {
			listenerList = new Object[] {key, listener};
		} else if (indexOf(key, listener) < 0) {
			int i = listenerList.length;
			Object[] tmp = new Object[i+2];
			System.arraycopy(listenerList, 0, tmp, 0, i);
			tmp[i] = key;
			tmp[i+1] = listener;
			listenerList = tmp;
		}
	}
	
	public synchronized void clear() {
		listenerList = EMPTY_OBJECT_ARRAY;
	}
	
	public int getListenerCount() {
		return listenerList.length / 2;
	}

	public int getListenerCount(String key) {
		return getListenerCount(listenerList, key);
	}
	
	public Object[] getListenerList() {
		return listenerList;
	}
	
	public Object[] getListeners(String key) {
		Object[] array = listenerList;
		int n = getListenerCount(array, key);
		Object[] result = new Object[n];
		// Walking from the end returns later-added listeners first. n was counted on the same
		// local array, so result is filled exactly.
		for (int i = array.length-2, j = 0; i>=0; i-=2) {
			if (array[i].equals(key)) {
				result[j++] = array[i + 1];
			}
		}
		return result;
	}

	public synchronized void remove(String key, Object listener) {
		if (listener == null || key == null) return;
		int index = indexOf(key, listener);
		if (index != -1) {
			Object[] tmp = new Object[listenerList.length - 2];
			System.arraycopy(listenerList, 0, tmp, 0, index);
			// Removing index 2 from six elements copies slots 0-1, then slots 4-5 into 2-3. When
			// the pair is last, index equals tmp.length and this copy is skipped.
			if (index < tmp.length) {
					System.arraycopy(listenerList, index + 2, tmp, index, tmp.length - index);
			}
			listenerList = (tmp.length == 0) ? EMPTY_OBJECT_ARRAY : tmp;
		}
	}

	public String toString() {
		Object[] lList = listenerList;
		String s = "EventListenerList: " + lList.length / 2 + " listeners: ";
		for (int i = 0; i <= lList.length-2; i += 2) {
			s += " key " + lList[i];
			s += " listener " + lList[i + 1];
		}
		return s;
	}

}
