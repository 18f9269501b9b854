/*
 * Image loader that passes the app's PIC_PATH and TEMP_PATH settings to its base class.
 */
package com.telrilio.vocabulary.util;

import android.content.Context;

import com.telrilio.vocabulary.common.Settings;

public class CacheImageLoader extends ImageLoader {

	public CacheImageLoader(Context context) {
		super(context, Settings.PIC_PATH, Settings.TEMP_PATH);
	}

}
