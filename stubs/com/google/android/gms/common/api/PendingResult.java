/*
 * Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api.PendingResult):
 * the result reaches its callback on the main thread, as the service's answer would.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Concrete here; in Play services, PendingResult is abstract.
 */
public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
