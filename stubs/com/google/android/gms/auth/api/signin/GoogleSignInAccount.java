// Stand-in for Google Sign-In (play-services-auth): a signed-in account (the device's local player).
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

public class GoogleSignInAccount implements Serializable {
	private final String mId;
	private final String mDisplayName;

	GoogleSignInAccount(String id, String displayName) {
		mId = id;
		mDisplayName = displayName;
	}

	public String getId() {
		return mId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
