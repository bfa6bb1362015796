/*
 * Drives ZXingGlue and CDCaptureActivity. startScan opens the capture screen with extras built
 * from its arguments, and the screen can decode an image picked from the gallery. The screen's
 * result is handed back through glue.onActivityResult, which turns it into a bundle for the
 * engine. The picked images are generated here, either as a QR code or as a blank page.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dorralio.nbasupercard.zxing.CDCaptureActivity;
import com.dorralio.nbasupercard.zxing.ZXingGlue;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	private StaticLibLoader game;
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own glue, and setUp
	 * ties it to that test's game.
	 */
	private final ZXingGlue glue = new ZXingGlue();

	@Before
	public void setUp() {
		game = Engine.launchGame();
		glue.onCreate(game, null);
	}

	// A picked image: a QR code made with zxing's writer, or a blank one, saved as PNG.
	private Uri image(String text) throws Exception {
		// The bitmap starts all white, and each set module of the 200 by 200 matrix becomes one
		// black pixel. Null text leaves the page blank, with no code on it.
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffffffff);
		if (text != null) {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			for (int y = 0; y < 200; y++)
				for (int x = 0; x < 200; x++)
					if (matrix.get(x, y)) bitmap.setPixel(x, y, 0xff000000);
		}
		// Every call writes the same cache file, so a later image replaces the earlier one.
		File file = new File(game.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	@Test
	public void scanOfAPickedImageDeliversItsCodeToTheEngine() throws Exception {
		// Format 3 asks for QR_CODE only, matching index 3 of the table checked below.
		glue.startScan(3, "Scan a card", true, false);
		ShadowActivity.IntentForResult scan = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(CDCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals("QR_CODE", scan.intent.getStringExtra("SCAN_FORMATS"));
		assertEquals("Scan a card", scan.intent.getStringExtra("PROMPT_MESSAGE"));

		CDCaptureActivity capture = Robolectric.buildActivity(CDCaptureActivity.class, scan.intent).setup().get();
		capture.findViewById(R.id.zxing_get_saved_image_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick result carries the generated image's file URI, and the capture screen decodes
		// it.
		shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image("card 42")));
		Engine.idle();

		// A successful decode finishes the screen. Its result code and intent go to the glue under
		// the scan's own request code.
		assertTrue(capture.isFinishing());
		glue.onActivityResult(game, scan.requestCode, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals(List.of("deliverBundle(59, Bundle[{format=QR_CODE, contents=card 42, raw=[64, 118, 54, 23, 38, 66, 3, 67, 32, -20, 17, -20, 17, -20, 17, -20, 17, -20, 17], valid=true}])"),
				Engine.calls("deliverBundle"));
	}

	@Test
	public void scanFormatsChooseTheCodesAskedFor() {
		String[] formats = new String[6];
		for (int format = 0; format < 6; format++) {
			// Each format is started with no prompt and the last two arguments false and true, and
			// the intent shows orientation unlocked and beep on.
			glue.startScan(format, null, false, true);
			Intent scan = shadowOf(game).getNextStartedActivityForResult().intent;
			formats[format] = scan.getStringExtra("SCAN_FORMATS");
			assertFalse(scan.hasExtra("PROMPT_MESSAGE"));
			assertFalse(scan.getBooleanExtra("SCAN_ORIENTATION_LOCKED", true));
			assertTrue(scan.getBooleanExtra("BEEP_ENABLED", false));
		}
		// Formats 0 and 5 put no SCAN_FORMATS extra on the intent. Format 1 lists the product
		// codes followed by the industrial ones, and format 2 only the product codes.
		assertArrayEquals(new String[] {null, "UPC_A,UPC_E,EAN_8,EAN_13,RSS_14,CODE_39,CODE_93,CODE_128,ITF,RSS_14,RSS_EXPANDED",
				"UPC_A,UPC_E,EAN_8,EAN_13,RSS_14", "QR_CODE", "DATA_MATRIX", null}, formats);
	}

	@Test
	public void aCancelledScanIsDeliveredInvalidAndOtherResultsAreNot() {
		// Only the first request code is answered, and a cancel there is delivered as valid=false.
		// The second code delivers nothing, even with a SCAN_RESULT extra.
		glue.onActivityResult(game, 49374, Activity.RESULT_CANCELED, null);
		glue.onActivityResult(game, 47692, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "x"));
		assertEquals(List.of("deliverBundle(59, Bundle[{valid=false}])"), Engine.calls("deliverBundle"));
	}

	@Test
	public void aPickedImageWithNoCodeKeepsTheScreenOpenAndSaysSo() throws Exception {
		// The screen is built with no starting intent, so picking from the gallery works without
		// startScan.
		CDCaptureActivity capture = Robolectric.buildActivity(CDCaptureActivity.class).setup().get();
		capture.findViewById(R.id.zxing_get_saved_image_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
		shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image(null)));
		Engine.idle();

		// When no code is found, a toast says so and the screen stays open.
		assertFalse(capture.isFinishing());
		assertEquals(capture.getString(R.string.no_code_found), ShadowToast.getTextOfLatestToast());
	}
}
