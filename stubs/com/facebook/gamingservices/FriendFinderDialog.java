// Stand-in for the Facebook SDK's friend finder dialog (the Facebook service is not rebuilt here):
// with a valid token it opens the friend finder page of the token's app for a result, through the
// activity's result registry where it has one; RESULT_OK is a success, any other result a cancel.
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistryOwner;
import androidx.activity.result.contract.ActivityResultContracts;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

public class FriendFinderDialog {
	public static final class Result {
		Result() {
		}
	}

	private final Activity activity;
	private final int requestCode = FacebookSdk.getCallbackRequestCodeOffset() + 1;
	private CallbackManager callbackManager;

	public FriendFinderDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		if (this.callbackManager == null) this.callbackManager = callbackManager;
		((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
			if (resultCode == Activity.RESULT_OK) callback.onSuccess(new Result());
			else callback.onCancel();
			return true;
		});
	}

	public void show() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null || token.isExpired()) {
			throw new FacebookException("Attempted to open GamingServices FriendFinder with an invalid access token");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fb.gg/me/friendfinder/" + token.getApplicationId()));
		if (activity instanceof ActivityResultRegistryOwner) {
			ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
			ActivityResultLauncher<Intent> launch = ((ActivityResultRegistryOwner) activity).getActivityResultRegistry().register(
					"facebook-dialog-request-" + requestCode, new ActivityResultContracts.StartActivityForResult(), result -> {
						launcher[0].unregister();
						callbackManager.onActivityResult(requestCode, result.getResultCode(), result.getData());
					});
			launcher[0] = launch;
			launch.launch(intent, null);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
