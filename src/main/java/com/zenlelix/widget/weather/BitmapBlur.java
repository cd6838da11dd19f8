package com.zenlelix.widget.weather;

import android.graphics.Bitmap;

/**
 * A software blur for the weather screen's background.
 */
public final class BitmapBlur {

	/** Three box blurs, across and down, which come close to a Gaussian blur. */
	public static final class BlurKernel {
		private static final int RADIUS = 4;

		public static Bitmap blur(Bitmap source) {
			int width = source.getWidth(), height = source.getHeight();
			int[] pixels = new int[width * height];
			int[] buffer = new int[width * height];
			source.getPixels(pixels, 0, width, 0, 0, width, height);
			for (int pass = 0; pass < 3; pass++) {
				boxBlur(pixels, buffer, width, height, 1, width);
				boxBlur(buffer, pixels, height, width, width, 1);
			}
			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			result.setPixels(pixels, 0, width, 0, 0, width, height);
			return result;
		}

		/**
		 * Averages each pixel with its RADIUS neighbours on each side along lines of the given
		 * length; step moves along a line, lineStep to the next line.
		 */
		private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
			for (int line = 0; line < lines; line++) {
				int start = line * lineStep;
				for (int i = 0; i < length; i++) {
					int a = 0, r = 0, g = 0, b = 0, count = 0;
					for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
						int c = in[start + k * step];
						a += c >>> 24;
						r += (c >> 16) & 0xFF;
						g += (c >> 8) & 0xFF;
						b += c & 0xFF;
						count++;
					}
					out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
				}
			}
		}
	}
}
