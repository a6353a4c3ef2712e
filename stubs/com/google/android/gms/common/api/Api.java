/*
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api.Api): a named API that
 * an API client is built with. The sign-in service is not rebuilt.
 */
package com.google.android.gms.common.api;

public final class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
