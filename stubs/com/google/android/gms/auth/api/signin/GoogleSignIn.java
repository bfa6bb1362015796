// Stand-in for Google Sign-In (play-services-auth; its service is Google Play services, which these
// machines lack): per application, the device's local player and whether it is signed in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class GoogleSignIn {
	private static final Map<Context, GoogleSignInAccount> sLocalPlayers = new WeakHashMap<>();
	/**
	 * Memory only; the real library stores the last account so it survives a restart.
	 */
	private static final Map<Context, GoogleSignInAccount> sSignedIn = new WeakHashMap<>();

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity);
	}

	public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
		return sSignedIn.get(context.getApplicationContext());
	}

	static synchronized GoogleSignInAccount signInLocalPlayer(Context context) {
		GoogleSignInAccount player = sLocalPlayers.computeIfAbsent(context.getApplicationContext(),
				c -> new GoogleSignInAccount(UUID.randomUUID().toString(), "Local player"));
		sSignedIn.put(context.getApplicationContext(), player);
		return player;
	}

	static synchronized void signOut(Context context) {
		sSignedIn.remove(context.getApplicationContext());
	}
}
