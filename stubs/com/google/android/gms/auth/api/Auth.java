// Stand-in for Google Sign-In (play-services-auth; its service is Google Play services, which
// these machines lack): reads the sign-in screen's activity result.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.android.gms.common.api.Status;

public final class Auth {
	// A result without an account: the screen was left without signing in.
	public static final GoogleSignInApi GoogleSignInApi = data -> {
		GoogleSignInAccount account = data == null ? null
				: (GoogleSignInAccount) data.getSerializableExtra(SignInHubActivity.EXTRA_ACCOUNT);
		return new GoogleSignInResult(account, account != null ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED);
	};

	private Auth() {
	}
}
