// Stand-in for Play Games Services v1 (play-services-games is not served): the signed-in player
// (the stand-in's local player has no images).
package com.google.android.gms.games;

import android.net.Uri;

public final class Player {
	private final String mPlayerId;
	private final String mDisplayName;

	Player(String playerId, String displayName) {
		mPlayerId = playerId;
		mDisplayName = displayName;
	}

	public String getPlayerId() {
		return mPlayerId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public boolean hasIconImage() {
		return false;
	}

	public boolean hasHiResImage() {
		return false;
	}

	public Uri getIconImageUri() {
		return null;
	}

	public Uri getHiResImageUri() {
		return null;
	}
}
