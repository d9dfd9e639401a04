// Stand-in for Google Play Games' leaderboards and achievements (not served here): kept in memory,
// and the screens' Intents carry what those screens would show.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Games {

	public static final class Leaderboards {

		private static final Map<String, Long> bestScores = new HashMap<String, Long>();

		/** Keeps the best score submitted under each leaderboard id. */
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long best = bestScores.get(leaderboardId);
			if (best == null || score > best) {
				bestScores.put(leaderboardId, score);
			}
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD");
			intent.putExtra("leaderboard_id", leaderboardId);
			intent.putExtra("best_score", bestScores.get(leaderboardId));
			return intent;
		}
	}

	public static final class Achievements {

		private static final ArrayList<String> unlocked = new ArrayList<String>();

		public static void unlock(GoogleApiClient client, String achievementId) {
			if (!unlocked.contains(achievementId)) {
				unlocked.add(achievementId);
			}
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			Intent intent = new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
			intent.putStringArrayListExtra("unlocked", new ArrayList<String>(unlocked));
			return intent;
		}
	}
}
