// Stand-in for the Facebook SDK's login result (the Facebook service is not rebuilt here).
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
	final AccessToken accessToken;

	LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}
}
