// Stand-in for Play Core 1.x tasks (not served): the executor that runs listeners on the main thread.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class TaskExecutors {
	public static final Executor MAIN_THREAD = new Executor() {
		private final Handler mHandler = new Handler(Looper.getMainLooper());

		@Override
		public void execute(Runnable command) {
			mHandler.post(command);
		}
	};
}
