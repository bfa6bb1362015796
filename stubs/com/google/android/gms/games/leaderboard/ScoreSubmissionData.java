// Stand-in for Play Games Services v1 (play-services-games is not served): what a score submission
// did to the player's best score on a leaderboard.
package com.google.android.gms.games.leaderboard;

public final class ScoreSubmissionData {
	private final String mLeaderboardId;
	private final String mPlayerId;
	private final long mBestScore;

	public ScoreSubmissionData(String leaderboardId, String playerId, long bestScore) {
		mLeaderboardId = leaderboardId;
		mPlayerId = playerId;
		mBestScore = bestScore;
	}

	@Override
	public String toString() {
		return "ScoreSubmissionData{leaderboard=" + mLeaderboardId + ", player=" + mPlayerId + ", best=" + mBestScore + "}";
	}
}
