/*
 * Checks that the game activity draws text into ARGB arrays, measures and wraps it, decodes UTF-8
 * bytes, and passes new video frames of a SurfaceTexture to the engine. Each test starts from the
 * game Engine.launchGame returns. width and wrap fix the size at 20 and the other style arguments,
 * so every width they compare is measured the same way. The frame test raises the platform's frame
 * event, runs the queued work with Engine.idle, then reads back the deliverObject calls the engine
 * was handed.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.List;

// Jobs 9 and 28: text drawn for the engine, and video frames handed to it.
@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {
	private StaticLibLoader game;

	@Before
	public void setUp() {
		game = Engine.launchGame();
	}

	/**
	 * Element 0 of the dimensions array is the width. The tests use it as the yardstick for wrap
	 * widths.
	 */
	private float width(String text) {
		return game.textAsBitmapDimensions(text, 20, 0, false, false, -1, true, false)[0];
	}

	/**
	 * Only the text, the length limit, the width and the two wrap flags vary. A length of -1 is
	 * what the tests pass to wrap the whole string.
	 */
	private int wrap(String text, int length, float maxWidth, boolean wordWrap, boolean dropLeading) {
		return game.calculateWrapLength(text, length, 20, 0, false, false, maxWidth, wordWrap, dropLeading, false, false);
	}

	@Test
	public void textIsDrawnAndMeasuredForTheEngine() {
		int[] argb = game.textAsBitmap("Hi", 20, 255, 255, 255, 255, 0, true, false, 40, 20, 0, 0);
		float[] size = game.textAsBitmapDimensions("Hi  ", 20, 3, false, false, 4, false, false);

		// The array starts with the width and the height, then holds one int per pixel: 40 * 20 +
		// 2 = 802 entries.
		assertEquals(40 * 20 + 2, argb.length);
		assertEquals(40, argb[0]);
		assertEquals(20, argb[1]);
		// "Hi  " with these arguments measures as wide as "Hi", so the two trailing spaces add
		// nothing to element 0.
		assertEquals(width("Hi"), size[0], 0f);
		// Element 1, the height, equals element 3 minus element 2 and stays within the text size
		// of 20.
		assertEquals(size[3] - size[2], size[1], 0f);
		assertTrue(size[1] <= 20);
		// With a width one above that of the whole string nothing is cut, so all 6 characters are
		// returned.
		assertEquals(6, wrap("Hi all", -1, width("Hi all") + 1, true, false));
		// The two bytes of Ä in UTF-8 come back as that one character.
		assertEquals("\u00c4rger", game.NewStringUTF8("\u00c4rger".getBytes(StandardCharsets.UTF_8)));
	}

	// The wrap length is the prefix that first reaches the width, cut back to the last gap after a
	// word when word-wrapping, then moved past that gap's whitespace when leading whitespace drops.
	@Test
	public void wrapLengthCutsAtTheLastGap() {
		float abc = width("ab c");
		// The width is that of "ab c", so the first prefix to reach it is 4 characters long. Word
		// wrap cuts back to 2 ("ab"), and dropping leading whitespace moves past the space to 3.
		assertEquals(4, wrap("ab cd", -1, abc, false, false));
		assertEquals(2, wrap("ab cd", -1, abc, true, false));
		assertEquals(3, wrap("ab cd", -1, abc, true, true));
		// Leading spaces are no gap after a word, so nothing is cut back from the 4-character
		// prefix.
		assertEquals(4, wrap("  abcd", -1, width("  ab"), true, false));
		// A length of 4 limits the measure to "ab c", which fits in the full width, so all 4
		// characters come back.
		assertEquals(4, wrap("ab cd ef", 4, width("ab cd ef"), true, true));
	}

	@Test
	public void videoFramesReachTheEngine() {
		CDSurfaceTexture texture = new CDSurfaceTexture(7);
		// The platform reports each new frame of a texture through postEventFromNative.
		ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
				ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<SurfaceTexture>(texture)));
		Engine.idle();

		// The engine is handed the texture object itself, under id 58.
		assertEquals(List.of("deliverObject(58, " + texture + ")"), Engine.calls("deliverObject"));
	}
}
