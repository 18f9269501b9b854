/*
 * Draws an avatar as a circle. The source becomes a clamped shader, shifted so its centre square
 * lines up with a new square bitmap, and one anti-aliased circle is painted through it.
 */
package com.telrilio.vocabulary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap helpers for avatars.
 */
public class BitmapUtil {

	/**
	 * Returns a circle-cropped copy of the centre square of source, or null for null.
	 */
	public static Bitmap getRoundBitmap(Bitmap source) {
		if (source == null) {
			return null;
		}
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Example: a 200x100 source gives size 100 and a shift of (-50, 0), so source columns 50
		// to 149 fill the circle.
		matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		float radius = size / 2f;
		canvas.drawCircle(radius, radius, radius, paint);
		return output;
	}
}
