// Stand-in for Play Core 1.x tasks (not served): thrown by Task.getResult() of a failed task.
package com.google.android.play.core.tasks;

public class RuntimeExecutionException extends RuntimeException {
	public RuntimeExecutionException(Throwable cause) {
		super(cause);
	}
}
