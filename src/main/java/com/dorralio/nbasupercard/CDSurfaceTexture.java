/*
 * Wraps a GL texture as a SurfaceTexture that listens to itself, forwarding each new-frame signal,
 * together with the texture, through CDAndroidNativeCalls.deliverObject.
 */
package com.dorralio.nbasupercard;

import android.graphics.SurfaceTexture;

public class CDSurfaceTexture extends SurfaceTexture implements SurfaceTexture.OnFrameAvailableListener {
	private static final String TAG = CDSurfaceTexture.class.getSimpleName();
	private final static boolean DEBUG = false;
	
	public CDSurfaceTexture(int texName) {
		super(texName);
		setOnFrameAvailableListener(this);
	}

	@Override
	public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
		CDAndroidNativeCalls.deliverObject(CDAndroidNativeCalls.ANDROID_DELIVER_SURFACE_TEXTURE_FRAME_AVAILABLE, surfaceTexture);
	}
}
