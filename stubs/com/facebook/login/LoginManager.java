// Stand-in for the Facebook SDK's login manager (the Facebook service is not rebuilt here). A login
// opens the sign-in screen for a result; RESULT_OK makes the current token, for the asked permissions
// (with those the signed-in user already granted) and the manifest's app id, and tells the
// registered callback; any other result is a cancel. Publish logins take publish permissions only.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.Utility;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {
	private static LoginManager instance;
	private Collection<String> asked;
	private String applicationId;

	public static synchronized LoginManager getInstance() {
		if (instance == null) instance = new LoginManager();
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(FacebookSdk.getCallbackRequestCodeOffset(),
				(resultCode, data) -> {
					if (resultCode != Activity.RESULT_OK) {
						callback.onCancel();
						return true;
					}
					AccessToken old = AccessToken.getCurrentAccessToken();
					Set<String> permissions = new HashSet<>(asked);
					if (old != null) permissions.addAll(old.getPermissions());
					String userId = old != null ? old.getUserId() : Long.toString(UUID.randomUUID().getMostSignificantBits() >>> 1);
					AccessToken token = new AccessToken(UUID.randomUUID().toString(), applicationId, userId, permissions,
							new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult());
					return true;
				});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		// Publish permissions pass here; the SDK throws FacebookException for them in a read
		// login.
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		for (String permission : permissions) {
			if (!isPublishPermission(permission)) {
				throw new FacebookException(String.format("Cannot pass a read permission (%s) to a request for publish authorization", permission));
			}
		}
		logIn(activity, permissions);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	private static boolean isPublishPermission(String permission) {
		// Only the prefix test; the SDK also counts ads_management, create_event and rsvp_event as
		// publish permissions.
		return permission != null && (permission.startsWith("publish") || permission.startsWith("manage"));
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		asked = permissions;
		applicationId = Utility.getMetadataApplicationId(activity);
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class), FacebookSdk.getCallbackRequestCodeOffset());
	}
}
