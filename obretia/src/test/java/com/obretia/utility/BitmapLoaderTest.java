/*
 * The background's two-pass decode: the sample size rule and the sampled decode.
 */
package com.obretia.utility;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

	/**
	 * Encodes a blank bitmap of the given size as PNG bytes in memory, so the decoder reads
	 * exactly those bounds.
	 */
	static InputStream image(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Test
	public void sampleSizeIsTheLargerRoundedRatioNeverBelowOne() {
		// 2000/1000 = 2 and 1500/800 = 1.875, which rounds to 2, giving 2.
		assertEquals(2, BitmapLoader.getSampleSizeFromInputStream(image(2000, 1500), 1000, 800));
		// 2500/800 = 3.125 rounds to 3 and beats the width's 1.
		assertEquals(3, BitmapLoader.getSampleSizeFromInputStream(image(1000, 2500), 1000, 800));
		// 0.3 and 0.25 both round to 0, so the result is clamped to 1.
		assertEquals(1, BitmapLoader.getSampleSizeFromInputStream(image(300, 200), 1000, 800));
	}

	@Test
	public void decodesAtTheSampleSize() {
		// A sample size of 2 halves each side: 2000x1500 becomes 1000x750.
		Bitmap bitmap = BitmapLoader.decodeSampledBitmapFromInputStream(image(2000, 1500), 2);
		assertEquals(1000, bitmap.getWidth());
		assertEquals(750, bitmap.getHeight());
	}
}
