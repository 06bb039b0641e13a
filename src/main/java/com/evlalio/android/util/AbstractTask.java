package com.evlalio.android.util;

import android.os.AsyncTask;

import com.evlalio.util.AsyncCallback;
import com.evlalio.util.Cancellable;

/**
 * An AsyncTask that runs {@link #doTask} in the background and hands its result, or what it
 * threw, to the callback on the UI thread. Nothing is handed on once the task is cancelled.
 */
public abstract class AbstractTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements Cancellable {

	private final AsyncCallback<Result> callback;
	private Throwable failure;

	public AbstractTask() {
		this(null);
	}

	public AbstractTask(AsyncCallback<Result> callback) {
		this.callback = callback;
	}

	@SuppressWarnings("unchecked")
	protected abstract Result doTask(Params... params) throws Exception;

	@Override
	@SafeVarargs
	protected final Result doInBackground(Params... params) {
		try {
			return doTask(params);
		} catch (Throwable t) {
			failure = t;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (callback == null || isCancelled())
			return;
		if (failure != null)
			callback.onFailure(failure);
		else
			callback.onSuccess(result);
	}

	@Override
	public void cancel() {
		cancel(true);
	}
}
