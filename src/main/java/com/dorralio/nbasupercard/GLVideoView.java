/*
 * Two calls steer playback and must come first: setPlayLocalFile must precede setVideoPath, and
 * setSurfaceTexture must precede preparation. The texture surface is attached only inside the
 * wrapped prepared callback.
 */
package com.dorralio.nbasupercard;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.widget.VideoView;

import java.io.File;

// The embedded video player: plays a URL or a local file, and draws into the engine's
// CDSurfaceTexture when one is set, so that each frame is reported to the engine.
public class GLVideoView extends VideoView {
	private boolean mPlayLocalFile = false;
	private Surface mTextureSurface = null;

	public GLVideoView(Context context) {
		super(context);
	}

	public void setPlayLocalFile() {
		mPlayLocalFile = true;
	}

	// A texture once set stays the target of this view's player; null sets no new one.
	public void setSurfaceTexture(CDSurfaceTexture texture) {
		if (texture != null) {
			// Wraps the texture so MediaPlayer can draw into it. A later non-null texture replaces
			// this Surface as the target.
			mTextureSurface = new Surface(texture);
		}
	}

	@Override
	public void setVideoPath(String path) {
		if (mPlayLocalFile) {
			// Turns the plain filesystem path into a file URI. The inherited setVideoPath would
			// parse the whole string as a URI instead.
			setVideoURI(Uri.fromFile(new File(path)));
		} else {
			super.setVideoPath(path);
		}
	}

	@Override
	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
		// The caller's listener is wrapped, so the surface switch happens before that listener
		// sees the prepared player. A null listener still gets the switch.
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mTextureSurface != null) {
					mp.setSurface(mTextureSurface);
				}
				if (listener != null) {
					listener.onPrepared(mp);
				}
			}
		});
	}
}
