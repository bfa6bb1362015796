// Stand-in for Play Games Services v1 (play-services-games is not served; its service is Google
// Play services, which these machines lack): the clients, for a signed-in account. Each call of a
// client without an account fails with status 4 (SIGN_IN_REQUIRED).
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Games {
	private Games() {
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
		// The library builds each client on the activity; here it is ignored for players, and the
		// other two clients use only its application.
		return new PlayersClient(account);
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClient(GamesServer.of(activity), account);
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LeaderboardsClient(GamesServer.of(activity), account);
	}

	static <T> Task<T> failed(int statusCode) {
		return Tasks.forException(new ApiException(new Status(statusCode)));
	}

	static <T> Task<T> signInRequired() {
		return failed(CommonStatusCodes.SIGN_IN_REQUIRED);
	}
}
