/*
 * Rounds dp times density half away from zero: 1.5 dp at density 2 gives 3, and -1.3 dp at density
 * 1.5 gives -2.
 */
package com.cyterel.lib.util;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + (dp < 0 ? -0.5f : 0.5f));
    }
}
