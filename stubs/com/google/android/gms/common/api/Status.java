/*
 * Stand-in for Google Play services' Status (com.google.android.gms.common.api.Status): 0 is
 * success.
 */
package com.google.android.gms.common.api;

/**
 * Lacks isSuccess(), which Play services' Status has.
 */
public final class Status implements Result {
	public static final int SUCCESS = 0;

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public Status getStatus() {
		return this;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + (statusCode == SUCCESS ? "SUCCESS" : String.valueOf(statusCode)) + "}";
	}
}
