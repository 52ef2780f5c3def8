package app.camera;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * The colour filters of the camera screen's filter dialog.
 */
public final class ColorFilters {
	private ColorFilters() {}

	/**
	 * The filter for index 0 original (none), 1 negative, 2 grayscale, 3 sepia, 4 binary; null for
	 * any other index.
	 */
	public static ColorFilter forIndex(int index) {
		ColorMatrix matrix = new ColorMatrix();
		switch (index) {
			case 1:
				matrix.set(new float[] {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
				break;
			case 2:
				matrix.setSaturation(0);
				break;
			case 3:
				matrix.setSaturation(0);
				ColorMatrix tint = new ColorMatrix();
				tint.setScale(1f, 0.95f, 0.82f, 1f);
				matrix.postConcat(tint);
				break;
			case 4:
				// Luminance scaled so steeply around 128 that every channel clamps to 0 or 255.
				float s = 255f;
				float[] row = {0.299f * s, 0.587f * s, 0.114f * s, 0, -128f * s};
				float[] m = new float[20];
				for (int r = 0; r < 3; r++) System.arraycopy(row, 0, m, r * 5, 5);
				m[18] = 1;
				matrix.set(m);
				break;
			default:
				return null;
		}
		return new ColorMatrixColorFilter(matrix);
	}
}
