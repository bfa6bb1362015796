// Stand-in for the Facebook SDK's sign-in screen (the Facebook service is not rebuilt here): the
// person signs in at once, and the screen closes with RESULT_OK for the login manager.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		finish();
	}
}
