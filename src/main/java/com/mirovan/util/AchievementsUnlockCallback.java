/*
 * Play Games result callback for achievement updates; its onResult takes no action on the result.
 */
package com.mirovan.util;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievements;

public class AchievementsUnlockCallback implements ResultCallback<Achievements.UpdateAchievementResult> {
	@Override
	public void onResult(Achievements.UpdateAchievementResult result) {			
	}
}
