// Stand-in for Play Games Services v1 (play-services-games is not served): the player's
// achievements on the GamesServer; an achievement the game did not define fails with
// DEVELOPER_ERROR, as does incrementing a standard one.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
	private final GamesServer mServer;
	private final GoogleSignInAccount mAccount;

	AchievementsClient(GamesServer server, GoogleSignInAccount account) {
		mServer = server;
		mAccount = account;
	}

	// True when these steps unlocked the achievement.
	public Task<Boolean> incrementImmediate(String id, int numSteps) {
		if (mAccount == null) return Games.signInRequired();
		Boolean unlocked = mServer.increment(mAccount.getId(), id, numSteps);
		return unlocked == null ? Games.failed(CommonStatusCodes.DEVELOPER_ERROR) : Tasks.forResult(unlocked);
	}

	public Task<Void> unlockImmediate(String id) {
		if (mAccount == null) return Games.signInRequired();
		return mServer.unlock(mAccount.getId(), id) ? Tasks.forResult(null) : Games.failed(CommonStatusCodes.DEVELOPER_ERROR);
	}

	public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
		if (mAccount == null) return Games.signInRequired();
		return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(mServer.achievements(mAccount.getId()))));
	}

	public Task<Intent> getAchievementsIntent() {
		if (mAccount == null) return Games.signInRequired();
		return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
	}
}
