// Stand-in for the Facebook SDK's login result (the Facebook service is not rebuilt here).
package com.facebook.login;

/**
 * Carries no token; the SDK's result gives getAccessToken.
 */
public final class LoginResult {
	LoginResult() {
	}
}
