// Stand-in for Play Games Services v1 (play-services-games is not served): an achievement as one
// player sees it.
package com.google.android.gms.games.achievement;

public final class Achievement {
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String mId;
	private final String mName;
	private final int mState;
	private final int mCurrentSteps;
	private final int mTotalSteps; // 0 for a standard achievement

	public Achievement(String id, String name, int state, int currentSteps, int totalSteps) {
		mId = id;
		mName = name;
		mState = state;
		mCurrentSteps = currentSteps;
		mTotalSteps = totalSteps;
	}

	public String getAchievementId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public int getState() {
		return mState;
	}

	public int getType() {
		// Derived from the step count here; the library gives each achievement its own type.
		return mTotalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
	}

	public int getCurrentSteps() {
		return mCurrentSteps;
	}

	public int getTotalSteps() {
		return mTotalSteps;
	}
}
