// Stand-in for Google Play services' availability check (play-services-base): on these machines
// the services that the other stand-ins (sign-in, Play Games) play are always there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
		// Always a dialog here; the library gives null for SUCCESS.
		return new AlertDialog.Builder(activity).setMessage(new ConnectionResult(errorCode).toString()).create();
	}
}
