// Stand-in for Adjust's configuration (Adjust 4.x is not served).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	final String appToken;
	final String environment;
	OnAttributionChangedListener onAttributionChangedListener;

	public AdjustConfig(Context context, String appToken, String environment) {
		this.appToken = appToken;
		this.environment = environment;
	}

	/**
	 * The app secret is ignored in this stub; Adjust keeps it to sign its requests.
	 */
	public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
	}

	public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
		onAttributionChangedListener = listener;
	}
}
