// Stand-in for Play Asset Delivery (Play Core 1.x, not served; packs come from the Play Store,
// which these machines lack). It serves packs from a local folder, its store: files/assetpack-store/
// <pack>/ in the app's files (the store holds only what a test puts there). An installed pack (in
// files/assetpacks/<pack>/, its files under assets/) is COMPLETED; a fetch copies a pack of the store
// there one file per main-thread step, with a DOWNLOADING update of the bytes so far after each,
// then COMPLETED; a pack the store does not hold fails with PACK_UNAVAILABLE. Nothing here downloads
// over a cellular network, so no pack waits for Wi-Fi.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AssetPackManager {
	// AssetPackStatus and AssetPackErrorCode values
	private static final int DOWNLOADING = 2, COMPLETED = 4, FAILED = 5, NOT_INSTALLED = 8;
	private static final int NO_ERROR = 0, PACK_UNAVAILABLE = -2, INVALID_REQUEST = -3;

	private final File mStore;
	private final File mInstalled;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final List<AssetPackStateUpdateListener> mListeners = new CopyOnWriteArrayList<>();

	AssetPackManager(Context context) {
		mStore = new File(context.getFilesDir(), "assetpack-store");
		mInstalled = new File(context.getFilesDir(), "assetpacks");
	}

	public Task<AssetPackStates> getPackStates(List<String> packNames) {
		Task<AssetPackStates> task = new Task<>();
		Map<String, AssetPackState> states = new HashMap<>();
		for (String name : packNames) {
			File installed = new File(mInstalled, name);
			File offered = new File(mStore, name);
			if (installed.isDirectory()) {
				long size = size(installed.toPath());
				states.put(name, new AssetPackState(name, COMPLETED, NO_ERROR, size, size));
			} else if (offered.isDirectory()) {
				states.put(name, new AssetPackState(name, NOT_INSTALLED, NO_ERROR, 0, size(offered.toPath())));
			} else {
				task.complete(null, new AssetPackException(PACK_UNAVAILABLE));
				return task;
			}
		}
		task.complete(new AssetPackStates(states), null);
		return task;
	}

	public AssetPackLocation getPackLocation(String packName) {
		File installed = new File(mInstalled, packName);
		return installed.isDirectory() ? new AssetPackLocation(new File(installed, "assets").getPath()) : null;
	}

	public void registerListener(AssetPackStateUpdateListener listener) {
		mListeners.add(listener);
	}

	public void unregisterListener(AssetPackStateUpdateListener listener) {
		mListeners.remove(listener);
	}

	public Task<AssetPackStates> fetch(List<String> packNames) {
		for (String name : packNames) {
			Path from = new File(mStore, name).toPath();
			Path part = new File(mInstalled, name + ".part").toPath();
			if (new File(mInstalled, name).isDirectory()) {
				long size = size(new File(mInstalled, name).toPath());
				update(new AssetPackState(name, COMPLETED, NO_ERROR, size, size));
			} else if (!Files.isDirectory(from)) {
				update(new AssetPackState(name, FAILED, PACK_UNAVAILABLE, 0, 0));
			} else {
				long total = size(from);
				long[] done = {0};
				for (Path file : files(from)) {
					mMain.post(() -> {
						try {
							Path to = part.resolve(from.relativize(file));
							Files.createDirectories(to.getParent());
							Files.copy(file, to);
							done[0] += Files.size(to);
						} catch (IOException e) {
							throw new UncheckedIOException(e);
						}
						notify(new AssetPackState(name, DOWNLOADING, NO_ERROR, done[0], total));
					});
				}
				// The stub goes straight from DOWNLOADING to COMPLETED; the library reports a
				// TRANSFERRING state in between while it moves the downloaded files into place.
				mMain.post(() -> {
					if (!part.toFile().renameTo(new File(mInstalled, name))) throw new IllegalStateException("cannot install " + name);
					notify(new AssetPackState(name, COMPLETED, NO_ERROR, total, total));
				});
			}
		}
		return getPackStates(packNames);
	}

	public Task<Integer> showCellularDataConfirmation(Activity activity) {
		Task<Integer> task = new Task<>();
		task.complete(null, new AssetPackException(INVALID_REQUEST)); // no pack waits for Wi-Fi
		return task;
	}

	private void update(AssetPackState state) {
		mMain.post(() -> notify(state));
	}

	private void notify(AssetPackState state) {
		for (AssetPackStateUpdateListener listener : mListeners) listener.onStateUpdate(state);
	}

	private static List<Path> files(Path folder) {
		try (Stream<Path> all = Files.walk(folder)) {
			return all.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static long size(Path folder) {
		long size = 0;
		for (Path file : files(folder)) size += file.toFile().length();
		return size;
	}
}
