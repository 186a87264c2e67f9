// Stand-in for the Play Games leaderboards: no game server is reached; each account's best score
// per leaderboard is kept in SharedPreferences on this device, and each submission is logged
// under the tag "Games".
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Scores are keyed by the account's email, a slash and the leaderboard ID, and only a higher score
 * replaces a stored one; loading ignores the time span and collection arguments, which Play Games
 * uses to choose the score returned.
 */
public class LeaderboardsClient {
    private final SharedPreferences scores;
    private final String player;

    LeaderboardsClient(Context context, GoogleSignInAccount account) {
        scores = context.getSharedPreferences("games_leaderboards", Context.MODE_PRIVATE);
        player = account.getEmail();
    }

    public void submitScore(String leaderboardId, long score) {
        Log.i("Games", "submitScore " + leaderboardId + " " + score);
        String key = player + "/" + leaderboardId;
        if (scores.getLong(key, Long.MIN_VALUE) < score) {
            scores.edit().putLong(key, score).commit();
        }
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        String key = player + "/" + leaderboardId;
        LeaderboardScore score = scores.contains(key) ? new LeaderboardScore(scores.getLong(key, 0)) : null;
        return Tasks.forResult(new AnnotatedData<>(score));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .setPackage("com.google.android.gms").putExtra("leaderboardId", leaderboardId));
    }
}
