// Stand-in for Play Asset Delivery (Play Core 1.x, not served): one pack's status (AssetPackStatus
// values), error code and byte counts.
package com.google.android.play.core.assetpacks;

public class AssetPackState {
	private final String mName;
	private final int mStatus;
	private final int mErrorCode;
	private final long mBytesDownloaded;
	private final long mTotalBytesToDownload;

	AssetPackState(String name, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload) {
		mName = name;
		mStatus = status;
		mErrorCode = errorCode;
		mBytesDownloaded = bytesDownloaded;
		mTotalBytesToDownload = totalBytesToDownload;
	}

	public long bytesDownloaded() {
		return mBytesDownloaded;
	}

	public int errorCode() {
		return mErrorCode;
	}

	public String name() {
		return mName;
	}

	public int status() {
		return mStatus;
	}

	public long totalBytesToDownload() {
		return mTotalBytesToDownload;
	}

	public int transferProgressPercentage() {
		// Computed from the downloaded bytes here; in the library it measures the transfer stage
		// that follows the download.
		return mTotalBytesToDownload > 0 ? (int) (100 * mBytesDownloaded / mTotalBytesToDownload) : 0;
	}
}
