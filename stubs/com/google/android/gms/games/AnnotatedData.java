// Stand-in for Play Games Services v1 (play-services-games is not served): loaded data.
package com.google.android.gms.games;

public final class AnnotatedData<T> {
	private final T mData;

	AnnotatedData(T data) {
		mData = data;
	}

	public T get() {
		return mData;
	}
}
