// Stand-in for Play Games Services v1 (play-services-games is not served): the player's best
// scores on the GamesServer (a higher score is better) and the leaderboard screens.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
	private final GamesServer mServer;
	private final GoogleSignInAccount mAccount;

	LeaderboardsClient(GamesServer server, GoogleSignInAccount account) {
		mServer = server;
		mAccount = account;
	}

	public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
		if (mAccount == null) return Games.signInRequired();
		// Here a higher score always wins; in the library the leaderboard's console setting may
		// make the lower score the better one.
		return Tasks.forResult(new ScoreSubmissionData(leaderboardId, mAccount.getId(), mServer.submit(mAccount.getId(), leaderboardId, score)));
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		if (mAccount == null) return Games.signInRequired();
		return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId));
	}

	public Task<Intent> getAllLeaderboardsIntent() {
		if (mAccount == null) return Games.signInRequired();
		return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
	}
}
