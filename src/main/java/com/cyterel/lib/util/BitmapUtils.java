/*
 * Decodes image files into bitmaps that fit a requested box. A power-of-two subsample cuts decode
 * memory first, then an exact scale brings the bitmap down to the box.
 */
package com.cyterel.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * Decodes the file scaled down to fit within width x height, keeping its aspect ratio. Null when
     * the file cannot be decoded.
     */
    public static Bitmap getBitmapFromFile(File file, int width, int height) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass reads the image size without allocating pixels; a file that
            // cannot be decoded gives sizes of 0 or less.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            if (srcWidth <= 0 || srcHeight <= 0) {
                return null;
            }
            // A width or height of 0 or less means no limit, and the file is decoded at full size.
            if (width <= 0 || height <= 0) {
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            int sampleSize = 1;
            // The sample size doubles while halving again still covers the box. Example: 4000x3000
            // into 500x500 gives 2, then 4. At 8, 3000/8 = 375 is below 500, so 4 is kept, giving
            // about 1000x750.
            while (srcWidth / (sampleSize * 2) >= width && srcHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap == null) {
                return null;
            }
            // Continuing the example, the scale is min(0.5, 0.67) = 0.5, so the result is 500x375.
            // A scale of 1 or more leaves the bitmap as decoded, so images are never enlarged.
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            if (scale < 1f) {
                int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
                int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
                // createScaledBitmap can return the same instance, so the original is recycled
                // only when a new bitmap was made.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
