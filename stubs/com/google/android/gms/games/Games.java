/*
 * Stand-in for Google Play Games' entry point (com.google.android.gms.games.Games): its API and its
 * achievements. Achievement updates answer for the client's state; nothing is stored.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {
	public static final Api API = new Api("Games.API");

	public static final Achievements Achievements = new Achievements() {
		public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
			return result(client, id);
		}

		public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
			return result(client, id);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.gms");
		}
	};

	private static PendingResult<Achievements.UpdateAchievementResult> result(GoogleApiClient client, final String id) {
		final Status status = new Status(client != null && client.isConnected() ? Status.SUCCESS : Status.SIGN_IN_REQUIRED);
		return new PendingResult<Achievements.UpdateAchievementResult>(new Achievements.UpdateAchievementResult() {
			public String getAchievementId() {
				return id;
			}

			public Status getStatus() {
				return status;
			}
		});
	}

	private Games() {
	}
}
