package com.evlalio.android;

import android.os.Handler;
import android.os.Looper;

import com.evlalio.android.event.ActionListener;

/**
 * A timer like Swing's: once started it calls its listener on the UI thread every delay
 * milliseconds until stopped.
 */
public class Timer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final long delay;
	private final ActionListener listener;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, delay);
			listener.onAction();
		}
	};

	public Timer(long delay, ActionListener listener) {
		this.delay = delay;
		this.listener = listener;
	}

	public void start() {
		handler.removeCallbacks(tick);
		running = true;
		handler.postDelayed(tick, delay);
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}

	public void restart() {
		stop();
		start();
	}

	public boolean isRunning() {
		return running;
	}
}
