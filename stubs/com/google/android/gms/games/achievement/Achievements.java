/*
 * Stand-in for Google Play Games' achievements API
 * (com.google.android.gms.games.achievement.Achievements).
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Three methods only; Play Games' also has increment, reveal, load.
 */
public interface Achievements {
	interface UpdateAchievementResult extends Result {
		String getAchievementId();
	}

	PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id);

	PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps);

	Intent getAchievementsIntent(GoogleApiClient client);
}
