// Stand-in for Google Sign-In's sign-in screen (Google Play services): it signs the device's local
// player in and hands the account back as its activity result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
	public static final String EXTRA_ACCOUNT = "googleSignInAccount";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, GoogleSignIn.signInLocalPlayer(this)));
		finish();
	}
}
