// Stand-in for the Facebook SDK's access token (the Facebook service is not rebuilt here): a token
// that a local sign-in made, with its app id, user id, permissions and expiry. The current token is
// the signed-in user's; changing it tells every tracking AccessTokenTracker.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
	/**
	 * Memory only; the Facebook SDK also saves it to survive a restart.
	 */
	private static AccessToken current;

	private final String token;
	private final String applicationId;
	private final String userId;
	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
			Date expirationTime) {
		this.token = accessToken;
		this.applicationId = applicationId;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
		this.expires = expirationTime;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken old = current;
		current = accessToken;
		// Fires even when unchanged; the SDK skips equal tokens.
		AccessTokenTracker.changed(old, accessToken);
	}

	public String getToken() {
		return token;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}
}
