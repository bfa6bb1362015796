// Stand-in for Google Sign-In (play-services-auth): see Auth.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
	GoogleSignInResult getSignInResultFromIntent(Intent data);
}
