// Stand-in for Play Games Services v1 (play-services-games is not served): the loaded achievements.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AchievementBuffer implements Iterable<Achievement> {
	private final List<Achievement> mAchievements;

	public AchievementBuffer(List<Achievement> achievements) {
		mAchievements = new ArrayList<>(achievements);
	}

	@Override
	public Iterator<Achievement> iterator() {
		return mAchievements.iterator();
	}

	public void release() {
		mAchievements.clear();
	}
}
