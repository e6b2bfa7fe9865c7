// Stand-in for Google Play games' leaderboards: each client keeps, per leaderboard id, the highest
// score submitted through it, and the leaderboard screen's intent names the leaderboard and carries
// that score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps each client's highest score per leaderboard id in memory, where Play games services sends
 * scores to its servers; the leaderboard intent here carries that score.
 */
public final class Games {

    public static final class Leaderboards {
        public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
        public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
        public static final String EXTRA_SCORE = "score";

        private static final Map<GoogleApiClient, Map<String, Long>> sScores = new WeakHashMap<>();

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Map<String, Long> kept = keptScores(client);
            Long best = kept.get(leaderboardId);
            if (best == null || score > best) {
                kept.put(leaderboardId, score);
            }
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            Intent intent = new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
            Long best = keptScores(client).get(leaderboardId);
            if (best != null) {
                intent.putExtra(EXTRA_SCORE, best.longValue());
            }
            return intent;
        }

        private static Map<String, Long> keptScores(GoogleApiClient client) {
            Map<String, Long> kept = sScores.get(client);
            if (kept == null) {
                kept = new HashMap<>();
                sScores.put(client, kept);
            }
            return kept;
        }
    }
}
