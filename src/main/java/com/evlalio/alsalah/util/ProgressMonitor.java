/*
 * Receives percent updates during a long task and one completion call.
 */
package com.evlalio.alsalah.util;

public interface ProgressMonitor {

	public void percentComplete(int percent);
	public void processComplete();
	
}
