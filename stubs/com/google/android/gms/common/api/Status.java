/*
 * Stand-in for Google Play services' Status (com.google.android.gms.common.api.Status): 0 is
 * success, 4 is sign-in required.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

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
		return "Status{statusCode=" + (statusCode == SUCCESS ? "SUCCESS" : statusCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : String.valueOf(statusCode)) + "}";
	}
}
