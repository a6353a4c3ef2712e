/*
 * Stand-in for Google Play Games' entry point (com.google.android.gms.games.Games): its API and its
 * achievements. Like the service, each call throws while the client is null or not connected;
 * nothing is stored.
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

		// numSteps is ignored; Play Games records it.
		public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
			return result(client, id);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			connected(client);
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.gms");
		}
	};

	private static PendingResult<Achievements.UpdateAchievementResult> result(GoogleApiClient client, final String id) {
		connected(client);
		// Always success here and nothing is sent; Play Games returns the service's status, which
		// can fail.
		final Status status = new Status(Status.SUCCESS);
		return new PendingResult<Achievements.UpdateAchievementResult>(new Achievements.UpdateAchievementResult() {
			public String getAchievementId() {
				return id;
			}

			public Status getStatus() {
				return status;
			}
		});
	}

	private static void connected(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("The API client is not connected");
		}
	}

	private Games() {
	}
}
