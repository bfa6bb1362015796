// Stand-in for Google Sign-In (play-services-auth): the games sign-in options (the stand-in's one
// kind of sign-in).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

	private GoogleSignInOptions() {
	}

	public static final class Builder {
		/**
		 * Ignores options; the library's builder starts from them.
		 */
		public Builder(GoogleSignInOptions options) {
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions();
		}
	}
}
