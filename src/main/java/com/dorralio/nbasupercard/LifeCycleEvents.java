/*
 * Every forward checks the static mLibrariesLoaded flag at the moment of the call, so steps that
 * arrive before it is set are dropped, not queued. A later onResume can therefore reach the engine
 * without a matching onCreate. sGameInstance points at the most recently created activity and is
 * never cleared here. Input the engine does not take falls through to the Activity defaults.
 */
package com.dorralio.nbasupercard;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

// The game activity's life cycle: builds the game view and hands every life-cycle step, touch and
// back key to the native engine while its library is loaded, and the keys and stick moves that
// reach the activity while the game view does not hold focus to that view.
public class LifeCycleEvents extends CDAndroidJavaUtils {
	/**
	 * Public and static: one flag covers every instance, and the tests set it directly.
	 */
	public static boolean mLibrariesLoaded = false;
	protected static boolean mHasNEON = false;
	private static LifeCycleEvents sGameInstance = null;
	protected CDSurfaceView mSurfaceView = null;

	public static boolean isSharedLibraryLoaded() {
		return mLibrariesLoaded;
	}

	public static LifeCycleEvents getGameInstance() {
		return sGameInstance;
	}

	public View getCurrentView() {
		return mSurfaceView;
	}

	@Override
	public void setInputType(int inputType) {
		if (mSurfaceView != null) {
			mSurfaceView.setInputType(inputType);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sGameInstance = this;
		mSurfaceView = new CDSurfaceView(this);
		FrameLayout container = new FrameLayout(this);
		// A generated id gives the container a unique view id, which Android needs to save and
		// restore the view hierarchy's state.
		container.setId(View.generateViewId());
		container.addView(mSurfaceView);
		setContentView(container);
		// The engine's onCreate runs after setContentView, so the surface view already exists when
		// it is called.
		if (mLibrariesLoaded) CDAndroidNativeCalls.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mLibrariesLoaded) CDAndroidNativeCalls.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mLibrariesLoaded) CDAndroidNativeCalls.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLibrariesLoaded) CDAndroidNativeCalls.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mLibrariesLoaded) CDAndroidNativeCalls.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mLibrariesLoaded) CDAndroidNativeCalls.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLibrariesLoaded) CDAndroidNativeCalls.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first, so getIntent afterwards returns this new intent rather than the
		// one that launched the activity.
		setIntent(intent);
		if (mLibrariesLoaded) CDAndroidNativeCalls.onNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mLibrariesLoaded) CDAndroidNativeCalls.onActivityResult(this, requestCode, resultCode, data);
	}

	// Each pointer of each sample (history first) goes to the engine as its own call.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before the library loads, touches get the default Activity handling; once it is loaded,
		// they are always consumed.
		if (!mLibrariesLoaded) return super.onTouchEvent(event);
		int history = event.getHistorySize();
		// h runs one past the history size: 0 to history-1 are batched samples and h == history is
		// the current one. For example, 2 historical samples with 2 fingers give 6 calls, ordered
		// h=0,1,2 with pointers 0 then 1.
		for (int h = 0; h <= history; h++) {
			for (int i = 0; i < event.getPointerCount(); i++) {
				boolean current = h == history;
				// Action, action index, pointer count and button state are the event's current
				// values, repeated on every historical call. Only position, time and h change
				// between calls, and i == 0 marks the first pointer of each sample.
				CDAndroidNativeCalls.onTouchEvent(event.getActionMasked(), event.getPointerId(i), event.getActionIndex(), h,
						event.getPointerCount(), current ? event.getX(i) : event.getHistoricalX(i, h),
						current ? event.getY(i) : event.getHistoricalY(i, h),
						current ? event.getEventTime() : event.getHistoricalEventTime(h), i == 0,
						event.getButtonState(), event.getToolType(i));
			}
		}
		return true;
	}

	private boolean gameViewLacksFocus() {
		// True only when the engine is loaded and the view exists but does not hold focus. When
		// the view has focus, Android has already offered it the key, so it is not offered a
		// second time.
		return mLibrariesLoaded && mSurfaceView != null && !mSurfaceView.hasFocus();
	}

	// BACK stays with the activity, which hands it on through onBackPressed.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Short-circuit order matters: the view's onKeyDown runs only when the first two checks
		// pass, and only a true result skips the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK && gameViewLacksFocus() && mSurfaceView.onKeyDown(keyCode, event)) return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK && gameViewLacksFocus() && mSurfaceView.onKeyUp(keyCode, event)) return true;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Unlike the key handlers, this has no BACK exclusion: joystick and other generic motion
		// go to the view whenever it lacks focus.
		if (gameViewLacksFocus() && mSurfaceView.onGenericMotionEvent(event)) return true;
		return super.onGenericMotionEvent(event);
	}

	@Override
	public void onBackPressed() {
		// The default back handling is never called, so the activity does not close here. BACK
		// reaches the game only as a synthetic event on the view.
		if (mSurfaceView != null) mSurfaceView.sendFakeBackEvent();
	}
}
