/*
 * Stand-in for Play Games' achievements and leaderboards: it keeps on the device the ids of the achievements unlocked
 * and the best score of each leaderboard, and gives the Intents of their screens. No Games server is asked.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {

	public static final class Achievements {
		public static final Set<String> sUnlocked = new HashSet<String>();

		public static void unlock(GoogleApiClient client, String id) {
			sUnlocked.add(id);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}

	public static final class Leaderboards {
		public static final Map<String, Long> sBestScores = new HashMap<String, Long>();

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// The client is never checked here, while Play Games requires a connected client for
			// this call.
			sBestScores.merge(leaderboardId, score, Math::max);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
		}
	}
}
