/*
 * A broadcast receiver whose onReceive ignores every intent it is delivered, so delivery has no
 * effect.
 */
package com.dorralio.nbasupercard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver
{
	private static final String TAG = ReferrerReceiver.class.getSimpleName();
	private static final boolean DEBUG = false;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Intentionally does nothing
	}
}
