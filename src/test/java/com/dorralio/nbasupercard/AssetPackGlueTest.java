/*
 * Pack files are laid out under the app's files dir: installed packs in assetpacks, fetchable ones
 * in assetpack-store. The glue is driven by assetPackInit followed by repeated assetPackTick
 * calls, each returning the current state. Progress, the error number and a comma-separated path
 * list are read alongside the state. Each idle runs the posted init or fetch work that moves the
 * state on.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

// The engine's part in asset packs (job 25): it makes the glue, calls it and polls it.
@RunWith(RobolectricTestRunner.class)
public class AssetPackGlueTest {
	private StaticLibLoader game;
	private CDGooglePlayAssetDeliveryGlue glue;

	@Before
	public void setUp() {
		game = Engine.launchGame();
		glue = new CDGooglePlayAssetDeliveryGlue();
		glue.onCreate(game, null);
	}

	// A file of the given size in a pack, under the asset delivery stand-in's folder (store or installed).
	private File put(String folder, int pack, String file, int size) throws IOException {
		// Pack n lives in asset_pack_ffn/assets, so pack 1's data file is
		// assetpack-store/asset_pack_ff1/assets/cddata/AndroidDataFF1.car.png.
		File path = new File(game.getFilesDir(), folder + "/asset_pack_ff" + pack + "/assets/" + file);
		path.getParentFile().mkdirs();
		Files.write(path.toPath(), new byte[size]);
		return path;
	}

	private File dataFile(String folder, int pack, int size) throws IOException {
		// Each pack's data file name carries its number; the contents are zero bytes of the given
		// size.
		return put(folder, pack, "cddata/AndroidDataFF" + pack + ".car.png", size);
	}

	@Test
	public void installedPackIsFoundAndAMissingOneIsFetched() throws IOException {
		File installed = dataFile("assetpacks", 0, 100);
		dataFile("assetpack-store", 1, 300);
		// Pack 1 in the store holds two files, 300 bytes of data and a 100-byte extra.
		put("assetpack-store", 1, "a/extra.bin", 100);

		glue.assetPackInit(2, 0);
		// Right after init the state is INITING; the posted init work runs only at the idle.
		assertEquals(CDGooglePlayAssetDeliveryGlue.PAD_STATE_INITING, glue.assetPackTick());
		Engine.idle();
		assertEquals(CDGooglePlayAssetDeliveryGlue.PAD_STATE_FETCHING, glue.assetPackTick());
		assertEquals("", glue.getAssetPackPaths());
		// A single task shows a partial progress value while the state stays FETCHING.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(25, glue.getAssetPackProgress());
		assertEquals(CDGooglePlayAssetDeliveryGlue.PAD_STATE_FETCHING, glue.assetPackTick());
		Engine.idle();

		assertEquals(CDGooglePlayAssetDeliveryGlue.PAD_STATE_FINISHED, glue.assetPackTick());
		assertEquals(100, glue.getAssetPackProgress());
		String[] paths = glue.getAssetPackPaths().split(",");
		// Paths come back comma-separated in pack order, the installed pack first. The fetched
		// data file ends up in the installed folder with its full 300 bytes.
		assertEquals(installed.getPath(), paths[0]);
		assertEquals(new File(game.getFilesDir(), "assetpacks/asset_pack_ff1/assets/cddata/AndroidDataFF1.car.png").getPath(), paths[1]);
		assertEquals(300, new File(paths[1]).length());
		assertEquals(CDGooglePlayAssetDeliveryGlue.PAD_ERROR_NONE, glue.getErrorNumber());
	}

	@Test
	public void packsThatCannotBeHadFail() throws IOException {
		glue.assetPackInit(1, 0);
		Engine.idle();
		// With no pack files anywhere, init itself fails with INIT_COMP_EXCEPTION.
		assertEquals(CDGooglePlayAssetDeliveryGlue.PAD_STATE_FAIL, glue.assetPackTick());
		assertEquals(CDGooglePlayAssetDeliveryGlue.PAD_ERROR_INIT_COMP_EXCEPTION, glue.getErrorNumber());

		dataFile("assetpack-store", 0, 10);
		glue.assetPackInit(1, 1);
		Engine.idle();
		assertEquals(CDGooglePlayAssetDeliveryGlue.PAD_STATE_FAIL, glue.assetPackTick());
		// This init also fails, yet leaves the error number at NONE, so a FAIL state does not
		// always come with an error code.
		assertEquals(CDGooglePlayAssetDeliveryGlue.PAD_ERROR_NONE, glue.getErrorNumber());

		glue.assetPackInit(1, 0);
		Engine.idle();
		// Deleting the store copy after init but before the fetch runs makes the fetch itself
		// fail. Reverse order deletes files before their folders.
		try (Stream<Path> pack = Files.walk(new File(game.getFilesDir(), "assetpack-store/asset_pack_ff0").toPath())) {
			pack.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
		assertEquals(CDGooglePlayAssetDeliveryGlue.PAD_STATE_FETCHING, glue.assetPackTick());
		Engine.idle();
		assertEquals(CDGooglePlayAssetDeliveryGlue.PAD_STATE_FAIL, glue.assetPackTick());
		assertEquals(CDGooglePlayAssetDeliveryGlue.PAD_ERROR_FETCH_FAIL, glue.getErrorNumber());
		// A failed fetch leaves the path list empty.
		assertEquals("", glue.getAssetPackPaths());
	}
}
