// Stand-in for Play Core 1.x tasks (com.google.android.play:core is not served): the result of
// an asynchronous Play call, with its listeners run once it completes.
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Task<ResultT> {
	private boolean mComplete;
	private ResultT mResult;
	private Exception mException;
	private final List<Runnable> mWaiting = new ArrayList<>();

	public synchronized boolean isSuccessful() {
		return mComplete && mException == null;
	}

	public synchronized ResultT getResult() {
		if (!mComplete) throw new IllegalStateException("Task is not yet complete");
		if (mException != null) throw new RuntimeExecutionException(mException);
		return mResult;
	}

	public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
		return addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
	}

	public Task<ResultT> addOnCompleteListener(Executor executor, OnCompleteListener<ResultT> listener) {
		return whenDone(executor, () -> listener.onComplete(this));
	}

	public Task<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
		return whenDone(executor, () -> { if (isSuccessful()) listener.onSuccess(mResult); });
	}

	public Task<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
		return whenDone(executor, () -> { if (mException != null) listener.onFailure(mException); });
	}

	private Task<ResultT> whenDone(Executor executor, Runnable call) {
		Runnable run = () -> executor.execute(call);
		synchronized (this) {
			if (!mComplete) {
				mWaiting.add(run);
				return this;
			}
		}
		run.run();
		return this;
	}

	// Completes the task once; later calls are ignored.
	public void complete(ResultT result, Exception exception) {
		// This method is public here and the other stubs use it to finish their tasks; the
		// library's Task offers no public way to complete one.
		List<Runnable> waiting;
		synchronized (this) {
			if (mComplete) return;
			mComplete = true;
			mResult = result;
			mException = exception;
			waiting = new ArrayList<>(mWaiting);
			mWaiting.clear();
		}
		for (Runnable run : waiting) run.run();
	}
}
