// Stand-in for Google Sign-In (play-services-auth): a silent sign-in succeeds only while the local
// player is signed in (else status 4, SIGN_IN_REQUIRED); the interactive one is SignInHubActivity.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
	private final Activity mActivity;

	GoogleSignInClient(Activity activity) {
		mActivity = activity;
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
		return account != null ? Tasks.forResult(account)
				: Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
	}

	public Intent getSignInIntent() {
		return new Intent(mActivity, SignInHubActivity.class);
	}

	public Task<Void> signOut() {
		GoogleSignIn.signOut(mActivity);
		return Tasks.forResult(null);
	}
}
