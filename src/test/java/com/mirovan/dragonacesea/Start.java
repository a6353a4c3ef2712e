/*
 * Runs MainActivity through create, start, resume and visible in one test, printing each log line
 * as it is written.
 */
package com.mirovan.dragonacesea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android (Robolectric) launches MainActivity as a device would, and the log,
 * the game's messages among it, goes to the console. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void launch() {
		// Set before the launch so startup log lines are printed too.
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(MainActivity.class).setup().visible();
	}
}
