// Stand-in for Mixpanel's super property update (Mixpanel 6.x is not served).
package com.mixpanel.android.mpmetrics;

import org.json.JSONObject;

public interface SuperPropertyUpdate {
	JSONObject update(JSONObject oldValues);
}
