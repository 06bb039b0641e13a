package com.evlalio.android.event;

/**
 * Receives the ticks of a {@link com.evlalio.android.Timer}.
 */
public interface ActionListener {

	void onAction();
}
