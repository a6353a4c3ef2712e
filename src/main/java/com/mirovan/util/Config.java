/*
 * Holds the shared log tag string used by this package's logging.
 */
package com.mirovan.util;

public class Config
{
	public final static String LOG_TAG = "gameUtil";
}
