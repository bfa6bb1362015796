// Stand-in (no counterpart in the library) for the Play Games service behind the clients: per
// application, the game's achievements as its console defines them (only a test's own call
// defines one) and each player's achievement progress and best leaderboard scores.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class GamesServer {
	private static final Map<Context, GamesServer> sServers = new WeakHashMap<>();

	private final Map<String, Achievement> mDefined = new LinkedHashMap<>();
	private final Map<String, Achievement> mProgress = new HashMap<>(); // by player and achievement
	private final Map<String, Long> mBest = new HashMap<>(); // by player and leaderboard

	public static GamesServer of(Context context) {
		synchronized (sServers) {
			return sServers.computeIfAbsent(context.getApplicationContext(), c -> new GamesServer());
		}
	}

	// totalSteps 0 defines a standard achievement, more an incremental one.
	public synchronized void defineAchievement(String id, String name, int totalSteps) {
		mDefined.put(id, new Achievement(id, name, Achievement.STATE_REVEALED, 0, totalSteps));
	}

	private Achievement achievement(String playerId, String id) {
		return mProgress.getOrDefault(playerId + "/" + id, mDefined.get(id));
	}

	synchronized List<Achievement> achievements(String playerId) {
		List<Achievement> all = new ArrayList<>();
		for (String id : mDefined.keySet()) all.add(achievement(playerId, id));
		return all;
	}

	// Whether the steps unlocked it; null for an achievement that is not defined or not incremental.
	synchronized Boolean increment(String playerId, String id, int numSteps) {
		Achievement a = achievement(playerId, id);
		if (a == null || a.getType() != Achievement.TYPE_INCREMENTAL) return null;
		if (a.getState() == Achievement.STATE_UNLOCKED) return false;
		int steps = Math.min(a.getTotalSteps(), a.getCurrentSteps() + numSteps);
		int state = steps == a.getTotalSteps() ? Achievement.STATE_UNLOCKED : a.getState();
		mProgress.put(playerId + "/" + id, new Achievement(id, a.getName(), state, steps, a.getTotalSteps()));
		return state == Achievement.STATE_UNLOCKED;
	}

	synchronized boolean unlock(String playerId, String id) {
		Achievement a = achievement(playerId, id);
		if (a == null) return false;
		mProgress.put(playerId + "/" + id, new Achievement(id, a.getName(), Achievement.STATE_UNLOCKED, a.getTotalSteps(), a.getTotalSteps()));
		return true;
	}

	// The player's best score on the leaderboard after this one.
	synchronized long submit(String playerId, String leaderboardId, long score) {
		return mBest.merge(playerId + "/" + leaderboardId, score, Math::max);
	}

	public synchronized Long bestScore(String playerId, String leaderboardId) {
		return mBest.get(playerId + "/" + leaderboardId);
	}
}
