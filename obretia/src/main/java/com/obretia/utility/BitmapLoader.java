/*
 * Decodes the background in two passes: the first reads only the image's bounds to choose a
 * sample size against the desired wallpaper size, the second decodes at that size.
 */
package com.obretia.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapLoader {

	/**
	 * The larger of the two rounded ratios of image size to desired size, never below 1: a
	 * 2000x1500 image against a desired 1000x800 gives 2.
	 */
	public static int getSampleSizeFromInputStream( InputStream inputStream, int desiredWidth, int desiredHeight ) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(inputStream, null, options);
		return Math.max(1, Math.max(Math.round((float) options.outHeight / desiredHeight), Math.round((float) options.outWidth / desiredWidth)));
	}

	public static Bitmap decodeSampledBitmapFromInputStream( InputStream inputStream, int sampleSize ) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeStream(inputStream, null, options);
	}
}
