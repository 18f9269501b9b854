/*
 * Passes screen-on and screen-off broadcasts to a single listener. requestScreenStateUpdate stores
 * the listener and registers a receiver the first time it is called; later calls only replace the
 * listener. stopScreenStateUpdate unregisters the receiver and clears it, so the next request
 * registers again.
 */
package com.telrilio.vocabulary.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen turns on or off.
 */
public class ScreenObserver {
	private Context mContext;
	private ScreenBroadcastReceiver mReceiver;
	private ScreenStateListener mListener;

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mListener = listener;
		// Registering only when no receiver exists keeps one registration per observer, so
		// stopScreenStateUpdate can undo it with a single unregister.
		if (mReceiver == null) {
			mReceiver = new ScreenBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	public void stopScreenStateUpdate() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With no listener set, broadcasts are ignored.
			if (mListener == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				mListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mListener.onScreenOff();
			}
		}
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}
}
